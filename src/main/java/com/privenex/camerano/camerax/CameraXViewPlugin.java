package com.privenex.camerano.camerax;

import android.view.ViewGroup;

import androidx.camera.view.PreviewView;

import com.privenex.camerano.camera.plugins.BaseCameraViewPlugin;

/**
 * The camera view is a CameraX PreviewView; starting the plugin opens the camera.
 */
public class CameraXViewPlugin extends BaseCameraViewPlugin {

    @Override
    public void initView(ViewGroup container) {
        super.initView(container);
        mCameraView = new PreviewView(container.getContext());
    }

    @Override
    public void start() {
        super.start();
        openCamera();
    }
}
