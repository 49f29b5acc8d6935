/*
 * Base still-photo plugin that gates captures through a small state machine and hands focus and
 * preview work to an IPreviewPlugin. setup stores the controllers, and setPreviewPlugin must be
 * called before start, because start registers mPreviewPluginListener on that plugin and resets
 * the state to STATE_IDLE. Preview callbacks flow through that listener: onPreStartPreview builds
 * the photo target and onPreviewStarted moves to STATE_READY. takePicture moves to
 * STATE_STARTING_CAPTURE and then either asks the preview plugin to focus and capture, which later
 * calls back captureAfterFocus, or posts captureStillPicture straight to the background handler.
 * onCaptureCompleted notifies listeners, unlocks focus, resumes the preview and returns to
 * STATE_READY.
 */
package com.privenex.camerano.camera.plugins;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.FocusOverlayManager;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.camera.ICameraWrapper;
import com.privenex.camerano.camera.modules.IModule;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

public class BasePhotoPlugin implements IPhotoPlugin {
    public static String TAG = "BasePhotoPlugin";

    protected ICameraWrapper mCamera;
    protected AppController mAppController;
    protected IModule mModule;
    protected ICameraController mCameraController;
    protected IPreviewPlugin mPreviewPlugin;
    protected ICameraViewPlugin mCameraViewPlugin;
    protected Size mCurrentPhotoSize;
    protected boolean mIsPhotoTargetSetup;
    protected FocusOverlayManager mFocusManager;

    protected Handler mBackgroundHandler;
    /**
     * Uses the looper of whichever thread constructs the plugin, and onCaptureCompleted posts
     * resumePreview to it.
     */
    protected Handler mUiHandler = new Handler(Looper.myLooper());

    /**
     * Boxed and null until start calls updateState; checkState unboxes it, so isReady and
     * takePicture depend on start having run.
     */
    protected Integer mState;
    protected int mJpegRotation;

    protected Context mContext;

    public WeakArrayList<Listener> mListeners = new WeakArrayList<>();



    public BasePhotoPlugin() {
        mContext = App.getContext();
    }

    @Override
    public void setup(AppController appController, IModule module){
        mAppController = appController;
        mCameraController = mAppController.getCameraController();
        mModule = module;
    }

    @Override
    public void start(){
        updateState(STATE_IDLE);
        // A 0x0 size makes the first onSettingsChanged comparison differ from any real photo size,
        // so the target gets built.
        mCurrentPhotoSize = new Size(0,0);
        // mPreviewPlugin is dereferenced here, so setPreviewPlugin must come before start.
        mPreviewPlugin.addListener(mPreviewPluginListener);
        startBackgroundThread();
    }

    @Override
    public void stop(){
        // Listeners are dropped on stop and must register again after a restart.
        mListeners.clear();
        if(mIsPhotoTargetSetup) {
            releasePhotoTarget();
        }
        // Only pending callbacks are removed; the thread itself belongs to the app controller and
        // keeps running.
        stopBackgroundThread();
    }

    protected void releasePhotoTarget() {
        LogHelper.log(TAG, "releasePhotoTarget");
        mIsPhotoTargetSetup = false;
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.addUnique(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setCameraViewPlugin(ICameraViewPlugin plugin){
        mCameraViewPlugin = plugin;

    }

    @Override
    public void setPreviewPlugin(IPreviewPlugin plugin){
        mPreviewPlugin = plugin;
    }

    @Override
    public void onStarted(){

    }

    @Override
    public void rollback(){
        // Forces STATE_READY from any state, so takePicture is accepted again.
        updateState(STATE_READY);
    }

    @Override
    public boolean isReady(){
        // True only in STATE_READY, which is set by onPreviewStarted, rollback or onCaptureCompleted.
        return checkState(STATE_READY);
    }


    @Override
    public void onViewSizeChanged(int width, int height) {

    }
    @Override
    public void onViewInitialized() {

    }

    @Override
    public void onPostSetupCamera(){

    }

    @Override
    public void onCameraOpened(){
        mCamera = mCameraController.getCameraWrapper();
        // A newly opened camera needs a fresh target; clearing the flag makes the next
        // onPreStartPreview call setupPhotoTarget.
        mIsPhotoTargetSetup = false;
    }

    @Override
    public void onCloseCamera() {

    }

    @Override
    public void onSettingsChanged(){

        // The target is rebuilt only on a size change; for example, after start the stored size is
        // 0x0, so switching to 4000x3000 releases the target and sets it up again.
        if(!mCameraController.getPictureSettings().getCurrentPhotoSize().equals(mCurrentPhotoSize)){

            releasePhotoTarget();
            setupPhotoTarget();
        }
    }

    @Override
    public void onFlashSettingsChanged(){

    }

    protected void setupPhotoTarget() {
        LogHelper.log(TAG, "setupPhotoTarget");
        // Storing the size here is what later onSettingsChanged calls compare against.
        mCurrentPhotoSize = mCameraController.getPictureSettings().getCurrentPhotoSize();
        mIsPhotoTargetSetup = true;
    }


    protected  void captureStillPicture(){

    }

    protected void onPreStartPreview() {

        if(!mIsPhotoTargetSetup) {
            setupPhotoTarget();
        }
    }

    protected void onPreviewStarted() {
        updateState(STATE_READY);
    }


    protected void onPreviewStopped() {

    }



    protected void onFocusLocked() {
    }

    protected void onCaptureAfterFocus() {
        // Capture runs on the background thread rather than on the thread that delivered the focus
        // callback.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                captureStillPicture();
            }
        });
    }

    protected void onCaptureCompleted(boolean success) {
        LogHelper.log(TAG, "onCaptureCompleted " +success);

        try {
            // Listeners are told first; if one throws, the focus unlock and preview resume are
            // skipped, but the state still returns to STATE_READY.
            for (Listener listener : mListeners) {
                listener.onPictureCaptureSequenceCompleted();
            }

            mPreviewPlugin.unlockFocus();
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPreviewPlugin.resumePreview();
                }
            });
        }catch (Exception e){
            LogHelper.logx(e);
        }

        // After a failed capture, the app controller is asked to finish with a canceled intent
        // result.
        if(!success) {
            mAppController.finishWithIntentResultCanceled();
        }

        updateState(STATE_READY);
    }



    @Override
    public boolean takePicture() {
        LogHelper.log(TAG, "takePicture ");

        if(!mCameraController.isAvailable()){
            return false;
        }

        // Capture is accepted only from STATE_READY or STATE_FOCUS_LOCKED.
        if (!checkState(STATE_READY) && !checkState(STATE_FOCUS_LOCKED)) {
            LogHelper.log(TAG, "State prevents takePicture " + mState);
            return false;
        }

        // Moving to STATE_STARTING_CAPTURE before dispatch makes any further takePicture call return
        // false until STATE_READY is restored.
        updateState(STATE_STARTING_CAPTURE);

        // With focus support, the capture itself happens later, when the preview plugin reports
        // captureAfterFocus through mPreviewPluginListener.
        if(mCameraController.getCamCapabilities().supportsFocus()) {
            mPreviewPlugin.focusAndCapture();
        }else{
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    captureStillPicture();
                }
            });
        }

        return true;
    }

    @Override
    public boolean takePicture(int x, int y) {
        LogHelper.log(TAG, "takePicture ");

        if(!mCameraController.isAvailable()){
            return false;
        }

        if (!checkState(STATE_READY) && !checkState(STATE_FOCUS_LOCKED)) {
            LogHelper.log(TAG, "State prevents takePicture " + mState);
            return false;
        }

        updateState(STATE_STARTING_CAPTURE);

        // Preview frames are paused only when the preview settings enable them.
        if (mCameraController.getPreviewSettings().getEnablePreviewFrames())
            mPreviewPlugin.pausePreviewFrames();

        // The tap coordinates go to the preview plugin, and its result becomes this method's
        // return value.
        return mPreviewPlugin.focusAndCapture(x,y);
    }


    protected void startBackgroundThread() {
        // Needs mAppController from setup; the handler shares the controller's background looper.
        mBackgroundHandler = new Handler(mAppController.getBackgroundThread().getLooper()
        );
    }

    protected void stopBackgroundThread() {
        if (mBackgroundHandler == null)
            return;

        // A null token removes every pending callback and message, including queued
        // captureStillPicture posts.
        mBackgroundHandler.removeCallbacksAndMessages(null);
    }


    protected void updateState(int state) {
        LogHelper.log(TAG, "updateState " + state);
        mState = state;
    }

    protected boolean checkState(int state) {
        // mState is unboxed for the comparison with the int constant.
        return mState == state;
    }

    @Override
    public int getJpegRotation() {
        return mJpegRotation;
    }


    /**
     * Each registered listener receives the same error code.
     */
    protected void emitError(int code) {
        for (Listener listener : mListeners){
            listener.onError(code);
        }
    }


    /**
     * Forwards preview plugin events to the overridable methods above; onError is received and
     * ignored.
     */
    protected IPreviewPlugin.Listener mPreviewPluginListener = new IPreviewPlugin.Listener() {
        @Override
        public void onPreStartPreview() {
            BasePhotoPlugin.this.onPreStartPreview();
        }
        @Override
        public void onPreviewStarted() {
            BasePhotoPlugin.this.onPreviewStarted();
        }

        @Override
        public void onPreviewStopped() {
            BasePhotoPlugin.this.onPreviewStopped();
        }

        @Override
        public void onFocusLocked() {
            BasePhotoPlugin.this.onFocusLocked();
        }

        @Override
        public void captureAfterFocus() {
            BasePhotoPlugin.this.onCaptureAfterFocus();
        }

        @Override
        public void onError(int e) {

        }

    };

}
