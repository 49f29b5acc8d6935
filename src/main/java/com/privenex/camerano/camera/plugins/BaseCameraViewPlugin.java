/*
 * Default implementation of ICameraViewPlugin whose hooks are mostly empty, meant to be overridden
 * by concrete camera views. setup stores the app controller and module, and start then pulls the
 * camera controller and camera wrapper from that controller, so setup must run first. initView
 * records the container that holds the preview. Until overridden, isReady reports false and
 * getSurface returns null.
 */
package com.privenex.camerano.camera.plugins;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.camera.ICameraWrapper;
import com.privenex.camerano.camera.modules.IModule;
import com.privenex.taflib.helpers.LogHelper;

public class BaseCameraViewPlugin implements ICameraViewPlugin {
    public static String TAG = "BaseCameraViewPlugin";
    /**
     * Bound to the main looper whatever thread builds the plugin, so anything posted here runs on
     * the UI thread.
     */
    protected Handler mUiHandler = new Handler(Looper.getMainLooper());
    protected ICameraWrapper mCamera;
    protected AppController mAppController;
    protected ICameraController mCameraController;
    protected boolean mIsSetup;

    protected ViewGroup mPreviewContainer;
    protected View mCameraView;
    protected IModule mModule;

    @Override
    public void setup(AppController appController, IModule module){
        mAppController = appController;
        mModule = module;

    }

    @Override
    public void start(){
        // Depends on setup having stored mAppController; calling start before setup throws a
        // NullPointerException here.
        mCameraController = mAppController.getCameraController();
        mCamera = mCameraController.getCameraWrapper();
    }

    @Override
    public void stop(){
        // Only the flag is reset; the controller, camera and view references stay in place.
        mIsSetup = false;

    }

    @Override
    public void initView(ViewGroup container){
        mPreviewContainer = container;

    }

    @Override
    public void onViewInitialized(){

    }

    @Override
    public void rollback(){

    }

    @Override
    public boolean isReady(){
        return false;
    }
    @Override
    public Surface getSurface(){
        return null;
    }

    @Override
    public View getCameraView(){
        return mCameraView;
    }

    @Override
    public void onPostSetupCamera(){

    }

    @Override
    public void onViewSizeChanged(int width, int height) {

    }
    protected void onSurfaceSizeChanged(int width, int height){

    }
    @Override
    public void onCameraOpened(){
    }
    @Override
    public void onSettingsChanged(){

    }


    @Override
    public void onFlashSettingsChanged(){

    }
    @Override
    public void onCloseCamera() {

    }

    @Override
    public void onStarted(){

    }

    /**
     * Any exception from the controller is logged and swallowed, so callers get no signal that
     * opening failed.
     */
    protected void openCamera() {
       try {
           mCameraController.openCamera();
       }catch (Exception e){
           LogHelper.logx(e);
       }
    }
}
