package com.privenex.camerano.camera;

import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.plugins.ICameraViewPlugin;
import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.plugins.IPreviewPlugin;

/**
 * Opens one camera at a time and hands its capabilities and settings to the module and its plugins.
 * Settings are three objects: preview, picture and record.
 */
public interface ICameraController {

    /**
     * Camera events; every callback is a no-op, so a listener overrides only what it needs.
     * setupCamera sends them on the controller's background thread; errors come from any thread.
     */
    class Listener {
        public void onCameraOpened(String camId) {}
        public void onCameraError(int errorCode) {}
        public void onSetupCameraParams(CameraSettings[] settings) {}
        public void onPostSetupCamera() {}
    }

    /**
     * Device orientation in degrees (0, 90, 180 or 270), sent when it changes.
     */
    interface DeviceOrientationListener {
        void onOrientationChanged(int orientation);
    }

    void addDeviceOrientation(DeviceOrientationListener listener);
    void addListener(Listener listener);
    void closeCamera();
    void emitError(int error);
    CameraCapabilities getCamCapabilities();
    String getCamId();
    ICameraWrapper getCamera();
    CameraCapabilities getCameraCapabilities();
    int getCameraCount();
    ICameraViewPlugin getCameraViewPlugin();
    ICameraWrapper getCameraWrapper();
    /** Device orientation in degrees. */
    int getDeviceRotation();
    String getFirstCamId();
    String getNextCamId();
    CameraSettings getPictureSettings();
    IPreviewPlugin getPreviewPlugin();
    CameraSettings getPreviewSettings();
    CameraSettings getRecordSettings();
    /** The preview settings. */
    CameraSettings getSettings();
    int getState();
    /** A Surface.ROTATION_* value for the capture use cases. */
    int getTargetRotation();
    boolean isAvailable();
    boolean isCameraSetup();
    boolean isFrontCamera();
    void onFlashSettingsChanged();
    void onSettingsChanged();
    void onViewSizeChanged(int displayOrientation, int shortSide);
    void openCamera();
    void registerPlugin(IPlugin plugin);
    void release();
    void removeListener(Listener listener);
    void setCamId(String camId);
    /** ratio runs from 0 (no zoom) to 1 (the camera's maximum). */
    void setZoom(float ratio);
    void setup(AppController appController);
    void setupCameraSettings();
}
