package com.privenex.tafad.client;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Shows one AdResource at a time, the twin of AdHouseViewer. A provider that renders its own view
 * fills the views; otherwise the viewer sets the title and icon and sends clicks through the client.
 */
public class AdsViewer implements AdViewer {
    public static String TAG = AdsViewer.class.getSimpleName();
    private AdsClient mClient;
    private Context mContext;
    private ViewGroup mAdContainer;
    private ViewGroup mAdContent;
    private AdResource mCurrentAd;
    private AdProvider mRenderer;
    private AdProvider.AdViewHolder mHolder = new AdProvider.AdViewHolder();

    public AdsViewer(Context context, AdsClient client) {
        mContext = context;
        mClient = client;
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

    /** The container is also the content group unless setAdContent names another. */
    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
        if (mAdContent == null)
            mAdContent = adContainer;
    }

    public void setAdContent(ViewGroup adContent) {
        mAdContent = adContent;
    }

    public ViewGroup getAdContent() {
        return mAdContent;
    }

    public boolean isShowing() {
        return mCurrentAd != null;
    }

    public void hide() {
        if (mAdContainer != null)
            mAdContainer.setVisibility(View.GONE);
    }

    public void show() {
        if (mAdContainer != null)
            mAdContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no ad is showing. The view setters must be called again before the next
     * showAd.
     */
    public synchronized void recycle() {
        try {
            if (!isShowing())
                return;
            if (mRenderer != null)
                mRenderer.releaseView(mHolder);
            if (mHolder.iconView instanceof ImageView)
                ((ImageView) mHolder.iconView).setImageDrawable(null);
            if (mHolder.adView != null)
                mHolder.adView.setVisibility(View.GONE);
            if (mHolder.callToActionView != null)
                mHolder.callToActionView.setOnClickListener(null);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        mHolder = new AdProvider.AdViewHolder();
        mRenderer = null;
        mCurrentAd = null;
    }

    public synchronized void release() {
        hide();
        recycle();
        mAdContainer = null;
        mAdContent = null;
        mHolder = new AdProvider.AdViewHolder();
    }

    /**
     * Refused while another ad is showing, so call recycle first. Exceptions are logged, not thrown.
     */
    public synchronized void showAd(final AdResource ad) {
        try {
            if (mCurrentAd != null) {
                if (Gtaf.isDebug())
                    LogHelper.log(TAG, "The ad view is being used");
                return;
            }
            mCurrentAd = ad;

            AdProvider provider = mClient.getProvider(ad.getProviderKey());
            if (provider != null && provider.getRenderMode() == AdProvider.RENDER_MODE_PROVIDER) {
                mRenderer = provider;
                provider.renderView(ad, mHolder);
            } else {
                if (mHolder.headlineView instanceof TextView)
                    ((TextView) mHolder.headlineView).setText(ad.getTitle());
                if (mHolder.iconView instanceof ImageView && !ad.getIconUrl().isEmpty())
                    ((ImageView) mHolder.iconView).setImageURI(Uri.parse(ad.getIconUrl()));
                if (mHolder.callToActionView != null) {
                    mHolder.callToActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mClient.notifyAdClick(ad);
                        }
                    });
                }
            }

            // A recycle hid the ad view; it shows again with the new ad.
            mAdContent.removeAllViews();
            mAdContent.addView(mHolder.adView);
            mHolder.adView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
