/*
 * Gives a module the parts of its screen: top, bottom and zoom panels, its own view, the camera
 * view port, the root and two controls.
 */
package com.privenex.camerano.camera.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * The panels and controls of a camera module's screen.
 */
public interface IViewPort {

    interface Controls {
        View getSettingsControl();
        View getSwitchCameraControl();
    }

    ViewGroup getBottomControlPanel();
    ICameraViewPort getCameraViewPort();
    Controls getControls();
    ViewGroup getModuleView();
    ViewGroup getRootView();
    ViewGroup getTopControlPanel();
    ViewGroup getZoomControlPanel();
}
