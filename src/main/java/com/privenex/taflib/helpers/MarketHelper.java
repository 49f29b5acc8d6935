/*
 * Opens an app's store listing through a market: link, and falls back to the store web page when
 * no app handles that scheme; if that fails too, the error is only logged.
 */
package com.privenex.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper {

    public static void showProductPage(Context context) {
        // Defaults to this app's own package.
        showProductPage(context, context.getPackageName());
    }

    /**
     * Opens the app's page in the store app, else on the store's web site.
     */
    public static void showProductPage(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId));
        // Lets the page open even when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same intent is reused with only its data replaced, so the new-task flag carries
            // over.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                LogHelper.logx(e2);
            }
        }
    }
}
