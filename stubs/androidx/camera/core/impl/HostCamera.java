// Part of the CameraX stand-in, not a CameraX class: one camera of the host device, described by its
// android.hardware.camera2 CameraCharacteristics. It is the Camera, CameraControl and CameraInfo that
// ProcessCameraProvider.bindToLifecycle returns; it records torch, zoom ratio and focus and completes their futures.
package androidx.camera.core.impl;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

public final class HostCamera implements Camera, CameraControl, CameraInfo {
    private final String mCameraId;
    private final CameraCharacteristics mCharacteristics;
    private final ZoomState mZoomState;
    private final MutableLiveData<ZoomState> mZoomStateData;
    private volatile boolean mTorchOn;
    private volatile float mZoomRatio = 1f;
    private volatile FocusMeteringAction mFocusMeteringAction;

    public HostCamera(String cameraId, CameraCharacteristics characteristics) {
        mCameraId = cameraId;
        mCharacteristics = characteristics;
        final float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        mZoomState = new ZoomState() {
            @Override
            public float getMinZoomRatio() {
                return 1f;
            }

            @Override
            public float getMaxZoomRatio() {
                return maxZoom;
            }
        };
        mZoomStateData = new MutableLiveData<>(mZoomState);
    }

    public String getCameraId() {
        return mCameraId;
    }

    public CameraCharacteristics getCharacteristics() {
        return mCharacteristics;
    }

    /** Whether the torch was last turned on (for the host's checks). */
    public boolean isTorchOn() {
        return mTorchOn;
    }

    /** The zoom ratio last set (for the host's checks). */
    public float getZoomRatio() {
        return mZoomRatio;
    }

    /** The running focus/metering action, or null once cancelled (for the host's checks). */
    public FocusMeteringAction getFocusMeteringAction() {
        return mFocusMeteringAction;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public LiveData<ZoomState> getZoomState() {
        return mZoomStateData;
    }

    @Override
    public ListenableFuture<Void> enableTorch(boolean torch) {
        if (!Boolean.TRUE.equals(mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
            return Futures.immediateFailedFuture(new IllegalStateException("No flash unit"));
        }
        mTorchOn = torch;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<Void> setZoomRatio(float ratio) {
        if (ratio < mZoomState.getMinZoomRatio() || ratio > mZoomState.getMaxZoomRatio()) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Requested zoomRatio " + ratio
                    + " is not within valid range [" + mZoomState.getMinZoomRatio() + " , "
                    + mZoomState.getMaxZoomRatio() + "]"));
        }
        // CameraX posts an updated ZoomState to the zoom LiveData after a zoom change, but here
        // getZoomState keeps the one value made in the constructor.
        mZoomRatio = ratio;
        return Futures.immediateFuture(null);
    }

    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        // The action is only stored, and the future succeeds at once with focus reported as
        // successful. CameraX completes it only after the camera's focus scan, and its result may
        // report failure.
        mFocusMeteringAction = action;
        return Futures.immediateFuture(FocusMeteringResult.create(true));
    }

    @Override
    public ListenableFuture<Void> cancelFocusAndMetering() {
        mFocusMeteringAction = null;
        return Futures.immediateFuture(null);
    }
}
