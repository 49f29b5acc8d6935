/*
 * Keeps the shared state of a camera preview plugin: the current preview state, the listener
 * lists, the focus overlay manager and a handler on the app's background thread. The expected
 * order is setup, then start (which creates the background handler), then onCameraOpened and
 * onPostSetupCamera, which build the focus manager and may start the preview. stop resets the
 * state and drops listeners and pending background work. The focus overlay listener moves most
 * focus work onto the background handler and calls the lockFocus, unlockFocus and
 * applyFocusSettings hooks there. Preview callbacks are passed on to registered listeners.
 */
package com.privenex.camerano.camera.plugins;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.FocusOverlayManager;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.camerano.camera.modules.IModule;
import com.privenex.camerano.media.SoundClips;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Base preview plugin. It tracks an integer state: STATE_IDLE after start or stop,
 * STATE_READY_FOR_PREVIEW once the camera is set up, STATE_STARTING_PREVIEW when a preview is
 * requested, STATE_STOPPING_PREVIEW when it is stopped, and STATE_FOCUS_LOCKED when focus is locked. Subclasses
 * drive the real preview through the empty hooks below.
 */
public class BasePreviewPlugin implements IPreviewPlugin {
    public static String TAG = "BasePreviewPlugin";

    protected AppController mAppController;
    protected ICameraController mCameraController;
    protected IModule mModule;

    protected Context mContext;


    protected Handler mUiHandler;

    /**
     * addUnique keeps each listener at most once; both lists are emptied by stop, so listeners
     * must be added again after a restart.
     */
    protected WeakArrayList<IPreviewPlugin.Listener> mListeners;
    protected WeakArrayList<IPreviewPlugin.FrameListener> mFrameListeners;

    /**
     * Holds one of the IPreviewPlugin STATE_* values and is changed only through updateState;
     * nothing in this class sets STATE_PREVIEW, so isReady, the focus methods and the settings
     * refreshes stay inactive until updateState(STATE_PREVIEW) is called by derived code.
     */
    protected int mState;

    /**
     * Null until start runs; setupFocus and every focus overlay callback that posts work
     * dereference it, so start must come before onPostSetupCamera.
     */
    protected Handler mBackgroundHandler;
    /**
     * setup resets this to true, so setAutoStartPreview only lasts if it is called after setup;
     * when true, onPostSetupCamera calls startPreview right away.
     */
    protected boolean mAutoStartPreview;
    protected Mode mMode;

    protected int mPreviewOrientation;
    protected Size mCurrentPictureSize;
    protected ICameraViewPlugin mCameraViewPlugin;
    protected FocusOverlayManager mFocusManager;
    protected FocusOverlayManager.FocusUI mFocusUI;

    /**
     * Nothing in this class assigns it, yet onSettingsChanged calls equals on it, so it must be
     * non-null by then.
     */
    protected Size mCurrentPreviewSize;

    protected boolean mIsFront;
    protected Boolean mPreviewFrameRequested = false;
    /**
     * True between pausePreviewFrames and resumePreviewFrames and reset to false whenever a camera
     * opens.
     */
    protected boolean mPauseFrames;

    public BasePreviewPlugin() {
        // Bound to the looper of the thread that constructs the plugin, so construction has to
        // happen on a thread that has a looper, such as the UI thread.
        mUiHandler = new Handler(Looper.myLooper());
        mListeners = new WeakArrayList<>();
        mFrameListeners = new WeakArrayList<>();

        mContext = App.getContext();
    }

    /**
     * Must run before start, because startBackgroundThread reads mAppController to reach the
     * background thread.
     */
    public void setup(AppController controller, IModule module) {
        mAppController = controller;
        mCameraController = mAppController.getCameraController();
        mModule = module;
        mAutoStartPreview = true;
    }

    public void start() {
        updateState(STATE_IDLE);
        startBackgroundThread();

    }

    /**
     * Listeners are cleared before the background queue is emptied, so no later callback reaches
     * the old listeners; the handler itself is kept and is replaced on the next start.
     */
    public void stop() {
        updateState(STATE_IDLE);
        mListeners.clear();
        mFrameListeners.clear();
        if(mFocusManager != null)
            mFocusManager.clearUi();

        stopBackgroundThread();
    }

    public void addListener(IPreviewPlugin.Listener li) {
        mListeners.addUnique(li);
    }

    public void removeListener(IPreviewPlugin.Listener li) {
        mListeners.remove(li);
    }

    public void addFrameListener(IPreviewPlugin.FrameListener li) {
        mFrameListeners.addUnique(li);
    }

    public void removeFrameListener(IPreviewPlugin.FrameListener li) {
        mFrameListeners.remove(li);
    }

    public void setAutoStartPreview(boolean value) {
        mAutoStartPreview = value;
    }

    public void setMode(IPreviewPlugin.Mode mode) {
        mMode = mode;
    }

    public void setCameraViewPlugin(ICameraViewPlugin plugin) {
        mCameraViewPlugin = plugin;
    }

    public void initView(FocusOverlayManager.FocusUI focusUI) {
        mFocusUI = focusUI;
    }

    /**
     * Builds a new focus manager whose messages run on the background looper, then sets its
     * preview rectangle from the camera view's layout bounds; for example, a 1080x1440 view at
     * left 0 and top 100 gives Rect(0, 100, 1080, 1540). Any failure, including a missing
     * background handler, is rethrown unchecked.
     */
    protected void setupFocus() {
        try {
            List<CameraCapabilities.FocusMode> list = new ArrayList<>();
            list.add(CameraCapabilities.FocusMode.CONTINUOUS_PICTURE);
            list.add(CameraCapabilities.FocusMode.AUTO);
            list.add(CameraCapabilities.FocusMode.FIXED);
            list.add(CameraCapabilities.FocusMode.MACRO);


            // Each call replaces the previous manager, so callers should treat the old reference
            // as dead after onSettingsChanged or onPostSetupCamera.
            mFocusManager = new FocusOverlayManager(list,
                    mCameraController.getCamCapabilities(),
                    mFocusOverlayListener, false,
                    mBackgroundHandler.getLooper(), mFocusUI);

            mFocusManager.clearUi();
            mFocusManager.removeMessages();


            View view = mModule.getViewPort().getCameraViewPort().getCameraView();
            Size finalPreviewSize =  new Size(view.getWidth(), view.getHeight());
            mFocusManager.setPreviewRect(new Rect(view.getLeft(), view.getTop(), view.getLeft() + finalPreviewSize.getWidth(), view.getTop() + finalPreviewSize.getHeight()));

            mFocusManager.updateFocusUI();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }
    protected void setupPreviewTarget(){};

    public void updatePreview() {};

    protected void updateState(int state) {
        LogHelper.log(TAG, "updateState " + state);
        mState = state;
    }
    protected boolean checkState(int state) {
        return mState == state;
    }

    /**
     * Listeners are called on whichever thread calls this method, with no hop to the background
     * handler.
     */
    protected void emitError(int type) {
        for (IPreviewPlugin.Listener li : mListeners) {
            li.onError(type);
        }
    }


    // Running while previewing, waiting for the preview or holding a focus lock
    public boolean isPreviewRunning() {
        // The starting value is overwritten on both branches, so only the three listed states
        // return true.
        boolean ret = true;
        if (checkState(STATE_PREVIEW)
                || checkState(STATE_STARTING_PREVIEW)
                ||  checkState(STATE_FOCUS_LOCKED)
                )   {
            ret = true;
        }
        else
            ret =  false;

        return ret;
    }

    public boolean isReady() {
        return checkState(STATE_PREVIEW);
    }

    public boolean isReadyForPreview() {
        return checkState(STATE_READY_FOR_PREVIEW);
    }

    //------------------------------------------------------------------------

    public void requestPreviewFrame() {
    }




    /**
     * FocusOverlayManager calls into these methods. Most of them post to the background handler
     * and check camera availability when the runnable runs, not when it is posted, because the
     * camera can close in between.
     */
    protected FocusOverlayManager.Listener mFocusOverlayListener = new FocusOverlayManager.Listener() {
        @Override
        public void autoFocus() {
            LogHelper.log("mFocusOverlayListener", "autoFocus");
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;
                    lockFocus();
                }
            });
        }

        @Override
        public void autoFocus(final int x, final int y) {
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;

                    lockFocus(x, y);
                }
            });
        }

        @Override
        public void cancelAutoFocus() {
            LogHelper.log("mFocusOverlayListener", "cancelAutoFocus");
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only this runnable guards against a null controller or camera controller
                    // before asking whether the camera is available.
                    AppController controller = mAppController;
                    if(controller == null || controller.getCameraController() == null)
                        return;

                    if(!mAppController.getCameraController().isAvailable())
                        return;

                    unlockFocus();
                }
            });
        }

        @Override
        public boolean capture() {
            LogHelper.log("mFocusOverlayListener", "capture");
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mAppController.getCameraController().isAvailable())
                        return;

                    for (IPreviewPlugin.Listener li : mListeners) {
                        li.captureAfterFocus();
                    }
                }
            });

            // True only means the capture request was queued; captureAfterFocus reaches listeners
            // later on the background thread, and not at all if the camera is gone by then.
            return true;
        }

        @Override
        public void setFocusParameters() {
            LogHelper.log(TAG, "setFocusParameters ");
            LogHelper.log(TAG, "mFocusManager.getFocusAreas()  " + mFocusManager.getFocusAreas());
            LogHelper.log(TAG, "mFocusManager.getMeteringAreas()  " + mFocusManager.getMeteringAreas());

            // The same areas go into the preview, picture and record settings so all three stay in
            // step, and only for capabilities the camera reports. The writes happen on the
            // caller's thread, while applying them is deferred to the background thread.
            if(mCameraController.getCamCapabilities().supportsFocusAreas()) {
                mCameraController.getPreviewSettings().setFocusAreas(mFocusManager.getFocusAreas());
                mCameraController.getPictureSettings().setFocusAreas(mFocusManager.getFocusAreas());
                mCameraController.getRecordSettings().setFocusAreas(mFocusManager.getFocusAreas());
            }

            if(mCameraController.getCamCapabilities().supportsMeteringAreas()) {
                mCameraController.getPreviewSettings().setMeteringAreas(mFocusManager.getMeteringAreas());
                mCameraController.getPictureSettings().setMeteringAreas(mFocusManager.getMeteringAreas());
                mCameraController.getRecordSettings().setMeteringAreas(mFocusManager.getMeteringAreas());
            }

            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyFocusSettings();
                }
            });

        }

        // STATE_FOCUS_LOCKED is set on the calling thread before listeners are told on the background thread.
        // When the shutter sound is on and the camera is unavailable, this returns early and the
        // state is left unchanged.
        @Override
        public void onFocusLocked() {
            LogHelper.log("mFocusOverlayListener", "onFocusLocked");

            // The availability check sits inside this branch, so with the shutter sound off the
            // state becomes STATE_FOCUS_LOCKED even if the camera is unavailable.
            if(mCameraController.getPreviewSettings().getEnableShutterSound()) {
                if(!mCameraController.isAvailable())
                    return;

                // Focus confirmation sound
                mAppController.getSoundManager().play(SoundClips.FOCUS_COMPLETE);
            }

            updateState(STATE_FOCUS_LOCKED);

            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!mCameraController.isAvailable())
                        return;

                    for (IPreviewPlugin.Listener li : mListeners) {
                        li.onFocusLocked();
                    }
                }
            });

        }

        @Override
        public void onFocusError() {
            // Unlike onFocusLocked, errors are sent synchronously on the caller's thread.
            for (IPreviewPlugin.Listener li : mListeners) {
                li.onFocusError();
            }
        }

        @Override
        public void startFaceDetection() {

        }

        @Override
        public void stopFaceDetection() {

        }
    };


    protected void startBackgroundThread(){
        // A new handler is created on every start, on the looper of the app's shared background
        // thread.
        mBackgroundHandler = new Handler(mAppController.getBackgroundThread().getLooper());
    }

    protected void stopBackgroundThread(){
        if(mBackgroundHandler == null)
            return;

        // Passing null removes every pending runnable and message posted through this handler
        // only; other handlers on the same looper keep their work.
        mBackgroundHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public int getPreviewOrientation() {
        return mPreviewOrientation;
    }


    /**
     * mCurrentPreviewSize must be set before this is called. The focus manager is rebuilt only
     * when the preview size differs, and the preview is refreshed only while in STATE_PREVIEW.
     */
    public void onSettingsChanged() {
        LogHelper.log(TAG, "onSettingsChanged mState " + mState);

        // For example, if the current preview size is 1920x1080 and the controller now reports
        // 1280x720, the focus manager is rebuilt so that its rectangle and areas match the new
        // preview.
        if(!mCurrentPreviewSize.equals(mCameraController.getSettings().getCurrentPreviewSize()))
            setupFocus();

        if (checkState(STATE_PREVIEW)) {
            LogHelper.log(TAG, "onSettingsChanged STATE_PREVIEW");
            updatePreview();
        }
    }


    @Override
    public void pausePreviewFrames() {
        LogHelper.log(TAG, "pausePreviewFrames");
        // The flag is set before updatePreview so that the refreshed preview already sees it, and
        // frame listeners are told even when no preview is running.
        mPauseFrames = true;

        LogHelper.log(TAG, "state " + mState);
        if(mState == STATE_PREVIEW)
        updatePreview();

        for (IPreviewPlugin.FrameListener li : mFrameListeners) {
            li.onPreviewFramesPaused();
        }
    }

    @Override
    public void resumePreviewFrames() {
        // Resuming does not notify frame listeners, unlike pausing.
        mPauseFrames = false;
        if(mState == STATE_PREVIEW)
            updatePreview();
    }

    public void onFlashSettingsChanged() {
        // Flash changes made outside STATE_PREVIEW are not applied here.
        if (checkState(STATE_PREVIEW)) {
            applyFlashSettings();
        }
    }


    //UI callbacks

    public void onViewInitialized() {

    }

    /**
     * The focus rectangle follows the view's position in its parent and its new size, not the w and
     * h arguments.
     */
    public void onViewSizeChanged(int w, int h) {
        // The width and height arguments are ignored; the rectangle is rebuilt from the camera
        // view's current bounds, as in setupFocus.
        if(!mCameraController.isAvailable())
            return;

        if(mFocusManager!=null) {

            View view = mModule.getViewPort().getCameraViewPort().getCameraView();
            Size previewSize =  new Size(view.getWidth(), view.getHeight());
            mFocusManager.setPreviewRect(new Rect(view.getLeft(), view.getTop(), view.getLeft() + previewSize.getWidth(), view.getTop() + previewSize.getHeight()));
        }
    }

    protected ICameraController.Listener mCameraControllerListener = new ICameraController.Listener() {
    };

    //-----------------------------------------------------------

    public void onPostSetupCamera() {
        LogHelper.log(TAG, "onPostSetupCamera mAutoStartPreview " + mAutoStartPreview);

        // Stored for getPreviewOrientation before the preview target and focus are set up.
        mPreviewOrientation = CamUtil.getPreviewOrientation(mCameraController.getCamCapabilities());

        setupPreviewTarget();
        // setupFocus needs mBackgroundHandler, so this throws unless start has already run.
        setupFocus();

        // The state becomes STATE_READY_FOR_PREVIEW first, so an immediate startPreview moves it
        // on to STATE_STARTING_PREVIEW.
        updateState(STATE_READY_FOR_PREVIEW);

        if(mAutoStartPreview)
            startPreview();
    }

    public void startPreview() {

        // mFocusManager is created in onPostSetupCamera, so calling this earlier throws.
        mFocusManager.clearUi();
        updateState(STATE_STARTING_PREVIEW);

    }

    public void stopPreview() {

        mFocusManager.clearUi();
        updateState(STATE_STOPPING_PREVIEW);

    }

    public void resumePreview() {

    }

    public void onStarted() {

    }


    /**
     * Allowed only while previewing (STATE_PREVIEW) or with focus locked (STATE_FOCUS_LOCKED).
     */
    public boolean focus() {
        // Makes the same call as focusAndCapture(), with the current focus mode from the preview
        // settings, and returns false when the camera is unavailable or not previewing.
        if(!mCameraController.isAvailable())
            return false;

        if(!checkState(STATE_PREVIEW) && !checkState(STATE_FOCUS_LOCKED)) {
            LogHelper.log(TAG, "not ready");
            return false;
        }

        return mFocusManager.focusAndCapture(mCameraController.getPreviewSettings().getCurrentFocusMode());

    }

    public boolean focus(int x, int y) {
        LogHelper.log(TAG, "focus " + x + " : " + y);
        if(!mCameraController.isAvailable())
            return false;

        if(!checkState(STATE_PREVIEW) && !checkState(STATE_FOCUS_LOCKED)) {
            LogHelper.log(TAG, "not ready");
            return false;
        }

        // A tap is refused while a focus run is in progress or focus is locked; in both cases
        // false is returned and the manager is not touched.
        if(mFocusManager.isFocusing()) {
           return false;
        }

        // Focus is already locked
        if(checkState(STATE_FOCUS_LOCKED)) {
           return  false;
        }

        return mFocusManager.onSingleTapUp(x, y);
    }

    public boolean focusAndCapture() {
        LogHelper.log(TAG, "focusAndCapture");
        if(!mCameraController.isAvailable())
            return false;

        if(!checkState(STATE_PREVIEW) && !checkState(STATE_FOCUS_LOCKED)) {
            LogHelper.log(TAG, "not ready " + mState);
            return false;
        }

        return mFocusManager.focusAndCapture(mCameraController.getPreviewSettings().getCurrentFocusMode());
    }

    public boolean focusAndCapture(int x, int y) {
        LogHelper.log(TAG, "focusAndCapture");
        if(!mCameraController.isAvailable())
            return false;

        // Unlike focus(x, y), this goes ahead while focus is locked and only refuses while the
        // manager is still focusing.
        if(!checkState(STATE_PREVIEW) && !checkState(STATE_FOCUS_LOCKED)) {
            LogHelper.log(TAG, "not ready " + mState);
            return false;
        }

        if(mFocusManager.isFocusing()) {
            return false;
        }

        return mFocusManager.focusAndCapture(mCameraController.getPreviewSettings().getCurrentFocusMode(), x, y);
    }

    public void cancelFocus() {
    }

    public void applyFocusSettings() {
    }

    public void applyFlashSettings() {
    }


    @Override
    public void onCloseCamera() {
        // Tells the existing focus manager that the camera was released; before setupFocus has run
        // there is nothing to notify.
        if(mFocusManager!=null)
        mFocusManager.onCameraReleased();
    }

    @Override
    public void onCameraOpened() {
        // Each newly opened camera starts with frames not paused and with the facing read from its
        // capabilities.
        mIsFront = mCameraController.getCameraCapabilities().isFacingFront();
        mPreviewFrameRequested = true;
        mPauseFrames = false;
    }

    /**
     * Restarts the preview, leaving the state at STATE_STARTING_PREVIEW.
     */
    @Override
    public void rollback() {
        // Both calls clear the focus UI; the state passes through STATE_STOPPING_PREVIEW.
        stopPreview();
        startPreview();
    }


    /**
     * Called by the focus overlay listener on the background thread once the camera is confirmed
     * available.
     */
    public void lockFocus() {
    }
    public void lockFocus(int x, int y) {
    }
    public void unlockFocus() {
    }

    @Override
    public void reconnect() {

    }

    @Override
    public void disconnect() {

    }
}
