/*
 * Works the launched MainActivity's photo Module through its views, key events and touch events,
 * and checks each effect in the app settings, in CameraX use-case state read by reflection, and in
 * the MediaStore photo count. Each test starts from launch, which keeps the activity and its
 * Module. menuActions, menuButton and choose match QMenu ids to the menu's displayed views by
 * position. Start.settle follows each action so posted camera work has run before the assertions.
 * field walks the class chain to read private state.
 */
package com.privenex.camerano.camera.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
import android.media.MediaActionSound;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.privenex.camerano.App;
import com.privenex.camerano.MainActivity;
import com.privenex.camerano.R;
import com.privenex.camerano.Start;
import com.privenex.camerano.TestDevice;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.ui.MainMenu.QMenu;
import com.privenex.camerano.camerax.CamXUtil;
import com.privenex.camerano.camerax.CapturePlugin;
import com.privenex.camerano.tafQuickMenu.Action;
import com.privenex.camerano.ui.AboutActivity;
import com.privenex.camerano.ui.CustomVerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaActionSound;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The photo camera's controls as a user works them: the quick menu (flash, grid, white balance,
 * exposure, timer, about), zoom slider and volume keys, tap to focus, camera switch, and a shot
 * after a failed one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CameraControlsTest {
    /**
     * The activity that Start.launch returned for this test.
     */
    private MainActivity mActivity;
    /**
     * The activity's camera UI, used as the photo module whose state the tests read.
     */
    private Module mModule;

    @Before
    public void launch() {
        // Start.launch gives a controller; get() is the created activity, and its camera UI is
        // cast to Module.
        mActivity = Start.launch().get();
        mModule = (Module) mActivity.getAppUi().getCameraUi();
    }

    /** A private field of the stand-in or the app, for what no public member shows. */
    static Object field(Object object, String name) throws Exception {
        // Walks from the runtime class upward, so a field declared in a superclass is found. The
        // first class that declares the name wins, so a subclass field hides one of the same name
        // higher up.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached when no class up to Object declares the name.
        throw new NoSuchFieldException(name);
    }

    @SuppressWarnings("unchecked")
    private List<Action> menuActions() throws Exception {
        // The menu's actions in display order, which menuButton and choose take to match
        // getDisplayedViews index for index.
        return (List<Action>) field(mModule.mMainMenu, "mActions");
    }

    /** The main menu's button of an action (the row shows the actions in their order). */
    private View menuButton(QMenu id) throws Exception {
        List<Action> actions = menuActions();
        for (int i = 0; i < actions.size(); i++) {
            // Action i is taken to be displayed view i. Returns null when the action is absent, as
            // the flash group is on the front camera.
            if (actions.get(i).getId() == id.val) return mModule.mMainMenu.getDisplayedViews().get(i);
        }
        return null;
    }

    /** Opens a group of the main menu and taps one of its children. */
    private void choose(QMenu group, QMenu child) throws Exception {
        // After the group opens, child i is expected at view index actions.size() + i: with n
        // top-level actions, the third child is view n + 2.
        menuButton(group).performClick();
        // Runs the posted open before the child views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        List<Action> actions = menuActions();
        for (Action action : actions) {
            if (action.getId() != group.val) continue;
            List<Action> children = action.getSubActions();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getId() == child.val) {
                    mModule.mMainMenu.getDisplayedViews().get(actions.size() + i).performClick();
                }
            }
        }
        // Lets the chosen setting reach the camera before the caller asserts.
        Start.settle();
    }

    private ImageCapture imageCapture() {
        // The ImageCapture use case held by the capture plugin; its private mFlashMode shows what
        // flash a capture would use.
        return (ImageCapture) ((CapturePlugin) mModule.getCapturePlugin()).getUseCase();
    }

    @SuppressWarnings("unchecked")
    private Map<Object, Object> previewOptions() throws Exception {
        // Reads the preview use case from the camera wrapper; the non-null camera check makes sure
        // the options come from a bound preview.
        UseCase preview = (UseCase) field(mModule.mCameraController.getCameraWrapper(), "mPreview");
        assertNotNull(preview.getCamera());
        // The preview's capture request options, keyed by CaptureRequest keys such as
        // CONTROL_AWB_MODE.
        return (Map<Object, Object>) field(preview, "mCaptureRequestOptions");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; x and y are in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Settles only after the up event, since that finishes the tap.
        Start.settle();
    }

    private boolean pressVolume(int keyCode) {
        View root = mModule.getView();
        // True only when the view tree consumed both the down and the up event; false means the
        // keys would be left to the system.
        boolean down = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        boolean up = root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Start.settle();
        return down && up;
    }

    @Test
    public void menuButtonTogglesTheMenuAndFlashModesReachTheCamera() throws Exception {
        // The menu is open after launch, so the first click closes it and the second opens it
        // again.
        mActivity.findViewById(R.id.iv_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mModule.mMainMenu.isOpen());
        mActivity.findViewById(R.id.iv_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mModule.mMainMenu.isOpen());

        choose(QMenu.ACTION_FLASH_MODE, QMenu.ACTION_FLASH_ON);
        // The flash choice is stored for the back camera's id.
        assertEquals(CameraCapabilities.FlashMode.ON, App.getSettings().getFlashMode(TestDevice.BACK));
        assertEquals(ImageCapture.FLASH_MODE_ON, field(imageCapture(), "mFlashMode"));
        // Same camera object as before: the flash change did not bind the capture to a different
        // camera.
        assertSame(TestDevice.camera(mModule), imageCapture().getCamera());
        // Flash ON fires at capture time only, so the torch stays off.
        assertFalse(TestDevice.camera(mModule).isTorchOn());

        choose(QMenu.ACTION_FLASH_MODE, QMenu.ACTION_FLASH_TORCH);
        // Torch mode lights the camera's torch at once.
        assertTrue(TestDevice.camera(mModule).isTorchOn());

        choose(QMenu.ACTION_FLASH_MODE, QMenu.ACTION_FLASH_OFF);
        assertFalse(TestDevice.camera(mModule).isTorchOn());
        // OFF turns both the torch and the capture flash off, still on the same bound camera.
        assertEquals(ImageCapture.FLASH_MODE_OFF, field(imageCapture(), "mFlashMode"));
        assertSame(TestDevice.camera(mModule), imageCapture().getCamera());
    }

    @Test
    public void gridWhiteBalanceExposureAndAboutFromTheMenu() throws Exception {
        View grid = mActivity.findViewById(R.id.grid_overlay);
        choose(QMenu.ACTION_GRID_MODE, QMenu.ACTION_GRID_OFF);
        assertEquals(View.GONE, grid.getVisibility());
        choose(QMenu.ACTION_GRID_MODE, QMenu.ACTION_GRID_ON);
        assertEquals(View.VISIBLE, grid.getVisibility());

        choose(QMenu.ACTION_WHITE_BALANCE, QMenu.ACTION_WB_CLOUDY);
        assertEquals(CameraCapabilities.WhiteBalance.CLOUDY_DAYLIGHT, App.getSettings().getWhiteBalance(TestDevice.BACK));
        // Cloudy reaches the preview's request as CONTROL_AWB_MODE_CLOUDY_DAYLIGHT.
        assertEquals(CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT, previewOptions().get(CaptureRequest.CONTROL_AWB_MODE));

        // The +1 step is half the camera's range of -12..12.
        choose(QMenu.ACTION_EXPOSURE_COMPENSATION, QMenu.ACTION_EXPOSURE_PLUS_1);
        // Stored as a fraction of the range: 0.5 of 12 steps.
        assertEquals(0.5f, App.getSettings().getAECompensation(TestDevice.BACK), 0f);
        // 0.5 × 12 = 6 steps, and 6 × 1/6 EV is one full EV.
        assertEquals(6, previewOptions().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));

        menuButton(QMenu.ACTION_ABOUT).performClick();
        // About only starts AboutActivity; the shadow records the intent instead of launching it.
        assertEquals(AboutActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timerCountsDownAndTakesOnePhotoWhenItEnds() throws Exception {
        choose(QMenu.ACTION_SHOT_COUNTDOWN, QMenu.ACTION_SHOT_COUNTDOWN_3S);
        // The countdown is stored in seconds.
        assertEquals(3, App.getSettings().getShotCountdown());

        mActivity.findViewById(R.id.shutter_btn).performClick();
        // Two of the three seconds have passed: the overlay shows 1 left and no photo has been
        // taken yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Start.settle();
        assertEquals(1, field(mModule.mCameraOverlay, "mCount"));
        assertEquals(0, TestDevice.photos());

        // A press during the countdown starts it afresh; still one photo comes.
        mActivity.findViewById(R.id.shutter_btn).performClick();
        // Four one-second steps cover the restarted three-second countdown and the capture after
        // it.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Start.settle();
        }
        assertEquals(0, field(mModule.mCameraOverlay, "mCount"));
        assertEquals(1, TestDevice.photos());
        // The module returns to READY once the timed shot is done.
        assertEquals(Module.STATE_READY, mModule.mState);
    }

    @Test
    public void zoomSliderAndVolumeKeysZoomTheCameraAndVolumeCanBeTheShutter() {
        // Disabled at first: the keys are left to the system.
        assertEquals("disabled", App.getSettings().getVolumeButtonsActivator());
        // Not consumed while disabled; the slider is still at 0, zoom 1.
        assertFalse(pressVolume(KeyEvent.KEYCODE_VOLUME_UP));
        CustomVerticalSeekBar slider = mActivity.findViewById(R.id.zoom_slider);
        assertEquals(0, slider.getProgress());
        assertEquals(0, TestDevice.photos());

        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.zoom_panel).getVisibility());
        // A tap at the slider's middle; down and up are sent by hand so the slider gets the raw
        // events.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() / 2f, slider.getHeight() / 2f);
        Start.settle();
        // Half way on zoom 1..8.
        assertEquals(50, slider.getProgress());
        // Zoom runs 1..8 on the back camera: 1 + 7 × 0.5 = 4.5.
        assertEquals(4.5f, TestDevice.camera(mModule).getZoomRatio(), 0.001f);

        App.getSettings().setVolumeButtonsActivator("zoom");
        // In zoom mode volume up moves the slider by 6, from 50 to 56.
        assertTrue(pressVolume(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(56, slider.getProgress());
        // 1 + 7 × 0.56 = 4.92.
        assertEquals(1 + 7 * 0.56f, TestDevice.camera(mModule).getZoomRatio(), 0.001f);

        App.getSettings().setVolumeButtonsActivator("shutter");
        // In shutter mode volume down takes one photo and leaves the zoom at 56.
        assertTrue(pressVolume(KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, TestDevice.photos());
        assertEquals(56, slider.getProgress());

        // Two quick presses while the camera is still busy with the first shot: the second is
        // throttled and leaves the shot under way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The latch blocks the module's background handler, so the capture queued behind it cannot
        // finish until countDown.
        CountDownLatch busy = new CountDownLatch(1);
        mModule.mBackgroundHandler.post(() -> {
            try { busy.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        });
        for (int i = 0; i < 2; i++) {
            // Key-up events only, both sent while the background thread is still blocked.
            mModule.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Still CAPTURE: the throttled press neither ends nor restarts the shot under way.
        assertEquals(Module.STATE_CAPTURE, mModule.mState);
        // Releasing the latch lets the held shot finish: one photo from earlier plus this one
        // makes two.
        busy.countDown();
        Start.settle();
        assertEquals(2, TestDevice.photos());
    }

    @Test
    public void tapOnThePreviewFocusesThereWithRingAndSound() throws Exception {
        View overlay = mActivity.findViewById(R.id.camera_overlay);
        // Tap at (200, 300) in the overlay's pixels.
        tap(overlay, 200, 300);

        assertEquals(200, field(mModule.mFocusUi, "mX"));
        assertEquals(300, field(mModule.mFocusUi, "mY"));
        // Focus UI state 2 is the focused ring, as the message says.
        assertEquals("focused ring", 2, field(mModule.mFocusUi, "mState"));
        MeteringPoint point = TestDevice.camera(mModule).getFocusMeteringAction().getMeteringPointsAf().get(0);
        // The AF metering point is normalised to the overlay: x = 200 / width and y = 300 /
        // height.
        assertEquals(200f / overlay.getWidth(), point.getX(), 0.001f);
        assertEquals(300f / overlay.getHeight(), point.getY(), 0.001f);
        // The focus-complete sound played once, after the focus succeeded.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.FOCUS_COMPLETE));
        // The tapped area meters the recording too.
        assertNotNull(field(mModule.mCameraController.getRecordSettings(), "mMeteringAreas"));

        // A tapped focus is let go after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Start.settle();
        // State 0, no ring, after the tap's focus is let go.
        assertEquals("no ring", 0, field(mModule.mFocusUi, "mState"));
    }

    @Test
    public void switchGoesToTheFrontCameraWithoutFlashOrZoomAndBackToTheTorch() throws Exception {
        // Sets the back camera's torch so its return can be checked after the round trip.
        choose(QMenu.ACTION_FLASH_MODE, QMenu.ACTION_FLASH_TORCH);

        mActivity.findViewById(R.id.iv_cameraToggle).performClick();
        // Settled twice so that work queued while the first pass ran also runs.
        Start.settle();
        Start.settle();
        assertEquals(TestDevice.FRONT, mModule.mCameraController.getCamId());
        // Both the controller's id and the bound camera's id are the front camera.
        assertEquals(TestDevice.FRONT, TestDevice.camera(mModule).getCameraId());
        assertEquals(Module.STATE_READY, mModule.mState);
        assertTrue(mModule.mMainMenu.isOpen());
        // The front camera has no flash, so the flash group leaves the menu while grid stays.
        assertNull(menuButton(QMenu.ACTION_FLASH_MODE));
        assertNotNull(menuButton(QMenu.ACTION_GRID_MODE));
        // The front camera's maximum zoom is 1, so the zoom panel is hidden.
        assertEquals(View.GONE, mActivity.findViewById(R.id.zoom_panel).getVisibility());

        mActivity.findViewById(R.id.iv_cameraToggle).performClick();
        Start.settle();
        Start.settle();
        assertEquals(TestDevice.BACK, TestDevice.camera(mModule).getCameraId());
        assertNotNull(menuButton(QMenu.ACTION_FLASH_MODE));
        // The torch comes back from the back camera's stored flash setting.
        assertTrue(TestDevice.camera(mModule).isTorchOn());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.zoom_panel).getVisibility());
    }

    @Test
    public void failedCaptureLeavesTheCameraReadyForTheNextShot() throws Exception {
        // The camera drops its session: the shot reports an error.
        ProcessCameraProvider provider = ProcessCameraProvider.getInstance(mActivity).get();
        // Unbinding every use case leaves the shutter press without a session, so the capture
        // fails.
        provider.unbindAll();
        Start.shutter(mActivity);
        assertEquals(0, TestDevice.photos());
        // After the error the module is READY again and the activity stays open.
        assertEquals(Module.STATE_READY, mModule.mState);
        assertFalse(mActivity.isFinishing());

        // The camera is back; the next press takes the photo.
        provider.bindToLifecycle(mActivity, CamXUtil.getCameraSelectorForId(TestDevice.BACK), imageCapture());
        // A real-time wait after binding, not looper idling, before the next shot.
        Thread.sleep(1000);
        Start.shutter(mActivity);
        assertEquals(1, TestDevice.photos());
    }
}
