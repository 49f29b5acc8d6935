package com.privenex.camerano;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import androidx.camera.core.impl.HostCamera;

import com.android.providers.media.MediaProvider;
import com.privenex.camerano.camera.modules.Module;
import com.privenex.camerano.camerax.CameraXWrapper;
import com.privenex.camerano.prefs.PrefHelper;
import com.privenex.camerano.prefs.SettingsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.lang.reflect.Field;

/**
 * The host's part for the device: a back camera "0" and a front camera "1" registered with
 * Robolectric's CameraManager, the MediaStore stand-in registered, and the app's permissions granted.
 */
public final class TestDevice {
    public static final String BACK = "0";
    public static final String FRONT = "1";
    /** The map's own format for JPEG (the builder takes HAL formats; ImageFormat.JPEG is mapped to it). */
    private static final int HAL_PIXEL_FORMAT_BLOB = 0x21;

    private TestDevice() {}

    /**
     * Call from a test's @Before (Robolectric resets the cameras between tests). Each test is a new
     * process for the app: the singletons that keep an earlier test's preferences are dropped.
     */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> helper : new Class<?>[]{ PrefHelper.class, SettingsHelper.class }) {
            try {
                Field instance = helper.getDeclaredField("sInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        CameraManager manager = app.getSystemService(CameraManager.class);
        shadowOf(manager).addCamera(BACK, camera(CameraMetadata.LENS_FACING_BACK, 90, true,
                new int[]{CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO, CameraMetadata.CONTROL_AF_MODE_MACRO,
                        CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO, CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE},
                8f, 1, new Size(4032, 3024), new Size(1920, 1080), new Size(640, 480)));
        shadowOf(manager).addCamera(FRONT, camera(CameraMetadata.LENS_FACING_FRONT, 270, false,
                new int[]{CameraMetadata.CONTROL_AF_MODE_OFF}, 1f, 0, new Size(2592, 1944), new Size(1280, 720), new Size(640, 480)));

        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The rows of a MediaStore table (or one entry), oldest first. */
    public static Cursor query(Uri table, String... columns) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns._ID);
    }

    /** How many photos MediaStore holds. */
    public static int photos() {
        try (Cursor c = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID)) {
            return c.getCount();
        }
    }

    /** The device's camera that the module's controller has bound (the CameraX stand-in's). */
    public static HostCamera camera(Module module) {
        return (HostCamera) ((CameraXWrapper) module.getCameraController().getCameraWrapper()).getRawCamera();
    }

    /** Preview and video sizes are the JPEG sizes up to 1920x1080, plus 1280x720. */
    private static CameraCharacteristics camera(int facing, int orientation, boolean flash, int[] afModes,
                                                float maxZoom, int maxAfRegions, Size... jpegSizes) {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : jpegSizes) {
            map.addOutputSize(HAL_PIXEL_FORMAT_BLOB, size);
            if( size.getWidth() <= 1920 ) map.addOutputSize(size);
        }
        map.addOutputSize(new Size(1280, 720));

        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        s.set(CameraCharacteristics.LENS_FACING, facing);
        s.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, afModes);
        s.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[]{CameraMetadata.CONTROL_AWB_MODE_AUTO,
                CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT, CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT,
                CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT, CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT});
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-12, 12));
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 6));
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, maxZoom);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, maxAfRegions);
        s.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        return c;
    }
}
