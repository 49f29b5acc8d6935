/*
 * Shows one AdInfo at a time inside caller-supplied views and sends clicks on its call-to-action
 * to the AdHouseManager. The caller first registers the views through the setters, which fill an
 * AdViewHolder, plus a container, an optional content group and an optional attached view. showAd
 * binds the ad and puts the ad view into the content group, and recycle unbinds it and clears the
 * holder. release also drops the container, content and attached view. show and hide only toggle
 * visibility. mCurrentAd is what marks the viewer as busy: showAd refuses a new ad until recycle
 * clears it.
 */
package com.privenex.tafad.adhouse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.camerano.ad.AdInfo;
import com.privenex.tafad.client.AdViewer;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

public class AdHouseViewer implements AdViewer {
    AdHouseManager mAdHouse;
    /**
     * The outer group whose visibility show and hide switch.
     */
    ViewGroup mAdContainer;
    /**
     * The group that receives the ad view. It defaults to the container when none is set.
     */
    ViewGroup mAdContent;
    /**
     * An extra view that is shown and hidden together with the container.
     */
    View mAttachedView;
    private Context mContext;
    /**
     * Non-null while an ad is bound. It drives isShowing and blocks a second showAd.
     */
    private AdInfo mCurrentAd;
    boolean mInitialized = false;
    Boolean mEnabled = true;
    AdViewHolder mHolder = null;
    public static String TAG = AdHouseViewer.class.getSimpleName();

    public AdHouseViewer(Context context, AdHouseManager adHouse) {
        mAdHouse = adHouse;
        mContext = context;
        mHolder = new AdViewHolder();
    }

    public AdViewHolder getViewHolder() {
        return mHolder;
    }

    public void setAdView(View adView) {
        mHolder.adView = adView;
    }

    public void setActionButton(View actionButton) {
        mHolder.callToActionView = actionButton;
    }

    public void setIconView(ImageView iconView) {
        mHolder.iconView = iconView;
    }

    public void setTitleView(TextView titleView) {
        mHolder.headlineView = titleView;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
        // A content group set earlier is kept, so setAdContent and setAdContainer can be called in
        // either order.
        if (mAdContent == null)
            mAdContent = adContainer;
    }

    public void setAdContent(ViewGroup adContent) {
        mAdContent = adContent;
    }

    public ViewGroup getAdContent() {
        return mAdContent;
    }

    public void setAttachedView(View attachedView) {
        mAttachedView = attachedView;
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isShowing() {
        return mCurrentAd != null;
    }

    /**
     * True once either group has been set, since setting the container also fills an empty content
     * group.
     */
    public boolean isSetup() {
        return mAdContainer != null || mAdContent != null;
    }


    public void hide() {
        if (mAdContainer != null)
            mAdContainer.setVisibility(View.GONE);
        if (mAttachedView != null)
            mAttachedView.setVisibility(View.GONE);

    }

    /**
     * Does nothing unless an ad is bound. Otherwise it hides the ad view, detaches the click
     * listeners, clears the icon and drops every holder view, so the setters must be called again
     * before the next showAd. Any exception is logged and swallowed.
     */
    public synchronized void recycle() {
        try {
            if (!isShowing())
                return;

            if (mHolder.iconView != null) {
                mHolder.iconView.setImageDrawable(null);
            }

            if (mHolder.adView != null) {
                mHolder.adView.setVisibility(View.GONE);
                mHolder.adView.setOnClickListener(null);

            }

            if (mHolder.callToActionView != null) {
                mHolder.callToActionView.setOnClickListener(null);
            }

            mHolder.adView = null;
            mHolder.iconView = null;
            mHolder.callToActionView = null;
            mHolder.headlineView = null;

            // Clearing the bound ad last lets a later showAd accept a new one.
            mCurrentAd = null;
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

    public synchronized void release() {
        // The visibility is turned off first while the container and attached view are still
        // referenced, and only then are the references dropped.
        hide();
        if (isShowing())
            recycle();


        mAttachedView = null;
        mAdContainer = null;
        mAdContent = null;
        mHolder.adView = null;
        mHolder.iconView = null;
        mHolder.callToActionView = null;
        mHolder.headlineView = null;

    }

    public void show() {
        if (mAdContainer != null)
            mAdContainer.setVisibility(View.VISIBLE);
        if (mAttachedView != null)
            mAttachedView.setVisibility(View.VISIBLE);

    }

    /**
     * Binds the icon and the title when their views are set. The listener captures this ad, so a
     * click reports its id even after the viewer moves on. Exceptions are logged, and mCurrentAd
     * keeps the ad already assigned.
     */
    public synchronized void showAd(final AdInfo ad) {

        try {
            // A viewer that is already showing an ad ignores the call. It logs this only in debug
            // builds.
            if (mCurrentAd != null) {
                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "The ad view is being used");
                return;
            }

            mCurrentAd = ad;

            if (mHolder.iconView != null && ad != null)
                mHolder.iconView.setImageDrawable(ad.getIcon());

            if (mHolder.headlineView != null)
                mHolder.headlineView.setText(ad.getTitle());


            if (mHolder.callToActionView != null) {

                mHolder.callToActionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The manager records the visit, removes the ad and opens its store page.
                        mAdHouse.onAdClicked(ad.getId());
                    }
                });
            }


            // Replaces whatever the content group held with the ad view, shown again after a
            // recycle hid it.
            mAdContent.removeAllViews();
            mAdContent.addView(mHolder.adView);
            mHolder.adView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }

    /**
     * Plain holder for the views the setters register. recycle and release set every field back to
     * null.
     */
    public static class AdViewHolder {
        public View adView;
        public TextView headlineView;
        public View callToActionView;
        public ImageView iconView;

    }
}
