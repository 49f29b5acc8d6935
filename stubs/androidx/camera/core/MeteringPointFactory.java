// Stand-in for CameraX 1.0 androidx.camera.core.MeteringPointFactory: makes MeteringPoints from view coordinates.
package androidx.camera.core;

import android.graphics.PointF;

public abstract class MeteringPointFactory {
    private static final float DEFAULT_POINT_SIZE = 0.15f;

    /** Maps (x, y) of the factory's space to normalised coordinates. */
    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        return createPoint(x, y, DEFAULT_POINT_SIZE);
    }

    public final MeteringPoint createPoint(float x, float y, float size) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y, size);
    }
}
