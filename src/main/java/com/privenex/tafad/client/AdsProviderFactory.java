package com.privenex.tafad.client;

import com.privenex.tafad.providers.AdProvider;

import java.util.List;

/**
 * Makes the providers an AdsClient holds; a provider that cannot be made is null.
 */
public interface AdsProviderFactory {

    List<AdProvider> createAdProviders();

    AdProvider createAdProvider(String key);
}
