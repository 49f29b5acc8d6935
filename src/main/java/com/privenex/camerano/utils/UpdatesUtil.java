package com.privenex.camerano.utils;

import com.privenex.camerano.App;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Runs once per version change, before the new version code is stored.
 */
public class UpdatesUtil {
    public static String TAG = UpdatesUtil.class.getSimpleName();

    /**
     * No stored data has changed format across versions yet, so there is nothing to migrate.
     */
    public static void checkUpdates(int newVersionCode) {
        LogHelper.log(TAG, "update from " + App.prefHelper().getVersionCode() + " to " + newVersionCode);
    }
}
