package com.privenex.camerano.camera;

/**
 * One camera backend (CameraX here).
 */
public interface ICameraWrapper {

    /**
     * Camera events of a backend opened through open(String, CameraWrapperListener).
     */
    interface CameraWrapperListener {
    }

    void open(String id);
    void open(String id, CameraWrapperListener listener);
    void close();
    void release();
    boolean isOpen();
    void toggleTorch(boolean on);
}
