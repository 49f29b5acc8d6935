/*
 * Tells whether the device runs Android 9 (API level 28) or older.
 */
package com.privenex.taflib.helpers;

import android.os.Build;

public class ApiHelper {
    public static boolean isAndroid9OrLower() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }
}
