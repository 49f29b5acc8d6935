// Stands in for Google Mobile Ads' AdListener: only the failure callback, which AdLoader calls on the main thread.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
