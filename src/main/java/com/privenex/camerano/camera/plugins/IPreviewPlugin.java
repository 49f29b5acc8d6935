/*
 * Contract for the plugin that runs the camera preview and focus. It draws into a camera view
 * plugin, switches between preview, picture and video modes, and notifies Listener and
 * FrameListener subscribers about preview and focus events. Focus, focus-and-capture and
 * focus-lock calls each come with and without x, y coordinates, and preview frames can be
 * requested, paused and resumed.
 */
package com.privenex.camerano.camera.plugins;

import com.privenex.camerano.camera.FocusOverlayManager;

public interface IPreviewPlugin extends IPlugin {

    static enum Mode {
        PREVIEW,
        PICTURE,
        VIDEO;
    }

    /**
     * Preview states start at 1, while the photo and video states start at 0, so these numbers
     * form their own set and must not be compared with those.
     */
    static public int STATE_IDLE = 1;
    static public int STATE_PREVIEW = 2;
    static public int STATE_BUSY = 3;
    static public int STATE_STARTING_PREVIEW = 4;
    static public int STATE_STOPPING_PREVIEW = 5;
    static public int STATE_WAITING_LOCK = 6;
    static public int STATE_FOCUS_LOCKED = 7;
    static public int STATE_WAITING_UNLOCK = 8;
    static public int STATE_READY_FOR_PREVIEW = 9;
    static public int STATE_CLEARING_LOCK = 10;

    /**
     * Error code passed to Listener.onError.
     */
    static public int ERROR_PREVIEW_FAILED = 1;


    public void setCameraViewPlugin(ICameraViewPlugin plugin);

    public void setMode(Mode m);
    public void setAutoStartPreview(boolean autoStartPreview);

    public void addListener(Listener l);
    public void removeListener(Listener l);
    public boolean isPreviewRunning();
    public boolean isReadyForPreview();

    public void updatePreview();
    public void startPreview();
    public void stopPreview();
    public void disconnect();
    public void reconnect();

    public boolean focusAndCapture();
    public boolean focus();

    public boolean focusAndCapture(int x,int y);
    public boolean focus(int x,int y);

    public void cancelFocus();
    public void lockFocus();
    public void unlockFocus();
    public void lockFocus(int x,int y);



    public void applyFocusSettings();
    public void applyFlashSettings();

    public int getPreviewOrientation();

    public void requestPreviewFrame();
    public void pausePreviewFrames();
    public void resumePreviewFrames();
    public void resumePreview();

    public void addFrameListener(FrameListener l);
    public void removeFrameListener(FrameListener l);

    public void initView(FocusOverlayManager.FocusUI focusUI);

    /**
     * Empty default, overridden to hear when preview frames are paused.
     */
    static class FrameListener {
        public void onPreviewFramesPaused(){};
    }

    /**
     * Empty defaults. BaseVideoPlugin's listener runs the preview events, onFocusLocked and
     * captureAfterFocus on its background thread; onError and onFocusError stay empty there.
     */
    static class Listener {
        public void onError(int code){};
        public void onPreStartPreview() {};
        public void onPreviewStarted(){};
        public void onPreviewStopped(){};

        public void onFocusLocked(){};

        public void onFocusError(){};
        public void captureAfterFocus(){};
    }

}
