/*
 * Supplies default video-plugin behaviour for subclasses to extend. setup stores the app
 * controller, its camera controller and the module. start resets the state to idle, subscribes to
 * the preview plugin and builds a handler on the app's background thread. Preview events are
 * reposted to that handler and reach protected hooks only while the camera controller is
 * available. The recording methods here only set or clear the cancel flag, and cancelRecording
 * deletes the file at mVideoUri. setPreviewPlugin and setup must both run before start.
 */
package com.privenex.camerano.camera.plugins;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.camera.ICameraWrapper;
import com.privenex.camerano.camera.modules.IModule;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.StorageHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.io.File;

public class BaseVideoPlugin  implements IVideoPlugin {
    public static String TAG = "BaseVideoPlugin";

    protected AppController mAppController;
    protected ICameraController mCameraController;
    protected ICameraWrapper mCamera;
    /**
     * Holds one of the IVideoPlugin STATE_ values and is written only through updateState, first
     * by start.
     */
    protected Integer mState;
    protected boolean mIsSetup;
    protected IModule mModule;
    protected IPreviewPlugin mPreviewPlugin;
    protected ICameraViewPlugin mCameraViewPlugin;
    /**
     * Starts at 0 by 0.
     */
    protected Size mVideoSize = new Size(0, 0);

    protected Size mCurrentPictureSize;
    /**
     * Stays null until start builds it on the app controller's background looper; every
     * preview-listener callback posts to it.
     */
    protected Handler mBackgroundHandler;
    /**
     * Bound to the looper of the thread that constructs the plugin.
     */
    protected Handler mUiHandler = new Handler(Looper.myLooper());
    protected Location mLocation;
    protected boolean mIsRecording;
    /**
     * Set by cancelRecording before it calls stopRecording, so an overriding stopRecording can
     * tell a cancel from a normal stop; start and startRecording clear it.
     */
    protected boolean mCancelRecording;
    protected int mVideoRotation;
    protected long mRecordingStartTime;
    protected long mRecordingStopTime;
    /**
     * File removed by cancelRecording, read as a file path up to Android 9 and as a content URI on
     * later releases.
     */
    protected Uri mVideoUri;
    protected Context mContext;

    /**
     * addListener goes through addUnique, and emitError calls onError on each entry.
     */
    protected WeakArrayList<Listener> mListeners = new WeakArrayList();


    /**
     * Keeps the application context for the scoped-storage deletes in deleteVideoFile and
     * cancelRecording.
     */
    public BaseVideoPlugin() {
        mContext = App.getContext();
    }

    public void setPreviewPlugin(IPreviewPlugin plugin) {
        mPreviewPlugin = plugin;
    }

    public void setCameraViewPlugin(ICameraViewPlugin plugin) {
        mCameraViewPlugin = plugin;
    }

    public void addListener(Listener l) {
        mListeners.addUnique(l);
    }

    public void removeListener(Listener l) {
        mListeners.remove(l);
    }



    public void onViewInitialized() {

    }

    public void onViewSizeChanged(int w ,int h) {

    }

    public void onCameraOpened() {

    }

    public void onPostSetupCamera() {

    }

    public void onCloseCamera() {

    }

    public void onSettingsChanged() {
    }

    public void onFlashSettingsChanged() {
    }

    /**
     * Must run before start, which asks mAppController for its background thread.
     */
    public void setup(AppController appController, IModule module) {
        mAppController = appController;
        mCameraController = mAppController.getCameraController();
        mModule = module;
    }

    public boolean isReady() {
        return checkState(IVideoPlugin.STATE_READY);
    }

    public void onStarted() {

    }

    /**
     * Each call registers mPreviewPluginListener again and replaces mBackgroundHandler with a new
     * handler; the registration is kept after stop.
     */
    public void start() {
        updateState(IVideoPlugin.STATE_IDLE);
        mCancelRecording = false;

        mPreviewPlugin.addListener(mPreviewPluginListener);
        startBackgroundThread();

    }

    /**
     * An active recording is cancelled first so that its file is deleted. Only queued tasks are
     * dropped, and the background thread from the app controller keeps running.
     */
    public void stop() {
        if(mIsRecording)
            cancelRecording();
        stopBackgroundThread();
    }

    public void rollback() {

    }

   

    /**
     * Unboxes mState, so updateState must have run first.
     */
    protected boolean checkState(int state) {
        return mState.intValue() == state;
    }

    /**
     * Deletes by plain file path up to Android 9 and through scoped storage after that; a failed
     * file delete is only logged at verbose level.
     */
    protected void deleteVideoFile(Uri videoUri) {
        if (ApiHelper.isAndroid9OrLower()) {
            File videoFile = new File(videoUri.getPath());
            if (!videoFile.delete()) {
                Log.v(TAG, "Could not delete " + videoUri.getPath());
            }
        }
        else {
            StorageHelper.ScopedStorage.deleteUri(mContext, videoUri);
        }
    }

    protected void updateState(int newState) {
        LogHelper.log(TAG, "updateState " + newState);
        mState = newState;
    }

    // Listener class that receives notifications from the preview plugin.
    protected IPreviewPlugin.Listener mPreviewPluginListener = new IPreviewPlugin.Listener() {
        public void onError(int code){

        }
        public void onPreStartPreview() {
            // Each callback moves to the background handler and checks camera availability when
            // the task runs rather than when the event arrives, so an event for a camera that
            // closed in between is dropped.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;
    
                    BaseVideoPlugin.this.onPreStartPreview();
                }
            });
        }

        public void onPreviewStarted() {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;
    
                    BaseVideoPlugin.this.onPreviewStarted();
                }
            });
        }

        
        public void onPreviewStopped() {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;
    
                    BaseVideoPlugin.this.onPreviewStopped();
                }
            });
        }

        public void onFocusLocked() {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;
    
                    BaseVideoPlugin.this.onFocusLocked();
                }
            });
        }

        public void captureAfterFocus() {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;
    
                    BaseVideoPlugin.this.captureAfterFocus();
                }
            });
        }
    };

    /**
     * Releases the lock straight away through the preview plugin; subclasses override this to
     * react differently.
     */
    protected void onFocusLocked() {
        mPreviewPlugin.unlockFocus();
    }
    protected void onPreStartPreview() {

    }
    protected void onPreviewStarted() {

    }
    protected void onPreviewStopped() {

    }
  
    protected void captureAfterFocus() {
        
    }
    
    /**
     * Returns early if start never ran; removeCallbacksAndMessages(null) clears every pending
     * post, including preview events not yet delivered.
     */
    protected void stopBackgroundThread() {
        if(mBackgroundHandler == null)
            return;

        mBackgroundHandler.removeCallbacksAndMessages(null);
    }
    protected void startBackgroundThread() {
        mBackgroundHandler = new Handler(mAppController.getBackgroundThread().getLooper());
    }

    /**
     * Delivers the code to each registered listener in list order.
     */
    protected void emitError(int error) {
        for(Listener listener:mListeners) {
            listener.onError(error);
        }
    }

    /**
     * The base version only clears the cancel flag and reports failure with false.
     */
    @Override
    public boolean startRecording() {
        mCancelRecording = false;
        return false;
    }

    protected boolean prepareMediaRecorder() {
        return false;
    }

    @Override
    public void stopRecording() {
       
    }

    /**
     * The flag is set before stopRecording so the stop path sees a cancel, and the file is removed
     * afterwards. Up to Android 9 it is deleted only if the path exists; later releases go through
     * scoped storage. Storage is left alone when mVideoUri is null.
     */
    @Override
    public void cancelRecording() {
        mCancelRecording = true;
        stopRecording();
        if (ApiHelper.isAndroid9OrLower()) {
            if (mVideoUri != null) {
                File videoFile = new File(mVideoUri.getPath());
                if (videoFile.exists()) {
                    videoFile.delete();
                }
            }
        } else {
            if (mVideoUri != null) {
                StorageHelper.ScopedStorage.deleteUri(mContext, mVideoUri);
            }
        }
      
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public int getVideoRotation() {
        return mVideoRotation;
    }

}
