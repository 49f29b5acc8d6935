// Stand-in for CameraX 1.0 androidx.camera.core.FocusMeteringAction: a focus point. The stand-in camera focuses at
// once and keeps the point until it is cancelled, so the auto-cancel delay has no effect here.
package androidx.camera.core;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {
    private final MeteringPoint mPoint;

    FocusMeteringAction(MeteringPoint point) {
        mPoint = point;
    }

    public List<MeteringPoint> getMeteringPointsAf() {
        return Collections.singletonList(mPoint);
    }

    public static final class Builder {
        private final MeteringPoint mPoint;

        public Builder(MeteringPoint point) {
            mPoint = point;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(mPoint);
        }
    }
}
