package com.privenex.camerano.camera;

import android.content.Context;

import com.privenex.camerano.ui.BaseUi;

/**
 * The camera page of the main pager; it owns the camera controller.
 */
public interface CameraUi extends BaseUi {
    ICameraController getCameraController();
    Context getContext();
}
