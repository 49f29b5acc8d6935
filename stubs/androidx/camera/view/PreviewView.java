// Stand-in for CameraX 1.0 androidx.camera.view.PreviewView: a plain black view where the preview would show; its
// metering points are its own coordinates normalised by its size.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.widget.FrameLayout;

import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

public final class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider mSurfaceProvider = new Preview.SurfaceProvider() {
    };
    private final MeteringPointFactory mMeteringPointFactory = new MeteringPointFactory() {
        @Override
        protected PointF convertPoint(float x, float y) {
            return new PointF(getWidth() > 0 ? x / getWidth() : 0f, getHeight() > 0 ? y / getHeight() : 0f);
        }
    };

    public PreviewView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return mSurfaceProvider;
    }

    public MeteringPointFactory getMeteringPointFactory() {
        return mMeteringPointFactory;
    }
}
