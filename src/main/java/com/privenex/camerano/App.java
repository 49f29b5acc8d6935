/*
 * Application subclass that holds process-wide static state so any code can reach preferences,
 * settings, screen sizes and the pro flag through static calls. onCreate stores the instance and
 * application context and then initialises Gtaf, so every static helper that reads sContext
 * depends on it having run first. MainActivity.onCreate calls initializeApp, which uses the stored
 * first-run flag and version code to choose between loading default preferences and running the
 * update check.
 */
package com.privenex.camerano;

import android.app.Application;
import android.content.Context;

import com.privenex.camerano.prefs.PrefHelper;
import com.privenex.camerano.prefs.SettingsHelper;
import com.privenex.camerano.utils.UpdatesUtil;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.types.Size;

import java.util.Random;
import java.util.concurrent.TimeUnit;

public class App extends Application {
    public static String TAG = App.class.getSimpleName();

    public static boolean FORCE_PRO = false;
    /**
     * Private and read only by isReportMode and onCreate, where true forces Gtaf into debug mode.
     */
    private static boolean IS_REPORT_MODE = false;

    static public String VENDOR_NAME = "Sample+Vendor";
    static public String VENDOR_EMAIL = "contact@vendor.example";

    private static boolean sFirstTime = false;
    private static App sInstance;
    private static boolean sIsPro = false;
    /**
     * Seeded once per process from System.nanoTime, so each run gets a different sequence;
     * randomInt is its only user.
     */
    private static Random sRandomGenerator = new Random(System.nanoTime());
    /**
     * Set in onCreate to the application context rather than an activity, so keeping it in a
     * static field does not keep an activity alive.
     */
    static Context sContext;

    /**
     * Picks the pro or free title resource from the in-memory sIsPro flag, so the result follows
     * the last setIsPro call.
     */
    public static String getAppTitle(){
        if (isPro())
            return sContext.getResources().getString(R.string.app_name_pro);
        else
            return sContext.getResources().getString(R.string.app_name_free);
    }

    public static Context getContext() {
        return sContext;
    }


    /**
     * Returns the shorter side of the raw screen size; for a raw size of 1080 by 2340 it returns
     * 1080 in either orientation.
     */
    public static int getScreenDiameter(Context context){
        Size actualSize = DisplayHelper.getScreenRawSize(context);
        return Math.min(actualSize.width, actualSize.height);
    }

    public static int getScreenHeight(Context context){
        return DisplayHelper.getScreenSize(context).height;
    }


    public static int getScreenNativeHeight(Context context){
        return DisplayHelper.getScreenNativeSize(context).height;
    }

    public static int getScreenNativeWidth(Context context){
        return DisplayHelper.getScreenNativeSize(context).width;
    }

    public static int getScreenRawHeight(Context context){
        return DisplayHelper.getScreenRawSize(context).height;
    }

    public static int getScreenRawWidth(Context context){
        return DisplayHelper.getScreenRawSize(context).width;
    }

    public static int getScreenWidth(Context context){
        return DisplayHelper.getScreenSize(context).width;
    }


    public static SettingsHelper getSettings() {
        return SettingsHelper.i(sContext);
    }

    public static App i() {
        return sInstance;
    }

    /**
     * Takes at most one branch per call: a first run loads defaults and clears the stored flag, so
     * the next launch goes to the version check.
     */
    public static void initializeApp(){
        int versionCode =  AppHelper.getVersionCode(sContext);

        if( prefHelper().getFirstTime() ){
            prefHelper().loadDefaultPrefs();
            // Kept in memory only, so isFirstTime reports true for the rest of this process even
            // though the stored flag is already cleared.
            sFirstTime = true;
            prefHelper().setFirstTime(false);
        }
        else if( prefHelper().getVersionCode() != versionCode ) {
            // The update check runs before the new code is stored, so it runs once per changed
            // version code rather than on every launch.
            UpdatesUtil.checkUpdates(versionCode);
            prefHelper().setVersionCode(versionCode);
        }
    }

    public static boolean isDebug(){
        return AppHelper.isDebug(sContext);
    }

    public static boolean isFirstTime(){
        return sFirstTime;
    }

    /**
     * True while less than 604,800,000 ms (seven days) have passed since first install; installed
     * three days ago gives true, exactly seven days gives false.
     */
    public static boolean isFirstWeek(){

        long created = PackageHelper.getAppFirstInstallTime(sContext, sContext.getPackageName());
        long today = System.currentTimeMillis();
        return (today - created) < TimeUnit.DAYS.toMillis(7);
    }

    public static boolean isPro() {
        return sIsPro;
    }

    public static boolean isReportMode(){
        return IS_REPORT_MODE;
    }

    /**
     * Returns 0 to max minus 1; Random.nextInt throws IllegalArgumentException when max is zero or
     * negative.
     */
    public static int randomInt(int max){
        return sRandomGenerator.nextInt(max);
    }

    public static void setFirstTime(boolean val){
        sFirstTime = val;
    }

    public static void setIsPro(boolean isPro) {
        App.sIsPro = isPro;
    }

    public static PrefHelper prefHelper() {
        return PrefHelper.i(sContext);
    }
    /**
     * Gives the same result as getSettings; both resolve the helper from the stored application
     * context.
     */
    public static SettingsHelper settings() {
        return SettingsHelper.i(sContext);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Assigns the static fields through the instance, so i() and getContext return null until
        // this runs.
        this.sInstance = this;
        this.sContext = getApplicationContext();

        Gtaf.init(sContext);

        if( IS_REPORT_MODE ){
            Gtaf.forceDebug(true);
        }
    }

}
