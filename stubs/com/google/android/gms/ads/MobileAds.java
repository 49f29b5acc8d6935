// Stands in for Google Mobile Ads' MobileAds: no ad service is reached, so there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
