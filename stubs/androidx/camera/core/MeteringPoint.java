// Stand-in for CameraX 1.0 androidx.camera.core.MeteringPoint: a focus/metering point, in coordinates normalised
// by its factory.
package androidx.camera.core;

public class MeteringPoint {
    private final float mX;
    private final float mY;
    private final float mSize;

    MeteringPoint(float x, float y, float size) {
        mX = x;
        mY = y;
        mSize = size;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    public float getSize() {
        return mSize;
    }
}
