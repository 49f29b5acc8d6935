/*
 * Constants for ad setup: AdHelper passes API_KEY to the ads client, and ADMOB_KEY, ADMOB_APP_ID
 * and ADMOB_PLACEMENT_NATIVE_1 to the AdMob provider.
 */
package com.privenex.camerano.ad;

public interface AdConfig {

     boolean DEBUG = false;
    String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
    String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    String ADMOB_PLACEMENT_NATIVE_1 = "YOUR_ADMOB_NATIVE_AD_UNIT_ID";
    String ADMOB_KEY = "YOUR_ADMOB_PROVIDER_KEY";
    String API_KEY =  "YOUR_ADS_CLIENT_API_KEY";
}
