// Stand-in for CameraX 1.0 androidx.camera.core.Camera: a bound camera (see impl.HostCamera).
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
