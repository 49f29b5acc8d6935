// Stand-in for CameraX 1.0 androidx.camera.core.MeteringPoint: a focus/metering point, in coordinates normalised
// by its factory.
package androidx.camera.core;

public class MeteringPoint {
    private final float mX;
    private final float mY;

    MeteringPoint(float x, float y) {
        mX = x;
        mY = y;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
