// Stand-in for CameraX 1.0 androidx.camera.core.Preview: the preview use case. It records the capture request
// options set through Camera2Interop; no frames are produced, so the surface provider and aspect ratio have no
// effect here.
package androidx.camera.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Preview extends UseCase {
    private final Map<Object, Object> mCaptureRequestOptions;

    Preview(Map<Object, Object> captureRequestOptions) {
        mCaptureRequestOptions = captureRequestOptions;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    /** Where the preview would draw its frames (a PreviewView's). */
    public interface SurfaceProvider {
    }

    public static final class Builder implements ExtendableBuilder<Preview> {
        private final Map<Object, Object> mOptions = new LinkedHashMap<>();

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        @Override
        public Map<Object, Object> getMutableConfig() {
            return mOptions;
        }

        public Preview build() {
            return new Preview(new LinkedHashMap<>(mOptions));
        }
    }
}
