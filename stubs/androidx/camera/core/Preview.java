// Stand-in for CameraX 1.0 androidx.camera.core.Preview: the preview use case. It records its surface provider,
// aspect ratio and the capture request options set through Camera2Interop; no frames are produced.
package androidx.camera.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Preview extends UseCase {
    private final int mTargetAspectRatio;
    private final Map<Object, Object> mCaptureRequestOptions;
    private SurfaceProvider mSurfaceProvider;

    Preview(int targetAspectRatio, Map<Object, Object> captureRequestOptions) {
        mTargetAspectRatio = targetAspectRatio;
        mCaptureRequestOptions = captureRequestOptions;
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        mSurfaceProvider = surfaceProvider;
    }

    /** Where the preview would draw its frames (a PreviewView's). */
    public interface SurfaceProvider {
    }

    public static final class Builder implements ExtendableBuilder<Preview> {
        private final Map<Object, Object> mOptions = new LinkedHashMap<>();
        private int mTargetAspectRatio = AspectRatio.RATIO_4_3;

        public Builder setTargetAspectRatio(int aspectRatio) {
            mTargetAspectRatio = aspectRatio;
            return this;
        }

        @Override
        public Map<Object, Object> getMutableConfig() {
            return mOptions;
        }

        @Override
        public Preview build() {
            return new Preview(mTargetAspectRatio, new LinkedHashMap<>(mOptions));
        }
    }
}
