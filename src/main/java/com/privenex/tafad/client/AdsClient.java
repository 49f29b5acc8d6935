package com.privenex.tafad.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the providers its factory makes, merges their ads in the manager's order and hands them
 * out in turn. Listeners are called on the main thread. The api key names the app to a reporting
 * back end; there is none here, so the client only keeps it.
 */
public class AdsClient implements AdProvider.Listener {
    public static String TAG = "AdsClient";

    public interface Listener {
        void onClientReady();

        void onAdsReady(List<AdResource> ads);
    }

    /**
     * The order of the merged ads: CPM order keeps the providers in the factory's order and each
     * provider's ads in the order its network served them (highest paying first); random order
     * shuffles them.
     */
    public static class Manager {
        private boolean mRandomSort = false;

        public void enableCPMSort() {
            mRandomSort = false;
        }

        public void enableRandomSort() {
            mRandomSort = true;
        }

        void sort(List<AdResource> ads) {
            if( mRandomSort )
                Collections.shuffle(ads);
        }
    }

    private Context mContext;
    private String mApiKey;
    private AdsProviderFactory mFactory;
    private Manager mManager = new Manager();
    private final List<AdProvider> mProviders = new CopyOnWriteArrayList<>();
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private List<AdResource> mAds = new ArrayList<>();
    private int mCurrentAdIndex = 0;
    private boolean mIsInitialized = false;
    private boolean mIsReady = false;

    public AdsClient(Context context, String apiKey, AdsProviderFactory factory) {
        mContext = context;
        mApiKey = apiKey;
        mFactory = factory;
    }

    public Manager manager() {
        return mManager;
    }

    public void addListener(Listener listener) {
        if( !mListeners.contains(listener) )
            mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void setup(Activity activity) {
        mIsInitialized = true;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /** True when connected to the reporting back end, which does not exist here. */
    public boolean isOnline() {
        return false;
    }

    /** True once the providers are made and set up. */
    public boolean isReady() {
        return mIsReady;
    }

    public synchronized boolean areAdsAvailable() {
        return !mAds.isEmpty();
    }

    /**
     * Makes the providers anew, sets them up, then tells the listeners the client is ready.
     */
    public void loadProviders() {
        releaseProviders();
        List<AdProvider> providers = mFactory.createAdProviders();
        for( AdProvider provider : providers ){
            if( provider == null )
                continue;
            provider.setListener(this);
            provider.setup();
            mProviders.add(provider);
        }
        mIsReady = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for( Listener listener : mListeners )
                    listener.onClientReady();
            }
        });
    }

    /**
     * Asks each provider named in the map (provider key to ad unit id) for its ads.
     */
    public void loadAds(Map<String, String> adUnits) {
        for( Map.Entry<String, String> entry : adUnits.entrySet() ){
            AdProvider provider = getProvider(entry.getKey());
            if( provider != null )
                provider.loadAds(entry.getValue());
        }
    }

    /** Merges the providers' ads, sorts them and hands the list to the listeners. */
    @Override
    public void onAdsLoaded(AdProvider provider) {
        List<AdResource> ads = new ArrayList<>();
        for( AdProvider p : mProviders )
            ads.addAll(p.getAds());
        mManager.sort(ads);
        synchronized( this ){
            mAds = ads;
            mCurrentAdIndex = 0;
        }
        final List<AdResource> readyAds = new ArrayList<>(ads);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for( Listener listener : mListeners )
                    listener.onAdsReady(readyAds);
            }
        });
    }

    /**
     * The ads in turn: with three ads, 0, 1, 2, 0 and so on. Null while there are none.
     */
    public synchronized AdResource requestAd() {
        if( mAds.isEmpty() )
            return null;
        if( mCurrentAdIndex >= mAds.size() )
            mCurrentAdIndex = 0;
        return mAds.get(mCurrentAdIndex++);
    }

    public AdProvider getProvider(String key) {
        for( AdProvider provider : mProviders ){
            if( provider.getKey().equals(key) )
                return provider;
        }
        return null;
    }

    /** Passes the impression of the ad with this key to its provider; unknown keys are ignored. */
    public void notifyAdImpression(String adKey) {
        AdResource ad = findAd(adKey);
        AdProvider provider = ad == null ? null : getProvider(ad.getProviderKey());
        if( provider != null )
            provider.notifyAdImpression(ad);
    }

    /** Passes the click to the ad's provider, then opens the ad's target. */
    public void notifyAdClick(AdResource ad) {
        AdProvider provider = getProvider(ad.getProviderKey());
        if( provider != null )
            provider.notifyAdClick(ad);
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getTargetUrl()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    private synchronized AdResource findAd(String adKey) {
        for( AdResource ad : mAds ){
            if( ad.getKey().equals(adKey) )
                return ad;
        }
        return null;
    }

    private void releaseProviders() {
        for( AdProvider provider : mProviders )
            provider.release();
        mProviders.clear();
        synchronized( this ){
            mAds = new ArrayList<>();
        }
    }

    public void release() {
        releaseProviders();
        mListeners.clear();
        mIsReady = false;
        mIsInitialized = false;
    }
}
