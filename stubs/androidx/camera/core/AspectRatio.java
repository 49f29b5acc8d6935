// Stand-in for CameraX 1.0 androidx.camera.core.AspectRatio: the aspect ratio constant the app asks for.
package androidx.camera.core;

public final class AspectRatio {
    public static final int RATIO_4_3 = 0;

    private AspectRatio() {
    }
}
