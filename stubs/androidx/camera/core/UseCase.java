// Stand-in for CameraX 1.0 androidx.camera.core.UseCase: base of Preview, ImageCapture and VideoCapture; knows the
// camera it is bound to (set by ProcessCameraProvider).
package androidx.camera.core;

import androidx.camera.core.impl.HostCamera;

public abstract class UseCase {
    private volatile HostCamera mCamera;

    /** Called by ProcessCameraProvider when the use case is bound to a camera. */
    public void onAttach(HostCamera camera) {
        mCamera = camera;
    }

    /** Called by ProcessCameraProvider when the use case is unbound. */
    public void onDetach() {
        mCamera = null;
    }

    /** The camera this use case is bound to, or null. */
    public HostCamera getCamera() {
        return mCamera;
    }
}
