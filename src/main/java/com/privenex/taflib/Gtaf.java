package com.privenex.taflib;

import android.content.Context;

import com.privenex.taflib.helpers.AppHelper;

/**
 * Library-wide state: the application context and the debug switch that the helpers read.
 */
public class Gtaf {
    private static Context sContext;
    private static boolean sForceDebug = false;
    private static boolean sIsDebuggable = false;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sIsDebuggable = AppHelper.isDebug(sContext);
    }

    public static void forceDebug(boolean value) {
        sForceDebug = value;
    }

    /**
     * True for a debuggable build or when forced, so logs stay off in release builds.
     */
    public static boolean isDebug() {
        return sForceDebug || sIsDebuggable;
    }

    public static Context getContext() {
        return sContext;
    }
}
