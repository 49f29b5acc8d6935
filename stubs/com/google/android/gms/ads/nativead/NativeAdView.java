// Stands in for Google Mobile Ads' NativeAdView: a FrameLayout that keeps the ad's asset views that the app reads
// back. No ad service is reached, so it reports no impressions or clicks, and the ad and body view it is given are
// not kept.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    private View mHeadlineView, mCallToActionView, mIconView, mStoreView, mStarRatingView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
        mHeadlineView = view;
    }

    public View getHeadlineView() {
        return mHeadlineView;
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
        mCallToActionView = view;
    }

    public View getCallToActionView() {
        return mCallToActionView;
    }

    public void setIconView(View view) {
        mIconView = view;
    }

    public View getIconView() {
        return mIconView;
    }

    public void setStoreView(View view) {
        mStoreView = view;
    }

    public View getStoreView() {
        return mStoreView;
    }

    public void setStarRatingView(View view) {
        mStarRatingView = view;
    }

    public View getStarRatingView() {
        return mStarRatingView;
    }

    public void setNativeAd(NativeAd nativeAd) {
    }

    /** Forgets the asset views. */
    public void destroy() {
        mHeadlineView = mCallToActionView = mIconView = mStoreView = mStarRatingView = null;
    }
}
