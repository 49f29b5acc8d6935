/*
 * Asks the camera2 service, through the library's stored context, which ways the device's cameras
 * face.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.privenex.taflib.Gtaf;

public class CameraHelper {

    /**
     * True when the device has both a front and a back camera.
     */
    public static boolean areBothCamerasSupported() {
        boolean front = false, back = false;
        try {
            CameraManager manager = (CameraManager) Gtaf.getContext().getSystemService(Context.CAMERA_SERVICE);
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // A camera that reports no facing is skipped; external cameras count as neither
                // front nor back.
                if( facing == null ) continue;
                front |= facing == CameraCharacteristics.LENS_FACING_FRONT;
                back |= facing == CameraCharacteristics.LENS_FACING_BACK;
            }
        } catch (Exception e) {
            // Any failure keeps only the directions found so far, so the result is false unless
            // both were already seen.
            LogHelper.logx(e);
        }
        return front && back;
    }
}
