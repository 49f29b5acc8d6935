/*
 * Keeps app state flags in their own shared-preferences file, named through
 * getSharedPreferencesName, using the get and put helpers of BasePrefsHelper. i() hands out one
 * shared instance, created on first use under a class lock. Default settings are loaded by handing
 * the call to App.settings(). Each getter gives a default for a missing key: the first-time flags
 * read true, the version code reads 0, and the upgrade and ignore flags read false.
 */
package com.privenex.camerano.prefs;

import android.content.Context;

import com.privenex.camerano.App;
import com.privenex.taflib.helpers.BasePrefsHelper;

/**
 * App state kept apart from the user's settings: first launch, version code, pro state.
 */
public class PrefHelper extends BasePrefsHelper {
    /**
     * Renaming this file name or any key below loses what was stored under the old name, because
     * reads then fall back to their defaults.
     */
    public static String SHARED_PREFERENCES_NAME = "AppPrefHelper";
    public static String KEY_FIRST_TIME = "prefFirstTime";
    public static String KEY_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_VERSION_CODE = "prefVersionCode";
    public static String KEY_IS_APP_UPGRADED = "prefIsAppUpgraded";
    public static String KEY_IGNORE_UMP = "prefIgnoreUmp";

    private static PrefHelper sInstance;

    /**
     * The lock makes the null check and the creation one step, so two threads cannot build two
     * instances. Only the first caller's context is used, and later calls ignore their argument.
     */
    public static PrefHelper i(Context context) {
        synchronized(PrefHelper.class){
            if(sInstance == null ) {
                sInstance = new PrefHelper(context);
            }
            return sInstance;
        }
    }

    public PrefHelper(Context context) {
        super(context);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * The defaults are the camera settings, so they are loaded by SettingsHelper.
     */
    public void loadDefaultPrefs() {
        App.settings().loadDefaultPrefs();
    }

    public boolean getFirstTime() {
        return getBoolean(KEY_FIRST_TIME, true);
    }
    public void setFirstTime(boolean value) {
        putBoolean(KEY_FIRST_TIME, value);
    }

    public boolean getUiFirstTime() {
        return getBoolean(KEY_UI_FIRST_TIME, true);
    }
    public void setUiFirstTime(boolean value) {
        putBoolean(KEY_UI_FIRST_TIME, value);
    }

    /**
     * Reads 0 when nothing has been stored yet, so a first install looks like version 0.
     */
    public int getVersionCode() {
        return getInt(KEY_VERSION_CODE, 0);
    }
    public void setVersionCode(int value) {
        putInt(KEY_VERSION_CODE, value);
    }

    public boolean getIsAppUpgraded() {
        return getBoolean(KEY_IS_APP_UPGRADED, false);
    }
    public void setIsAppUpgraded(boolean value) {
        putBoolean(KEY_IS_APP_UPGRADED, value);
    }

    public boolean getIgnoreUmp() {
        return getBoolean(KEY_IGNORE_UMP, false);
    }
}
