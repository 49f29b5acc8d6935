package com.privenex.taflib.helpers;

import android.util.Log;

import com.privenex.taflib.Gtaf;

/**
 * Messages are logged only in debug; exceptions are always logged.
 */
public class LogHelper {
    public static String TAG = "Taf";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if( Gtaf.isDebug() )
            Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg, String detail) {
        log(tag, msg + " " + detail);
    }

    public static void logx(Throwable e) {
        logx(TAG, e);
    }

    public static void logx(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    /**
     * For expected failures: logged in debug only.
     */
    public static void logXSilent(Throwable e) {
        if( Gtaf.isDebug() )
            Log.w(TAG, String.valueOf(e), e);
    }
}
