/*
 * Video module that swaps in CameraX implementations. After the base onInit it installs a
 * CameraXController, CameraXViewPlugin, VideoPluginX and PreviewPluginX. onCreateView inflates
 * module_main without attaching it and lets initView bind it.
 */
package com.privenex.camerano.camerax;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.camerano.R;
import com.privenex.camerano.camera.modules.BaseVideoModule;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoModuleX extends BaseVideoModule {

    public static String TAG = VideoModuleX.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.module_main,
                container, false);
        initView(view);
        // The root view is made focusable in touch mode and given focus so that this module, set
        // as its key listener, receives key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);

        return view;
    }

    @Override
    protected void onInit() {
        super.onInit();
        mCameraController = new CameraXController(mContext);
        mCameraViewPlugin = new CameraXViewPlugin();
        mVideoPlugin = new VideoPluginX();
        mPreviewPlugin  = new PreviewPluginX();


    }
}
