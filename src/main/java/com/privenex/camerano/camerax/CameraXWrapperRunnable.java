/*
 * When run, passes the CameraXWrapper given at construction to
 * CameraXWrapper.fetchCameraProviderFor, so that call can be queued anywhere a Runnable is
 * accepted.
 */
package com.privenex.camerano.camerax;

public final class CameraXWrapperRunnable implements Runnable {
    public final CameraXWrapper wrapper;

    public CameraXWrapperRunnable(CameraXWrapper cameraXWrapper) {
        this.wrapper = cameraXWrapper;
    }

    @Override
    public final void run() {
        CameraXWrapper.fetchCameraProviderFor(this.wrapper);
    }
}
