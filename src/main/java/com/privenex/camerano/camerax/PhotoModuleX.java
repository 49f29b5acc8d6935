/*
 * Photo module that runs the shared BasePhotoModule flow with CameraX parts. onInit assigns a
 * CameraX controller, view plugin, photo plugin and preview plugin after the base initialisation.
 * onCreateView inflates the main module layout and takes focus in touch mode so key events reach
 * this module's key listener.
 */
package com.privenex.camerano.camerax;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.camerano.R;
import com.privenex.camerano.camera.modules.BasePhotoModule;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PhotoModuleX extends BasePhotoModule {
    public static String TAG = PhotoModuleX.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.module_main, container, false);

        initView(view);
        // Make sure we can handle the event
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(this);


        return view;
    }



    @Override
    protected void onInit() {
        super.onInit();

        // These are assigned after super.onInit(), so they are the instances the module uses from
        // here on.
        mCameraController = new CameraXController(mContext);
        mCameraViewPlugin = new CameraXViewPlugin();
        mPhotoPlugin = new PhotoPluginX();
        mPreviewPlugin =  new PreviewPluginX();

    }

    @Override
    protected void onPictureTaken(byte[] data, int rotationDegrees, int width, int height) {
        super.onPictureTaken( data, rotationDegrees,  width,  height);
    }




}
