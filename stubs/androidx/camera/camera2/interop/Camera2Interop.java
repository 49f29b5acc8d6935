// Stand-in for CameraX 1.0 androidx.camera.camera2.interop.Camera2Interop: sets Camera2 capture request options
// on a use case builder (recorded in its config).
package androidx.camera.camera2.interop;

import android.hardware.camera2.CaptureRequest;

import androidx.camera.core.ExtendableBuilder;

public final class Camera2Interop {
    private Camera2Interop() {
    }

    public static final class Extender<T> {
        private final ExtendableBuilder<T> mBaseBuilder;

        public Extender(ExtendableBuilder<T> baseBuilder) {
            mBaseBuilder = baseBuilder;
        }

        public <ValueT> Extender<T> setCaptureRequestOption(CaptureRequest.Key<ValueT> key, ValueT value) {
            mBaseBuilder.getMutableConfig().put(key, value);
            return this;
        }
    }
}
