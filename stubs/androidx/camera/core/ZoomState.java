// Stand-in for CameraX 1.0 androidx.camera.core.ZoomState: a camera's zoom range.
package androidx.camera.core;

public interface ZoomState {
    float getMinZoomRatio();

    float getMaxZoomRatio();
}
