package com.privenex.camerano.camerax;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.Image;

import androidx.camera.camera2.interop.Camera2CameraInfo;
import androidx.camera.core.CameraFilter;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;

import com.privenex.camerano.App;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.taflib.helpers.LogHelper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's cameras, read through camera2's CameraManager, and CameraX helpers.
 */
public class CamXUtil {

    private static CameraManager getCameraManager() {
        return (CameraManager) App.getContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Camera ids in the CameraManager's order; empty when the list cannot be read.
     */
    public static List<String> getCameraList() {
        try {
            return new ArrayList<>(Arrays.asList(getCameraManager().getCameraIdList()));
        } catch (CameraAccessException e) {
            LogHelper.logx(e);
            return new ArrayList<>();
        }
    }

    public static CameraCapabilities getCameraCapabilities(String id) throws CameraAccessException {
        return new CameraCapabilities(id, getCameraManager().getCameraCharacteristics(id));
    }

    /**
     * Selects the camera whose camera2 id is id.
     */
    public static CameraSelector getCameraSelectorForId(final String id) {
        return new CameraSelector.Builder().addCameraFilter(new CameraFilter() {
            @Override
            public List<CameraInfo> filter(List<CameraInfo> cameraInfos) {
                List<CameraInfo> ret = new ArrayList<>();
                for (CameraInfo info : cameraInfos) {
                    if( id.equals(Camera2CameraInfo.from(info).getCameraId()) ) ret.add(info);
                }
                return ret;
            }
        }).build();
    }

    /**
     * The bytes of the first plane: the whole file for a JPEG image.
     */
    public static byte[] readImageData(Image image) {
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        return data;
    }
}
