/*
 * Combines a permission answer into one granted-or-denied verdict and passes it to the callbacks
 * whose request code matches.
 */
package com.privenex.camerano.permission;

import android.content.pm.PackageManager;

public class EasyPermissions {

    /**
     * Hands the answer to the callbacks that made the request: denied when any is refused.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallbacks... callbacks) {
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        for (PermissionCallbacks cb : callbacks) {
            // Null entries and callbacks for other requests are skipped.
            if( cb == null || cb.getRequestCode() != requestCode ) continue;
            if( granted )
                cb.onPermissionsGranted();
            else
                cb.onPermissionsDenied();
        }
    }
}
