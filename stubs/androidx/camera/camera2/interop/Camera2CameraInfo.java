// Stand-in for CameraX 1.0 androidx.camera.camera2.interop.Camera2CameraInfo: the Camera2 id behind a CameraInfo,
// so a CameraFilter can pick a camera by id.
package androidx.camera.camera2.interop;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.HostCamera;

public final class Camera2CameraInfo {
    private final HostCamera mCamera;

    private Camera2CameraInfo(HostCamera camera) {
        mCamera = camera;
    }

    public static Camera2CameraInfo from(CameraInfo cameraInfo) {
        return new Camera2CameraInfo((HostCamera) cameraInfo);
    }

    public String getCameraId() {
        return mCamera.getCameraId();
    }
}
