/*
 * Connects an ads client to one AdMob native provider on behalf of an activity. The constructor
 * builds the AdsClient from the API key and the provider factory. load() then initializes Mobile
 * Ads, sets the client up with its listener and sort mode, and loads providers either at once or
 * after the consent check. When the client reports ready, the listener calls loadAds(), which
 * requests the native unit under the AdMob key. release() detaches the listener and releases the
 * client.
 */
package com.privenex.camerano.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.privenex.camerano.App;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsProviderFactory;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdHelper {
    public static String TAG = "AdHelper";
    /**
     * A weak reference keeps the helper from holding the activity alive; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> mActivityPtr;
    /**
     * The application context outlives the activity and is what the client and MobileAds receive.
     */
    private Context mContext;
    private AdsClient mAdClient;


    public AdHelper(Activity activity)
    {
        LogHelper.log(TAG, "init ");
        mActivityPtr = new WeakReference<Activity>(activity);
        mContext = activity.getApplicationContext();

        // Field initializers run before the constructor body, so mAdProviderFactory and
        // mAdClientListener are already assigned when the client is built here.
        mAdClient = new AdsClient(mContext, AdConfig.API_KEY, mAdProviderFactory );

    }

    public AdsClient client()
    {
        return mAdClient;
    }


    public boolean isInitialized()
    {
        return mAdClient.isInitialized();
    }

    public void load()
    {

        LogHelper.log(TAG, "load");
        LogHelper.log(TAG, "mAdClient.isOnline() " +  mAdClient.isOnline());
        // An initialization exception is only logged, so client setup and provider loading below
        // still run.
        try {
            MobileAds.initialize(mContext);
        }catch ( Exception e)
        {
            LogHelper.logx(e);
        }
        LogHelper.log(TAG, "mAdClient.isInitialized() " +  mAdClient.isInitialized());
        // Listener registration, setup and the choice of sort mode happen only while the client
        // reports itself uninitialized; later calls go straight to loading providers.
        if ( !mAdClient.isInitialized())
        {
            mAdClient.addListener(mAdClientListener);
            mAdClient.setup(mActivityPtr.get());
            // CPM sort during the first week, random sort afterwards
            if ( App.isFirstWeek())
            {
                mAdClient.manager().enableCPMSort();
            }else {
                mAdClient.manager().enableRandomSort();
            }
        }


        // With the ignore-UMP preference set, providers load immediately; otherwise they load only
        // from the consent callback, so no ad request starts before the consent check completes.
        if ( App.prefHelper().getIgnoreUmp()) {
            LogHelper.log(TAG, "IgnoreUmp ");
            mAdClient.loadProviders();
        }
        else {
            UMPManager.checkForConsent(mActivityPtr.get(),
                    new UMPManager.ConsentCallback() {
                        @Override
                        public void onConsentCheckCompleted() {
                            LogHelper.log(TAG, "onConsentCheckCompleted ");
                            mAdClient.loadProviders();
                        }
                    });
        }

    }


    public void loadAds()
    {

        // Maps provider key to ad unit id; LinkedHashMap keeps insertion order, and here it holds
        // exactly one entry.
        Map<String, String> adUnits = new LinkedHashMap<String, String>();
        adUnits.put(AdConfig.ADMOB_KEY, AdConfig.ADMOB_PLACEMENT_NATIVE_1);

        mAdClient.loadAds(adUnits);
    }


    /**
     * onAdsReady does nothing; onClientReady is what triggers loadAds, so ads are requested only
     * once the client reports ready.
     */
    AdsClient.Listener mAdClientListener = new AdsClient.Listener() {

        @Override
        public void onAdsReady(List<AdResource> list) {

        }

        @Override
        public void onClientReady() {
            LogHelper.log(TAG, "onClientReady");
            loadAds();
        }
    };


    /**
     * createAdProviders returns a one-element list. createAdProvider returns null for any key
     * other than ADMOB_KEY, or when building the provider throws.
     */
    AdsProviderFactory mAdProviderFactory = new AdsProviderFactory() {

        @Override
        public List<AdProvider> createAdProviders() {
            List<AdProvider> list = new ArrayList<>();

            list.add(createAdProvider(AdConfig.ADMOB_KEY));

            return list;
        }

        @Override
        public AdProvider createAdProvider(String key) {
            LogHelper.log(TAG, "createAdProvider ");
            AdProvider adProvider = null;

            try {
                Map<String, String> map = new HashMap<>();

                if (key.equals(AdConfig.ADMOB_KEY)) {
                    map.put(AdProvider.PARAM_APP_ID, AdConfig.ADMOB_APP_ID);
                    adProvider = new AdmobAdProvider(mActivityPtr.get(), AdConfig.ADMOB_KEY, map);
                    adProvider.enableTest(false);
                }

            } catch (Exception e) {
                LogHelper.logx(e);
            }

            // The provider uses this count both for the AdLoader request size and as the threshold
            // of finished callbacks before it notifies that ads are loaded.
            if (adProvider != null)
                adProvider.setRequestedAdsCount(5);

            return adProvider;
        }
    };


    public void release()
    {

        // The null check lets release run safely whatever state the client is in.
        if ( mAdClient != null ){
            mAdClient.removeListener(mAdClientListener);
            mAdClient.release();
        }
    }
}
