// Stand-in for CameraX 1.0 androidx.camera.core.impl.utils.CameraOrientationUtil: rotation arithmetic.
package androidx.camera.core.impl.utils;

import android.view.Surface;

public final class CameraOrientationUtil {
    private CameraOrientationUtil() {
    }

    /** Degrees of a Surface.ROTATION_* value. */
    public static int surfaceRotationToDegrees(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                throw new IllegalArgumentException("Unsupported surface rotation: " + rotation);
        }
    }

    /**
     * Clockwise degrees from the source (sensor) orientation to the destination (display) rotation; a camera
     * facing away from the screen (back) turns the other way than one facing the user.
     */
    public static int getRelativeImageRotation(int destRotationDegrees, int sourceRotationDegrees,
                                               boolean isOppositeFacing) {
        if (isOppositeFacing) {
            return (sourceRotationDegrees - destRotationDegrees + 360) % 360;
        }
        return (sourceRotationDegrees + destRotationDegrees) % 360;
    }
}
