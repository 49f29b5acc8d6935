/*
 * Reads what TestDevice registers for the back and front cameras through CameraCapabilities and
 * checks that sizes, formats and focus features follow those characteristics. Each test registers
 * the cameras first, then read builds a CameraCapabilities from an id and the characteristics
 * CameraManager returns for it.
 */
package com.privenex.camerano.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraManager;
import android.util.Size;

import com.privenex.camerano.TestDevice;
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
        // Registers cameras "0" and "1" again for this test, since Robolectric resets them between
        // tests; read depends on both ids being present.
        TestDevice.setUp();
    }

    private static CameraCapabilities read(String id) throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        // Builds from the same characteristics object the app would get, so the test covers the
        // conversion and not a hand-made value.
        return new CameraCapabilities(id, manager.getCameraCharacteristics(id));
    }

    @Test
    public void sizesComeFromTheStreamConfigurationMap() throws Exception {
        CameraCapabilities back = read(TestDevice.BACK);
        // The back camera's JPEG sizes as registered; compared as sets, so the order of the
        // returned list does not matter.
        assertEquals(new HashSet<>(Arrays.asList(new Size(4032, 3024), new Size(1920, 1080), new Size(640, 480))),
                new HashSet<>(back.getSupportedPhotoSizes()));
        // JPEG sizes at most 1920 wide (1920x1080, 640x480) plus the added 1280x720; 4032x3024 is
        // left out by the width check.
        assertEquals(new HashSet<>(Arrays.asList(new Size(1920, 1080), new Size(1280, 720), new Size(640, 480))),
                new HashSet<>(back.getSupportedPreviewSizes()));
        assertEquals(new HashSet<>(back.getSupportedPreviewSizes()), new HashSet<>(back.getSupportedVideoSizes()));
        assertTrue(back.getSupportedPhotoFormats().contains(ImageFormat.JPEG));
        // Of 1920x1080, 1280x720 and 640x480, the expected default is 1920x1080.
        assertEquals(new Size(1920, 1080), VideoUtil.getDefaultVideoSize(back));
    }

    /**
     * The AF modes and regions decide focus and tap areas: the back camera focuses with areas, the
     * front one's fixed focus has metering areas only. (Flash, exposure, white balance and zoom
     * are seen through the camera controls.)
     */
    @Test
    public void focusFollowsTheAfModesAndRegions() throws Exception {
        CameraCapabilities back = read(TestDevice.BACK);
        // The five registered AF modes map one to one, with CONTROL_AF_MODE_OFF seen as
        // FocusMode.FIXED.
        assertEquals(EnumSet.of(FocusMode.FIXED, FocusMode.AUTO, FocusMode.MACRO, FocusMode.CONTINUOUS_VIDEO, FocusMode.CONTINUOUS_PICTURE),
                EnumSet.copyOf(back.getSupportedFocusModes()));
        // The back camera has one AF region and one AE region, so both kinds of area are expected.
        assertTrue(back.supportsFocus() && back.supportsFocusAreas() && back.supportsMeteringAreas());

        CameraCapabilities front = read(TestDevice.FRONT);
        // Only AF_MODE_OFF and zero AF regions: no focus and no focus areas, while its single AE
        // region still allows metering areas.
        assertFalse(front.supportsFocus() || front.supportsFocusAreas());
        assertTrue(front.supportsMeteringAreas());
    }
}
