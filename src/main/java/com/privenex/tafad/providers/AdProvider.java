package com.privenex.tafad.providers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.privenex.tafad.ads.AdResource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One ad network. A subclass loads its ads into mAdList on the background thread that setup()
 * starts, then calls notifyAdsLoaded(). The activity is held weakly.
 */
public abstract class AdProvider {
    public static final String PARAM_APP_ID = "appId";
    /** getRenderMode() when the provider renders the views; with any other mode the viewer fills them. */
    public static final int RENDER_MODE_PROVIDER = 2;

    /** Told when a batch of ads is in, on the provider's background thread. */
    public interface Listener {
        void onAdsLoaded(AdProvider provider);
    }

    /** The views of one ad, handed to renderView and releaseView. */
    public static class AdViewHolder {
        public View adView, headlineView, bodyView, callToActionView, iconView, starRatingView, storeView;
    }

    protected Context mContext;
    protected Handler mBackgroundHandler;
    protected boolean mIsSetup = false;
    protected boolean mIsLoading = false;
    protected boolean mIsTest = false;
    protected int mRequestedAdsCount = 1;
    protected List<AdResource> mAdList = Collections.synchronizedList(new ArrayList<AdResource>());

    private WeakReference<Activity> mActivityPtr;
    private String mKey;
    private HandlerThread mThread;
    private Listener mListener;
    private int mAdSerial = 0;

    public AdProvider(Activity activity, String key, Map<String, String> params) {
        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        mKey = key;
    }

    public Activity getActivity() {
        return mActivityPtr.get();
    }

    public String getKey() {
        return mKey;
    }

    public void enableTest(boolean enable) {
        mIsTest = enable;
    }

    public void setRequestedAdsCount(int count) {
        mRequestedAdsCount = count;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** A copy of the ads loaded so far. */
    public List<AdResource> getAds() {
        synchronized( mAdList ){
            return new ArrayList<>(mAdList);
        }
    }

    public void setup() {
        mThread = new HandlerThread("AdProvider-" + mKey);
        mThread.start();
        mBackgroundHandler = new Handler(mThread.getLooper());
        mIsSetup = true;
    }

    /** Stops the background thread; tasks still queued are dropped. */
    public void release() {
        mIsSetup = false;
        mListener = null;
        if( mThread != null )
            mThread.quitSafely();
        mAdList.clear();
    }

    /**
     * Posted to the background thread, behind the tasks that add the last ads, so the listener
     * sees them all.
     */
    protected void notifyAdsLoaded() {
        if( !mIsSetup )
            return;
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = mListener;
                if( mIsSetup && listener != null )
                    listener.onAdsLoaded(AdProvider.this);
            }
        });
    }

    /** Unique within this provider: its key and a running number. */
    protected synchronized String generateAdKey(AdResource ad) {
        return mKey + ":" + (++mAdSerial);
    }

    public abstract int getRenderMode();

    public abstract int getIdType();

    public abstract boolean supportsAppAds();

    public abstract boolean areAdsLoaded();

    public abstract void loadAds(String adUnitId);

    public abstract void renderView(AdResource ad, AdViewHolder adViewHolder);

    public abstract void releaseView(AdViewHolder adViewHolder);

    public abstract void notifyAdClick(AdResource ad);

    public abstract void notifyAdImpression(AdResource ad);
}
