package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public class IntentHelper {

    /**
     * The package of the app that opens the intent by default; null when there is none, or when
     * the system would ask the user to choose.
     */
    public static String getIntentDefaultApp(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if( info == null || info.activityInfo == null ) return null;
        String app = info.activityInfo.packageName;
        return "android".equals(app) ? null : app;
    }

    public static boolean openGallery(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("image/*");
        return start(context, intent);
    }

    /**
     * Opens the picture in the default viewer, else the gallery.
     */
    public static boolean openImageUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return start(context, intent) || openGallery(context);
    }

    private static boolean start(Context context, Intent intent) {
        if( !(context instanceof Activity) )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }
}
