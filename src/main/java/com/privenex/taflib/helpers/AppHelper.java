/*
 * Reads facts about the app's own package: its version code and whether the installed build is
 * debuggable.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class AppHelper {
    /**
     * 0 when the package can't be read.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            LogHelper.logx(e);
            return 0;
        }
    }

    public static boolean isDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags, which debug builds set.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
