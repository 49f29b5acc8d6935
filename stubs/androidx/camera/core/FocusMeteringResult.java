// Stand-in for CameraX 1.0 androidx.camera.core.FocusMeteringResult: whether a focus run succeeded.
package androidx.camera.core;

public final class FocusMeteringResult {
    private final boolean mFocusSuccessful;

    private FocusMeteringResult(boolean focusSuccessful) {
        mFocusSuccessful = focusSuccessful;
    }

    public static FocusMeteringResult create(boolean focusSuccessful) {
        return new FocusMeteringResult(focusSuccessful);
    }

    public boolean isFocusSuccessful() {
        return mFocusSuccessful;
    }
}
