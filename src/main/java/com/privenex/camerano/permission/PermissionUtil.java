/*
 * Builds the list of permissions the camera needs for the running Android version and checks
 * whether all of them are granted. STORAGE_PERMISSIONS is chosen once, when the class loads, from
 * the SDK level. MAIN_PERMISSIONS puts camera and audio in front of it. hasPermissionsGranted
 * stops at the first permission that is not granted. requestMainPermissions leaves the request
 * itself to the callbacks.
 */
package com.privenex.camerano.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * Reading the album; writing it needs a permission only up to Android 9.
     */
    public static final String[] STORAGE_PERMISSIONS =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{ Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO }
                    : Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE }
                    : new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    /**
     * What the camera asks for at start; the storage ones are among them, as nothing else asks.
     */
    public static final String[] MAIN_PERMISSIONS = concat(
            new String[]{ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO }, STORAGE_PERMISSIONS);

    /**
     * Keeps the order, with a's entries first and then b's. For example, the two camera and audio
     * entries plus one storage entry give three entries: CAMERA at 0 and the storage permission at
     * 2.
     */
    private static String[] concat(String[] a, String[] b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    public static boolean hasPermissionsGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            // An empty array passes, because the loop never runs and the method returns true.
            if( ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED )
                return false;
        }
        return true;
    }

    public static void requestMainPermissions(Context context, PermissionCallbacks callbacks) {
        callbacks.request();
    }
}
