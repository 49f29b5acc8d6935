// Stand-in for CameraX 1.0 androidx.camera.core.CameraFilter: narrows the cameras a CameraSelector may pick.
package androidx.camera.core;

import java.util.List;

public interface CameraFilter {
    List<CameraInfo> filter(List<CameraInfo> cameraInfos);
}
