package com.privenex.camerano.camera.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * The camera part of the screen: the preview view, the overlay over it and their root.
 */
public interface ICameraViewPort {
    View getCameraView();
    GraphicOverlay getPreviewOverlay();
    ViewGroup getRootView();
}
