/*
 * Plugin that builds the camera view inside a container and exposes that view and a Surface.
 */
package com.privenex.camerano.camera.plugins;

import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

public interface ICameraViewPlugin extends IPlugin{
    public void initView(ViewGroup container);
    public View getCameraView();
    public Surface getSurface();
}
