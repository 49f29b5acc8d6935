// Stand-in for CameraX 1.0 androidx.camera.core.FocusMeteringAction: a focus point and its auto-cancel delay.
package androidx.camera.core;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class FocusMeteringAction {
    private final MeteringPoint mPoint;
    private final long mAutoCancelMillis;

    FocusMeteringAction(MeteringPoint point, long autoCancelMillis) {
        mPoint = point;
        mAutoCancelMillis = autoCancelMillis;
    }

    public List<MeteringPoint> getMeteringPointsAf() {
        return Collections.singletonList(mPoint);
    }

    public long getAutoCancelDurationInMillis() {
        return mAutoCancelMillis;
    }

    public static final class Builder {
        private final MeteringPoint mPoint;
        private long mAutoCancelMillis = 5000;

        public Builder(MeteringPoint point) {
            mPoint = point;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit timeUnit) {
            mAutoCancelMillis = timeUnit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(mPoint, mAutoCancelMillis);
        }
    }
}
