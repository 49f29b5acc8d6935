// Stands in for Google Mobile Ads' NativeAdOptions: only the AdChoices placement, which the AdLoader stand-in's test
// ads (they carry no AdChoices overlay) do not use.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;

    private NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
