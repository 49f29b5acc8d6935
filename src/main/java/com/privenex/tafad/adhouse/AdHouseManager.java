/*
 * Keeps an ordered set of house ads that a subclass fills through loadAds, and hands them out one
 * at a time in round-robin order. Clicking an ad records it as visited in private
 * SharedPreferences, drops it from the set and opens its store page. hasPriority uses the app's
 * install age and a stored flag to decide on alternate calls whether a house ad should be shown.
 * The one preferences editor created in the constructor is reused by every setter, and each setter
 * commits at once.
 */
package com.privenex.tafad.adhouse;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.camerano.ad.AdInfo;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.IndexedHashMap;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public abstract class AdHouseManager {
    /**
     * The context used for the preferences file, the install-time lookup and the store page.
     */
    protected Context mContext;
    /**
     * The ads keyed by target app id. requestAd reads them by int position and onAdClicked removes
     * them by key.
     */
    protected IndexedHashMap<String, AdInfo> mAds;

    /**
     * Position of the next ad requestAd returns. It stays within 0..size-1 while ads exist.
     */
    protected int mCurrentAdIndex;

    protected SharedPreferences mSharedPrefs;
    protected SharedPreferences.Editor mPrefsEditor;

    public static String TAG = AdHouseManager.class.getSimpleName();
    public static String SHARED_PREFERENCES_NAME = "adHousePrefs";
    public static String KEY_AD_VISITED = "prefAdVisited";
    public static String KEY_DISPLAYED = "prefDisplayed";


    /**
     * Seeded from nanoTime. randomInt(max) returns 0..max-1 and throws for max of zero or less.
     */
    protected static Random sRandomGenerator = new Random(System.nanoTime());
    public static int randomInt(int max)
    {
        return sRandomGenerator.nextInt(max);
    }


    public AdHouseManager(Context context) {
        mContext = context;
        mAds = new IndexedHashMap<String, AdInfo>();
        mSharedPrefs = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE);

        mPrefsEditor = mSharedPrefs.edit();

        // loadAds runs from this constructor, before any subclass field initializer or constructor
        // body, so it must fill mAds without relying on subclass state.
        load();


    }


    private void load() {
        loadAds();
        // The cursor is reset after loading, so the first requestAd starts at position 0.
        mCurrentAdIndex = 0;
    }

    /**
     * Must put each ad into mAds. An empty map makes requestAd return null and hasPriority return
     * false.
     */
    protected abstract void loadAds();


    public boolean areAdsAvailable() {
        return mAds.size() > 0;
    }

    public int getCount() {
        return mAds.size();
    }

    /**
     * Returns the ad at the cursor and then advances it. With 3 ads and the cursor at 2, it
     * returns position 2 and the cursor wraps to 0.
     */
    public AdInfo requestAd() {
        if (mAds.size() == 0) {
            return null;
        }

        AdInfo adToRequest = mAds.get(mCurrentAdIndex);

        mCurrentAdIndex++;
        if (mCurrentAdIndex >= mAds.size())
            mCurrentAdIndex = 0;

        return adToRequest;
    }

    public void onAdClicked(String targetAppId) {
        setAdVisited(targetAppId, true);
        // take off
        mAds.remove(targetAppId);
        // Steps the cursor back one place after the removal, clamped so a cursor of 0 stays 0.
        mCurrentAdIndex--;
        if (mCurrentAdIndex < 0)
            mCurrentAdIndex = 0;

        MarketHelper.showProductPage(mContext, targetAppId);

    }

    public boolean getAdVisited(String targetAppId) {
        // The flag is stored per app under "prefAdVisited:" plus the id, and defaults to false.
        return mSharedPrefs.getBoolean(KEY_AD_VISITED + ":" + targetAppId, false);
    }

    public void setAdVisited(String targetAppId, boolean visited) {

        mPrefsEditor.putBoolean(KEY_AD_VISITED + ":" + targetAppId, visited);
        mPrefsEditor.commit();
    }

    public boolean hasPriority() {
        if (!areAdsAvailable())
            return false;

        long firstInstallTime = PackageHelper.getAppFirstInstallTime(mContext, mContext.getPackageName());
        long currentTime = System.currentTimeMillis();
        long daysSinceInstall = TimeUnit.MILLISECONDS.toDays(currentTime - firstInstallTime);

        // Only installs older than 10 whole days take part. After that the stored flag flips on
        // every call, so the results alternate: false stored gives true and stores true, and the
        // next call gives false and stores false.
        if( daysSinceInstall > 10 ) {
            boolean itemDisplayed = getDisplayed();
            setDisplayed(!itemDisplayed);
            return !itemDisplayed;
        } else {
            return false;
        }
    }

    public boolean getDisplayed() {
        return mSharedPrefs.getBoolean(KEY_DISPLAYED, false);
    }

    public void setDisplayed(boolean displayed) {

        mPrefsEditor.putBoolean(KEY_DISPLAYED, displayed);
        mPrefsEditor.commit();
    }


}
