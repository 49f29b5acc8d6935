/*
 * Contract for still-capture plugins, wired to a preview plugin and a camera view, with
 * takePicture offered with and without x, y coordinates. Its STATE_ values run from 0 to 7 and
 * reuse numbers found in IVideoPlugin with other meanings, so the two sets must not be mixed.
 */
package com.privenex.camerano.camera.plugins;

import android.media.Image;

public interface IPhotoPlugin extends IPlugin {
    static int STATE_IDLE = 0;
    static int STATE_READY = 1;
    static int STATE_WAITING_LOCK = 2;
    static int STATE_PICTURE_TAKEN = 3;
    static int STATE_FOCUS_LOCKED = 4;
    static int STATE_WAITING_PRECAPTURE = 5;
    static int STATE_WAITING_NON_PRECAPTURE = 6;
    static int STATE_STARTING_CAPTURE = 7;


    static int ERROR_SHOT_FAILED = 1;

    public void setPreviewPlugin(IPreviewPlugin plugin);
    public void setCameraViewPlugin(ICameraViewPlugin plugin);
    public void addListener(Listener l);
    public void removeListener(Listener l);
    public int getJpegRotation();
    public boolean takePicture();
    public boolean takePicture(int x, int y);

    /**
     * Empty defaults, so subscribers override only what they need; a captured picture arrives
     * either as bytes or as an Image.
     */
    static class Listener {
        public void onError(int code){};
        public void onPictureCaptureSequenceCompleted(){};

        public void onPictureTaken(byte[] data, int width,int height, int jpegRotation) {};
        public void onPictureTaken(Image image, int width,int height, int jpegRotation) {};
    }

}
