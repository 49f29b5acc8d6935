/*
 * Reads the time a package was first installed, through the package manager.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class PackageHelper {
    /**
     * 0 when the package is not installed.
     */
    public static long getAppFirstInstallTime(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (Exception e) {
            // A package that is not installed lands here too and is logged as an error.
            LogHelper.logx(e);
            return 0;
        }
    }
}
