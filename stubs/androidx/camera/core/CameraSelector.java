// Stand-in for CameraX 1.0 androidx.camera.core.CameraSelector: picks a camera through its filters (the first
// camera left after all filters is the one bound).
package androidx.camera.core;

import java.util.ArrayList;
import java.util.List;

public final class CameraSelector {
    private final List<CameraFilter> mFilters;

    CameraSelector(List<CameraFilter> filters) {
        mFilters = filters;
    }

    /** The cameras, of those given, that pass every filter, in order. */
    public List<CameraInfo> filter(List<CameraInfo> cameraInfos) {
        List<CameraInfo> result = new ArrayList<>(cameraInfos);
        for (CameraFilter filter : mFilters) {
            result = filter.filter(result);
        }
        return result;
    }

    public static final class Builder {
        private final List<CameraFilter> mFilters = new ArrayList<>();

        public Builder addCameraFilter(CameraFilter filter) {
            mFilters.add(filter);
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(new ArrayList<>(mFilters));
        }
    }
}
