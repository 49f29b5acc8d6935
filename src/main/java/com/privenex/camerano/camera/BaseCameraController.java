/*
 * Holds the shared state of a camera controller: the camera wrapper, its capabilities, three
 * CameraSettings objects for preview, picture and recording, and the registered listeners and
 * plugins. setup must run first, because it stores the AppController as a weak reference and
 * creates the background and main-thread handlers. The close, open and settings-change methods
 * post their work to that background handler. Each posted task fans out to plugins and listeners
 * in a fixed order. release drops listeners and pending UI callbacks and allows setup to run
 * again, and opening a camera goes through openCameraTask, which is empty here.
 */
package com.privenex.camerano.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.plugins.ICameraViewPlugin;
import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.plugins.IPreviewPlugin;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;

public class BaseCameraController implements ICameraController {
    private static final String TAG = BaseCameraController.class.getSimpleName();
    
    /**
     * Listeners get camera-opened, post-setup, parameter and error callbacks; addListener stores
     * each one only once through addUnique.
     */
    protected WeakArrayList<Listener> mListeners;
    protected WeakArrayList<DeviceOrientationListener> mDeviceOrientationListeners;


    /**
     * Null until a camera is assigned; closeCamera, release and isAvailable all check for null
     * before using it.
     */
    protected ICameraWrapper mCamera;
    protected CameraCapabilities mCamCapabilities;
    protected WeakReference<AppController> mAppControllerPtr;

    protected Context mContext;
    protected WeakArrayList<IPlugin> mPlugins;
    /**
     * Set by registerPlugin; closeCamera closes this plugin and mCameraViewPlugin after every
     * other plugin.
     */
    protected IPreviewPlugin mPreviewPlugin;
    protected CameraSettings mPreviewSettings;
    protected CameraSettings mPictureSettings;
    protected ICameraViewPlugin mCameraViewPlugin;
    protected CameraSettings mRecordSettings;

    protected Handler mUiHandler;
    protected String mCamId;
    protected Handler mBackgroundHandler;

    /**
     * True between setup and release, and guards both of them against running twice.
     */
    protected boolean mIsSetup;
    /**
     * Set by setupCameraSettings and cleared when the close task runs.
     */
    protected boolean mIsCameraSetup;
    

    /**
     * Starts at 1 and setup sets it to 0 through updateState, which logs each change.
     */
    protected int mState = 1;


    /**
     * Only the collections are created here; the handlers and the AppController come later from
     * setup, so no posting method may be called before it.
     */
    public BaseCameraController(Context context) {
        mContext = context;
        init();

    }

    private void init(){
        mIsSetup = false;

        mListeners = new WeakArrayList<>();
        mPlugins = new WeakArrayList<>();
        mDeviceOrientationListeners = new WeakArrayList<>();



    }


    /**
     * Needs mAppControllerPtr assigned and its controller still reachable, which is why setup
     * stores the reference before calling this.
     */
    private void startBackgroundThread(){
        // Handler bound to the app controller's background thread.
        mBackgroundHandler = new Handler(mAppControllerPtr.get().getBackgroundThread().getLooper());

    }


    @Override
    public void addDeviceOrientation(DeviceOrientationListener listener){
        mDeviceOrientationListeners.add(listener);
    }


    @Override
    public void addListener(Listener listener){
        mListeners.addUnique(listener);

    }

    /**
     * Stores the level in the app-wide settings and in the picture and preview settings; record
     * settings are left as they are. setZoom reaches this only after the availability and ZOOM
     * capability checks.
     */
    protected void applyZoom(float level){
        App.getSettings().setZoom(level);
        mPictureSettings.setZoomRatio(level);
        mPreviewSettings.setZoomRatio(level);
    }

    protected boolean checkState(int state){
        return mState == state;
    }

    @Override
    public void closeCamera(){
        LogHelper.log(TAG, "closeCamera");
        // Plugins other than the preview and camera-view ones close first, then those two, and the
        // camera itself closes last. A plugin that throws (or a missing preview or camera-view
        // plugin) is only logged; the camera still closes.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LogHelper.log(TAG, "closeCamera task");
                    for(IPlugin plugin : mPlugins){
                        if(plugin == mPreviewPlugin || plugin == mCameraViewPlugin)
                            continue;

                        plugin.onCloseCamera();
                    }
                    mPreviewPlugin.onCloseCamera();
                    mCameraViewPlugin.onCloseCamera();
                }catch(Exception e){LogHelper.logx(e);}
                finally {
                    LogHelper.log(TAG, "mCamera " + mCamera);
                    if(mCamera != null)
                        mCamera.close();

                    mIsCameraSetup = false;
                }
            }
        });
    }


    /**
     * Runs on the caller's thread, not on the background handler.
     */
    @Override
    public void emitError(int error){
        for(Listener listener : mListeners){
            listener.onCameraError(error);
        }
    }
    @Override
    public CameraCapabilities getCamCapabilities() {
        return mCamCapabilities;
    }

    @Override
    public String getCamId() {
        return mCamId;
    }



    @Override
    public ICameraWrapper getCamera() {
        return mCamera;
    }

    @Override
    public CameraCapabilities getCameraCapabilities() {
        return mCamCapabilities;
    }

    @Override
    public int getCameraCount() {
        return 0;
    }

    @Override
    public ICameraViewPlugin getCameraViewPlugin() {
        return mCameraViewPlugin;
    }

    @Override
    public ICameraWrapper getCameraWrapper() {
        return mCamera;
    }

    @Override
    public int getDeviceRotation(){
        return 0;
    }


    @Override
    public String getFirstCamId() {
        return null;
    }


    @Override
    public String getNextCamId() {
        return null;
    }


    @Override
    public CameraSettings getPictureSettings() {
        return mPictureSettings;
    }

    @Override
    public IPreviewPlugin getPreviewPlugin() {
        return mPreviewPlugin;
    }

    @Override
    public CameraSettings getPreviewSettings() {
        return mPreviewSettings;
    }

    @Override
    public CameraSettings getRecordSettings() {
        return mRecordSettings;
    }

    /**
     * Returns the same object as getPreviewSettings.
     */
    @Override
    public CameraSettings getSettings() {
        return mPreviewSettings;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public int getTargetRotation(){
        return 0;
    }


    @Override
    public boolean isAvailable(){
        // The setup flag is checked first; a controller set up without a camera reports it as not
        // open.
        if (!mIsSetup) {
            LogHelper.log("Camera controller not setup");
            return false;
        }

        if (mCamera == null || !mCamera.isOpen()) {
            LogHelper.log("Camera not open");
            return false;
        }

        if (mAppControllerPtr.get() == null) {
            LogHelper.log("AppController not available");
            return false;
        }
        return true;
    }

    @Override
    public boolean isCameraSetup() {
        return mIsCameraSetup;
    }

    @Override
    public boolean isFrontCamera() {
        return false;
    }

    /**
     * setupCameraSettings runs first so listeners rewrite the settings before any plugin is told.
     * An exception stops the remaining plugins from being notified. mBackgroundHandler is null
     * before setup.
     */
    @Override
    public void onFlashSettingsChanged(){
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setupCameraSettings();
                    for (IPlugin plugin : mPlugins) {
                        plugin.onFlashSettingsChanged();
                    }
                }catch (Exception e){LogHelper.logx(e);}
            }
        });
    }


    /**
     * Same order as onFlashSettingsChanged, but plugins get onSettingsChanged instead.
     */
    @Override
    public void onSettingsChanged(){
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setupCameraSettings();
                    for (IPlugin plugin : mPlugins) {
                        plugin.onSettingsChanged();
                    }
                }catch (Exception e){LogHelper.logx(e);}
            }
        });
    }


    /**
     * Unlike the settings callbacks, this runs synchronously on the caller's thread and is skipped
     * entirely while isAvailable is false.
     */
    @Override
    public void onViewSizeChanged(int displayOrientation, int shortSide){
        if(!isAvailable()) return;

        for(IPlugin plugin : mPlugins){
            plugin.onViewSizeChanged(displayOrientation, shortSide);
        }

    }

    @Override
    public void openCamera(){
        LogHelper.log(TAG, "openCamera " + mCamId);

        // mCamId is read when the task runs, not when openCamera is called, so a setCamId call in
        // between changes which camera is opened.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                openCameraTask(mCamId);
            }
        });
    }
    /**
     * Empty here, so openCamera has no effect unless this is overridden.
     */
    protected void openCameraTask(String id){


    }
    /**
     * A plugin implementing both plugin interfaces is stored only as the preview plugin. A second
     * preview or camera-view plugin replaces the stored one, while the first stays in mPlugins.
     */
    @Override
    public void registerPlugin(IPlugin plugin){
        mPlugins.addUnique(plugin);
        if(plugin instanceof IPreviewPlugin) mPreviewPlugin = (IPreviewPlugin) plugin;
        else if(plugin instanceof ICameraViewPlugin) mCameraViewPlugin = (ICameraViewPlugin) plugin;
    }


    /**
     * Does nothing before setup. Resets the stored zoom to 0, releases the camera, and drops
     * listeners and pending main-thread callbacks. Clearing mIsSetup lets setup run again.
     */
    @Override
    public void release() {
        if (!mIsSetup) return;

        LogHelper.log(TAG, "release");
        App.getSettings().setZoom(0);
        if (mCamera != null)
            mCamera.release();

        mListeners.clear();

        mUiHandler.removeCallbacksAndMessages(null);
        mDeviceOrientationListeners.clear();


        mIsSetup = false;

    }

    @Override
    public void removeListener(Listener listener){
        mListeners.remove(listener);
    }

    @Override
    public void setCamId(String camId) {
        mCamId = camId;
    }


    /**
     * Exceptions from the capability check or from applyZoom are logged, not thrown.
     */
    @Override
    public void setZoom(float zoomRatio){
        if(!isAvailable()) return ;
        try {
            if(!mCamCapabilities.supports(CameraCapabilities.Feature.ZOOM))
                return;

            applyZoom(zoomRatio);
        }catch (Exception e){LogHelper.logx(e);}
    }

    /**
     * Order matters: the weak AppController reference must exist before startBackgroundThread
     * reads it. A second call before release does nothing.
     */
    @Override
    public void setup(AppController appController){
        if(mIsSetup) return;
        updateState(0);
        mAppControllerPtr = new WeakReference<AppController>(appController);

        startBackgroundThread();
        mUiHandler = new Handler(Looper.getMainLooper());
        mIsSetup = true;
    }

    /**
     * Listeners and then plugins hear that the camera opened, then the settings are built, then
     * plugins and then listeners get onPostSetupCamera. An exception at any step is logged and
     * skips every later step.
     */
    protected void setupCamera(){
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    for(Listener listener : mListeners){
                        listener.onCameraOpened(mCamId);
                    }
                    for(IPlugin plugin : mPlugins){
                        plugin.onCameraOpened();
                    }
                    setupCameraSettings();
                    for(IPlugin plugin : mPlugins){
                        plugin.onPostSetupCamera();
                    }
                    for(Listener listener : mListeners){
                        listener.onPostSetupCamera();
                    }

                }catch (Exception e){LogHelper.logx(e);}
            }
        });
    }

    /**
     * Each listener receives the array in preview, picture, record order; with no listeners the
     * flag is still set. Runs on whichever thread calls it.
     */
    @Override
    public void setupCameraSettings(){
        LogHelper.log(TAG, "setupCameraSettings");
        for(Listener listener : mListeners){
            listener.onSetupCameraParams(new CameraSettings[]{mPreviewSettings,  mPictureSettings, mRecordSettings});
        }
        mIsCameraSetup = true;
    }


    protected void updateState(int state) {
        LogHelper.log(TAG, "updateState " + state);
        mState = state;
    }
}
