package com.privenex.camerano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.privenex.camerano.TestDevice;
import com.privenex.camerano.camera.CameraCapabilities.FlashMode;
import com.privenex.camerano.camera.CameraCapabilities.FocusMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class CameraCapabilitiesTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    private static CameraCapabilities read(String id) throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        return new CameraCapabilities(id, manager.getCameraCharacteristics(id));
    }

    @Test
    public void sizesComeFromTheStreamConfigurationMap() throws Exception {
        CameraCapabilities back = read(TestDevice.BACK);
        assertEquals(new HashSet<>(Arrays.asList(new Size(4032, 3024), new Size(1920, 1080), new Size(640, 480))),
                new HashSet<>(back.getSupportedPhotoSizes()));
        assertEquals(new HashSet<>(Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480))),
                new HashSet<>(back.getSupportedPreviewSizes()));
        assertEquals(new HashSet<>(back.getSupportedPreviewSizes()), new HashSet<>(back.getSupportedVideoSizes()));
        assertTrue(back.getSupportedPhotoFormats().contains(ImageFormat.JPEG));
        assertEquals(new Size(1920, 1080), VideoUtil.getDefaultVideoSize(back));
    }

    @Test
    public void backCameraHasFlashFocusExposureAndZoom() throws Exception {
        CameraCapabilities back = read(TestDevice.BACK);
        assertFalse(back.isFacingFront());
        assertEquals(90, back.getOrientation());
        assertTrue(back.supportsFlash());
        assertEquals(EnumSet.of(FlashMode.OFF, FlashMode.ON, FlashMode.TORCH), EnumSet.copyOf(back.getSupportedFlashModes()));
        assertEquals(EnumSet.of(FocusMode.FIXED, FocusMode.AUTO, FocusMode.MACRO, FocusMode.CONTINUOUS_VIDEO, FocusMode.CONTINUOUS_PICTURE),
                EnumSet.copyOf(back.getSupportedFocusModes()));
        assertTrue(back.supportsFocus() && back.supportsFocusAreas() && back.supportsMeteringAreas());
        assertTrue(back.supportsExposureCompensation());
        assertEquals(-12, back.getMinExposureCompensation());
        assertEquals(12, back.getMaxExposureCompensation());
        assertEquals(1f / 6, back.getExposureCompensationStep(), 1e-6);
        assertTrue(back.supports(CameraCapabilities.Feature.ZOOM) && back.supportsZoom());
        assertTrue(back.supports(CameraCapabilities.WhiteBalance.CLOUDY_DAYLIGHT));
        assertFalse(back.supports((FocusMode) null) || back.supports(FocusMode.UNSET));
    }

    @Test
    public void frontCameraHasFixedFocusAndNoFlashOrZoom() throws Exception {
        CameraCapabilities front = read(TestDevice.FRONT);
        assertTrue(front.isFacingFront());
        assertEquals(270, front.getOrientation());
        assertFalse(front.supportsFlash());
        assertFalse(front.supports(FlashMode.OFF));
        assertFalse(front.supportsFocus() || front.supportsFocusAreas());
        assertTrue(front.supportsMeteringAreas());
        assertFalse(front.supportsZoom() || front.supports(CameraCapabilities.Feature.ZOOM));
    }

    @Test
    public void storedModeValuesParseBack() {
        for (FocusMode mode : FocusMode.values()) assertEquals(mode, FocusMode.parse(mode.getValue()));
        for (FlashMode mode : FlashMode.values()) assertEquals(mode, FlashMode.parse(mode.getValue()));
        assertEquals(FlashMode.UNSET, FlashMode.parse(99));
        assertEquals(CameraCapabilities.WhiteBalance.AUTO, CameraCapabilities.WhiteBalance.parse(99));
    }
}
