// Stand-in for CameraX 1.0 androidx.camera.core.ImageInfo: metadata of a captured image.
package androidx.camera.core;

public interface ImageInfo {
    /** Clockwise degrees the image must be turned to stand upright for the target rotation. */
    int getRotationDegrees();
}
