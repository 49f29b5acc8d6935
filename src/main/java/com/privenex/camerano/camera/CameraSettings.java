package com.privenex.camerano.camera;

import android.hardware.Camera;
import android.util.Size;

import java.util.List;

/**
 * Settings for one use of the camera (preview, picture or record), filled by the module from
 * the preferences and read by the plugins.
 */
@SuppressWarnings("deprecation")
public class CameraSettings {

    /** The kind of setting that changed. */
    public enum TYPE {
        FLASH
    }

    private boolean mEnablePreviewFrames;
    private boolean mRecordingHint;
    private int mJpegQuality = 100;
    private float mZoomRatio;
    private Size mPhotoSize;
    private Size mPreviewSize;
    private Size mVideoSize;
    private int mExposureCompensationIndex;
    private CameraCapabilities.FlashMode mFlashMode = CameraCapabilities.FlashMode.OFF;
    private CameraCapabilities.FocusMode mFocusMode = CameraCapabilities.FocusMode.UNSET;
    private CameraCapabilities.SceneMode mSceneMode = CameraCapabilities.SceneMode.UNSET;
    private CameraCapabilities.WhiteBalance mWhiteBalance = CameraCapabilities.WhiteBalance.AUTO;
    private boolean mShutterSound = true;
    private int mPhotoFormat;
    private boolean mVideoStabilization;
    private List<Camera.Area> mFocusAreas;
    private List<Camera.Area> mMeteringAreas;

    public void setEnablePreviewFrames(boolean enable) { mEnablePreviewFrames = enable; }
    public boolean getEnablePreviewFrames() { return mEnablePreviewFrames; }
    public void setRecordingHintEnabled(boolean enable) { mRecordingHint = enable; }
    public void setPhotoJpegCompressionQuality(int quality) { mJpegQuality = quality; }

    /** ratio runs from 0 (no zoom) to 1 (the camera's maximum). */
    public void setZoomRatio(float ratio) { mZoomRatio = ratio; }
    public float getCurrentZoomRatio() { return mZoomRatio; }

    public void setPhotoSize(Size size) { mPhotoSize = size; }
    public Size getCurrentPhotoSize() { return mPhotoSize; }
    public void setPreviewSize(Size size) { mPreviewSize = size; }
    public Size getCurrentPreviewSize() { return mPreviewSize; }
    public void setVideoSize(Size size) { mVideoSize = size; }

    /**
     * factor is a fraction of the camera's range, from -1 (min) to 1 (max); it becomes the
     * CONTROL_AE_EXPOSURE_COMPENSATION index. E.g. range -12..12 and factor 0.5 give 6.
     */
    public void setExposureCompensationFactor(float factor, int min, int max, float step) {
        mExposureCompensationIndex = Math.round(factor * (factor >= 0 ? max : -min));
    }
    public int getExposureCompensationIndex() { return mExposureCompensationIndex; }

    public void setFlashMode(CameraCapabilities.FlashMode mode) { mFlashMode = mode; }
    public CameraCapabilities.FlashMode getCurrentFlashMode() { return mFlashMode; }
    public void setFocusMode(CameraCapabilities.FocusMode mode) { mFocusMode = mode; }
    public CameraCapabilities.FocusMode getCurrentFocusMode() { return mFocusMode; }
    public void setSceneMode(CameraCapabilities.SceneMode mode) { mSceneMode = mode; }
    public void setWhiteBalance(CameraCapabilities.WhiteBalance mode) { mWhiteBalance = mode; }
    public CameraCapabilities.WhiteBalance getWhiteBalance() { return mWhiteBalance; }

    public void enableShutterSound(boolean enable) { mShutterSound = enable; }
    public boolean getEnableShutterSound() { return mShutterSound; }
    /** An ImageFormat value. */
    public void setPhotoFormat(int format) { mPhotoFormat = format; }
    public void setVideoStabilization(boolean enable) { mVideoStabilization = enable; }

    /** Areas in camera driver coordinates, -1000..1000 on both axes. */
    public void setFocusAreas(List<Camera.Area> areas) { mFocusAreas = areas; }
    public void setMeteringAreas(List<Camera.Area> areas) { mMeteringAreas = areas; }
}
