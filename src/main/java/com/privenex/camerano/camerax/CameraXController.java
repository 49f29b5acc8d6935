package com.privenex.camerano.camerax;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.privenex.camerano.AppController;
import com.privenex.camerano.camera.BaseCameraController;
import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraSettings;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Camera controller on CameraX: opens the camera through CameraXWrapper, answers which cameras
 * there are, and follows the device orientation (the activity itself stays in portrait).
 */
public class CameraXController extends BaseCameraController {
    private static final String TAG = CameraXController.class.getSimpleName();

    private OrientationEventListener mOrientationListener;
    /** Device orientation in degrees, rounded to 0, 90, 180 or 270. */
    private volatile int mDeviceRotation;

    /** Kept in a field: the wrapper holds it only weakly. */
    private final CameraXWrapper.CameraXListener mCameraXListener = new CameraXWrapper.CameraXListener() {
        @Override
        public void onCameraXOpened() {
            setupCamera();
        }

        @Override
        public void onCameraXError() {
            emitError(1);
        }
    };

    public CameraXController(Context context) {
        super(context);
    }

    @Override
    public void setup(AppController appController) {
        if( mIsSetup ) return;
        super.setup(appController);
        mCamera = new CameraXWrapper(appController);

        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                if( orientation == ORIENTATION_UNKNOWN ) return;
                int rotation = (orientation + 45) / 90 % 4 * 90;
                if( rotation == mDeviceRotation ) return;

                mDeviceRotation = rotation;
                for (DeviceOrientationListener listener : mDeviceOrientationListeners) {
                    listener.onOrientationChanged(rotation);
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Reads the camera's capabilities, starts with fresh settings and opens the camera; the
     * wrapper's callback then sets the camera up.
     */
    @Override
    protected void openCameraTask(String id) {
        LogHelper.log(TAG, "openCameraTask " + id);
        try {
            mCamCapabilities = CamXUtil.getCameraCapabilities(id);
            mPreviewSettings = new CameraSettings();
            mPictureSettings = new CameraSettings();
            mRecordSettings = new CameraSettings();
            ((CameraXWrapper) mCamera).open(id, mCameraXListener);
        } catch (Exception e) {
            LogHelper.logx(e);
            emitError(1);
        }
    }

    /**
     * The zoom reaches a running camera at once; a camera still starting takes it from the
     * settings when it binds.
     */
    @Override
    protected void applyZoom(float level) {
        super.applyZoom(level);
        CameraXWrapper camera = (CameraXWrapper) mCamera;
        if( camera.mCameraStarted ) camera.updateZoom(level);
    }

    @Override
    public int getCameraCount() {
        return CamUtil.getCameraCount();
    }

    @Override
    public String getFirstCamId() {
        return CamUtil.getFirstCameraId();
    }

    @Override
    public String getNextCamId() {
        return CamUtil.getNextCameraId(mCamId);
    }

    @Override
    public boolean isFrontCamera() {
        return mCamCapabilities != null && mCamCapabilities.isFacingFront();
    }

    @Override
    public int getDeviceRotation() {
        return mDeviceRotation;
    }

    /**
     * The Surface rotation that keeps pictures upright for the current device orientation.
     */
    @Override
    public int getTargetRotation() {
        switch (mDeviceRotation) {
            case 90: return Surface.ROTATION_270;
            case 180: return Surface.ROTATION_180;
            case 270: return Surface.ROTATION_90;
            default: return Surface.ROTATION_0;
        }
    }

    @Override
    public void release() {
        if( mOrientationListener != null ) mOrientationListener.disable();
        super.release();
    }
}
