// Stand-in for CameraX 1.0 androidx.camera.core.ImageCapture: the still capture use case. It stands in for the
// camera device: a capture delivers one plain generated JPEG frame of a single colour (blue-grey for a back camera,
// amber for a front one), as large as the bound camera's largest JPEG output size, through an ImageProxy whose
// rotation comes from the target rotation and the sensor orientation.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.os.SystemClock;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.impl.HostCamera;
import androidx.camera.core.impl.utils.CameraOrientationUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private static final int BACK_FRAME_COLOR = 0xFF5B7A99;
    private static final int FRONT_FRAME_COLOR = 0xFFB08040;

    /**
     * Kept but never read, so the flash mode changes nothing here, unlike CameraX, where it
     * decides whether the flash fires during capture.
     */
    private final int mFlashMode;
    private volatile int mTargetRotation;

    ImageCapture(int flashMode, int targetRotation) {
        mFlashMode = flashMode;
        mTargetRotation = targetRotation;
    }

    public void setTargetRotation(int rotation) {
        mTargetRotation = rotation;
    }

    /** Captures one frame on the given executor and hands it to the callback there. */
    public void takePicture(Executor executor, final OnImageCapturedCallback callback) {
        final HostCamera camera = getCamera();
        final int targetRotation = mTargetRotation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (camera == null) {
                    // CameraX's ImageCaptureException also carries an error code,
                    // ERROR_INVALID_CAMERA for an unbound use case; this stub's exception has only
                    // a message and a cause.
                    callback.onError(new ImageCaptureException(
                            "Not bound to a valid Camera [" + ImageCapture.this + "]", null));
                    return;
                }
                ImageProxy image;
                try {
                    image = capture(camera, targetRotation);
                } catch (RuntimeException e) {
                    callback.onError(new ImageCaptureException("Capture failed", e));
                    return;
                }
                callback.onCaptureSuccess(image);
            }
        });
    }

    private static ImageProxy capture(HostCamera camera, int targetRotation) {
        CameraCharacteristics characteristics = camera.getCharacteristics();
        Size[] sizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(ImageFormat.JPEG);
        Size size = Collections.max(Arrays.asList(sizes),
                Comparator.comparingLong(s -> (long) s.getWidth() * s.getHeight()));
        boolean back = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK;
        int rotation = CameraOrientationUtil.getRelativeImageRotation(
                CameraOrientationUtil.surfaceRotationToDegrees(targetRotation),
                characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION), back);

        Bitmap frame = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
        frame.eraseColor(back ? BACK_FRAME_COLOR : FRONT_FRAME_COLOR);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        return new JpegImageProxy(new JpegImage(size.getWidth(), size.getHeight(), jpeg.toByteArray()), rotation);
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
            image.close();
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private int mFlashMode = FLASH_MODE_OFF;
        private int mTargetRotation = Surface.ROTATION_0;

        /** The one generated frame is the same in every mode. */
        public Builder setCaptureMode(int captureMode) {
            // CameraX keeps the mode in the use case config; this builder drops the argument.
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            mFlashMode = flashMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            mTargetRotation = rotation;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(mFlashMode, mTargetRotation);
        }
    }

    /** An ImageProxy over one JPEG image. */
    private static final class JpegImageProxy implements ImageProxy {
        private final JpegImage mImage;
        private final int mRotationDegrees;

        JpegImageProxy(JpegImage image, int rotationDegrees) {
            mImage = image;
            mRotationDegrees = rotationDegrees;
        }

        @Override
        public void close() {
            mImage.close();
        }

        @Override
        public int getWidth() {
            return mImage.getWidth();
        }

        @Override
        public int getHeight() {
            return mImage.getHeight();
        }

        @Override
        public ImageInfo getImageInfo() {
            return new ImageInfo() {
                @Override
                public int getRotationDegrees() {
                    return mRotationDegrees;
                }
            };
        }

        @Override
        public Image getImage() {
            return mImage;
        }
    }

    /** A JPEG android.media.Image: one plane whose buffer holds the JPEG bytes. */
    private static final class JpegImage extends Image {
        private final int mWidth;
        private final int mHeight;
        private final long mTimestamp = SystemClock.elapsedRealtimeNanos();
        private final Plane[] mPlanes;

        JpegImage(int width, int height, byte[] jpeg) {
            mWidth = width;
            mHeight = height;
            final ByteBuffer buffer = ByteBuffer.wrap(jpeg);
            mPlanes = new Plane[]{new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return mWidth;
        }

        @Override
        public int getHeight() {
            return mHeight;
        }

        @Override
        public long getTimestamp() {
            return mTimestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return mPlanes;
        }

        @Override
        public void close() {
        }
    }
}
