// Stand-in for CameraX 1.0 androidx.camera.core.MeteringPointFactory: makes MeteringPoints from view coordinates.
// The stand-in camera meters at the point alone, so a point's size has no effect here.
package androidx.camera.core;

import android.graphics.PointF;

public abstract class MeteringPointFactory {
    /** Maps (x, y) of the factory's space to normalised coordinates. */
    protected abstract PointF convertPoint(float x, float y);

    public final MeteringPoint createPoint(float x, float y) {
        PointF point = convertPoint(x, y);
        return new MeteringPoint(point.x, point.y);
    }

    public final MeteringPoint createPoint(float x, float y, float size) {
        return createPoint(x, y);
    }
}
