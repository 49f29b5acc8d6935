// Stand-in for CameraX 1.0 androidx.camera.core.CameraInfo: what a camera tells about itself.
package androidx.camera.core;

import androidx.lifecycle.LiveData;

public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
