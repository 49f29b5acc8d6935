// Stands in for the Google Mobile Ads AdMob adapter: only its class, which names the network-extras bundle.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
