// Stands in for Google Mobile Ads' NativeAdOptions: only the AdChoices placement.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    public static final int ADCHOICES_TOP_LEFT = 0;

    private final int mAdChoicesPlacement;

    private NativeAdOptions(int adChoicesPlacement) {
        mAdChoicesPlacement = adChoicesPlacement;
    }

    public static final class Builder {
        private int mAdChoicesPlacement = 1;

        public Builder setAdChoicesPlacement(int placement) {
            mAdChoicesPlacement = placement;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(mAdChoicesPlacement);
        }
    }
}
