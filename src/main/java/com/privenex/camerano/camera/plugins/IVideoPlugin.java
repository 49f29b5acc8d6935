/*
 * Contract for recording plugins: wired to a preview plugin and a camera view, it starts, stops
 * and cancels recording and reports the video rotation. BaseVideoPlugin keeps its state as one of
 * these STATE_ values and reports failures through Listener.onError.
 */
package com.privenex.camerano.camera.plugins;

import android.net.Uri;
import android.util.Size;

public interface IVideoPlugin extends IPlugin {

    static int STATE_IDLE = 0;
    static int STATE_READY = 1;
    static int STATE_RECORDING = 2;
    static int STATE_PRE_RECORDING = 3;
    static int STATE_STOPPING_RECORDING = 4;
    static int STATE_WAITING_LOCK = 5;
    static int STATE_FOCUS_LOCKED = 6;

    static int ERROR_VIDEO_RECORD_FAILED = 1;

    public void setPreviewPlugin(IPreviewPlugin plugin);
    public void setCameraViewPlugin(ICameraViewPlugin plugin);
    public void addListener(Listener l);
    public void removeListener(Listener l);


    public boolean startRecording();
    public void stopRecording();
    public boolean isRecording();
    public void cancelRecording();
    public int getVideoRotation();

    /**
     * Empty defaults; onRecordStopped carries the file URI, the video size and durationMS.
     */
    static class Listener {
        public void onError(int code){};
        public void onRecordStarted(){};
        public void onRecordStopped(Uri videoUri, Size videoSize, long durationMS){};

    }

}
