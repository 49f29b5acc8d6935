// Stand-in for CameraX 1.0 androidx.camera.core.ImageProxy: a captured image handed to the app.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    @Override
    void close();

    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    Image getImage();
}
