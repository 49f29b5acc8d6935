/*
 * Robolectric tests of the video module, driven through the views a user touches. selectModule
 * switches modules through the module menu and returns the camera page the AppUi holds afterwards.
 * Start.shutter presses the shutter, videos reads what MediaStore saved, and assertRecording
 * checks the recording state and its visible signs in one call. Tests that need the recording to
 * read as a real video register a frame for it with recordedFrame before stopping.
 */
package com.privenex.camerano.camera.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.view.PreviewView;
import androidx.viewpager.widget.ViewPager;

import com.privenex.camerano.App;
import com.privenex.camerano.MainActivity;
import com.privenex.camerano.R;
import com.privenex.camerano.Start;
import com.privenex.camerano.TestDevice;
import com.privenex.camerano.camera.CameraCapabilities.FlashMode;
import com.privenex.camerano.camerax.PhotoModuleX;
import com.privenex.camerano.camerax.VideoModuleX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.List;

/**
 * The video module: the module menu switches to it and back; the shutter starts and stops a
 * recording that lands in the album; the flash button and the flash group drive the torch; the
 * volume key works as the shutter; a second press or a failed start leave no recording running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class VideoTest {

    /** Picks an item of the module menu (0 photo, 1 video) and returns the new camera page. */
    private static Module selectModule(MainActivity activity, int item) {
        // Held only to reach the module menu; after the click the AppUi may hold a different
        // Module object, which is why the page is read again at the end.
        Module module = (Module) activity.getAppUi().getCameraUi();
        activity.findViewById(R.id.module_menu).performClick();
        Start.settle();
        // Items are indexed in display order, so position 0 must stay photo and position 1 video.
        module.mModuleMenu.getDisplayedViews().get(item).performClick();
        Start.settle();
        return (Module) activity.getAppUi().getCameraUi();
    }

    /** The paths of the album's videos, oldest first. */
    private static String[] videos(MainActivity activity) {
        // Selects the DATA column of the rows in the "Camerano" bucket, sorted by _ID so that
        // ascending ids give oldest first.
        try (Cursor c = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{ MediaStore.Video.Media.DATA }, MediaStore.Video.Media.BUCKET_DISPLAY_NAME + "=?",
                new String[]{ "Camerano" }, MediaStore.Video.Media._ID)) {
            // The array is sized from getCount and filled at getPosition, so it keeps the cursor's
            // order; an empty album gives an empty array.
            String[] paths = new String[c.getCount()];
            while (c.moveToNext()) paths[c.getPosition()] = c.getString(0);
            return paths;
        }
    }

    /**
     * The host's media framework reads the recording at this path as a one-frame video (the
     * CameraX stand-in writes no frames), so MediaStore can make its thumbnail.
     */
    private static void recordedFrame(String path) {
        // Registers 32x24 pixels and zero duration, with a 32x24 bitmap as the frame at time 0,
        // all under the path the recorder wrote.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(path, 0, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
    }

    private static void assertRecording(MainActivity activity, Module video, boolean recording) {
        // Every check flips with the flag: recording means STATE_CAPTURING, the stop icon, a
        // visible chronometer, and the main menu closed with the menu and settings icons gone; not
        // recording is the reverse.
        assertEquals(recording ? Module.STATE_CAPTURING : Module.STATE_READY, video.mState);
        assertEquals(recording ? R.drawable.ic_action_stop_recording : R.drawable.ic_action_start_recording, video.mShutterImageRes);
        assertEquals(recording ? View.VISIBLE : View.GONE, activity.findViewById(R.id.chronometer_panel).getVisibility());
        assertEquals(!recording, video.mMainMenu.isOpen());
        assertEquals(recording ? View.GONE : View.VISIBLE, activity.findViewById(R.id.iv_menu).getVisibility());
        assertEquals(recording ? View.GONE : View.VISIBLE, activity.findViewById(R.id.iv_settings).getVisibility());
    }

    @Test
    public void moduleMenuSwitchesToVideoAndBack() {
        MainActivity activity = Start.launch().get();

        Module video = selectModule(activity, 1);
        assertTrue(video instanceof VideoModuleX);
        // Module type 2 is video here and 1 is photo, as the two halves of this test show.
        assertEquals(2, activity.getAppUi().getCurrentModuleType());
        assertTrue(((ViewGroup) activity.findViewById(R.id.preview_container)).getChildAt(0) instanceof PreviewView);
        // TestDevice.camera must find a camera for the module after each switch.
        assertNotNull(TestDevice.camera(video));
        assertEquals(Module.STATE_READY, video.mState);
        assertEquals(R.drawable.ic_action_start_recording, video.mShutterImageRes);

        Module photo = selectModule(activity, 0);
        assertTrue(photo instanceof PhotoModuleX);
        assertEquals(1, activity.getAppUi().getCurrentModuleType());
        assertNotNull(TestDevice.camera(photo));
        assertEquals(Module.STATE_READY, photo.mState);
        assertEquals(R.drawable.ic_action_take_photo, photo.mShutterImageRes);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shutterRecordsAVideoIntoTheAlbumAndTheGallery() {
        MainActivity activity = Start.launch().get();
        Module video = selectModule(activity, 1);

        // The first press starts recording, and the MediaStore row already exists during the
        // recording, so its path can be read before stopping.
        Start.shutter(activity);
        assertRecording(activity, video, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flash_menu).getVisibility());
        String[] recorded = videos(activity);
        assertEquals(1, recorded.length);
        // Registered before the second press, so that the file reads as a one-frame video when the
        // recording stops.
        recordedFrame(recorded[0]);

        Start.shutter(activity);
        assertRecording(activity, video, false);
        assertEquals(View.GONE, activity.findViewById(R.id.flash_menu).getVisibility());
        // After the stop, the single row has type video/mp4 and a size above zero, so data was
        // written to the file.
        try (Cursor c = TestDevice.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("video/mp4", c.getString(0));
            assertTrue(c.getLong(1) > 0);
        }
        // The camera page now shows a thumbnail and hides the gallery spinner.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_thumbnail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gallery_spinner).getVisibility());

        // The gallery has exactly one page, for this video.
        ViewPager pager = Start.openGallery(activity);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void aVideoWithoutAThumbnailStaysInTheAlbum() {
        MainActivity activity = Start.launch().get();
        selectModule(activity, 1);

        // No frame is registered here, so the recording has nothing to thumbnail, yet its row and
        // its file must both remain.
        Start.shutter(activity);
        Start.shutter(activity);

        String[] recorded = videos(activity);
        assertEquals(1, recorded.length);
        assertTrue(new File(recorded[0]).exists());
    }

    @Test
    public void flashButtonAndFlashGroupDriveTheTorch() {
        MainActivity activity = Start.launch().get();
        Module video = selectModule(activity, 1);
        // Video flash starts off for the back camera.
        assertEquals(FlashMode.OFF, App.getSettings().getVideoFlashMode(TestDevice.BACK));

        // The main menu's first group is the flash: its last child is the torch.
        video.mMainMenu.getDisplayedViews().get(0).performClick();
        Start.settle();
        List<View> views = video.mMainMenu.getDisplayedViews();
        // With the flash group open, the torch is the last displayed view.
        views.get(views.size() - 1).performClick();
        Start.settle();
        assertEquals(FlashMode.TORCH, App.getSettings().getVideoFlashMode(TestDevice.BACK));
        // Choosing the torch both stores TORCH and lights the camera's torch at once, before any
        // recording.
        assertTrue(TestDevice.camera(video).isTorchOn());

        Start.shutter(activity);
        // While recording, each click on the flash button toggles between OFF and TORCH, in the
        // stored setting and on the camera alike.
        activity.findViewById(R.id.flash_menu).performClick();
        Start.settle();
        assertFalse(TestDevice.camera(video).isTorchOn());
        assertEquals(FlashMode.OFF, App.getSettings().getVideoFlashMode(TestDevice.BACK));
        activity.findViewById(R.id.flash_menu).performClick();
        Start.settle();
        assertTrue(TestDevice.camera(video).isTorchOn());
        assertEquals(FlashMode.TORCH, App.getSettings().getVideoFlashMode(TestDevice.BACK));
        // Stops this recording before the camera is switched.
        Start.shutter(activity);

        // The front camera has no flash: no flash button while recording.
        activity.findViewById(R.id.iv_cameraToggle).performClick();
        Start.settle();
        // The toggle moved the same module object to the front camera.
        assertEquals(TestDevice.FRONT, video.mCameraController.getCamId());
        Start.shutter(activity);
        assertRecording(activity, video, true);
        assertEquals(View.GONE, activity.findViewById(R.id.flash_menu).getVisibility());
    }

    @Test
    public void volumeKeyStartsAndStopsARecording() {
        MainActivity activity = Start.launch().get();
        // Set before the video module is chosen; with "shutter", volume-up acts as the shutter
        // button.
        App.getSettings().setVolumeButtonsActivator("shutter");
        Module video = selectModule(activity, 1);

        for (boolean recording : new boolean[]{ true, false }) {
            // Both the down and the up event are sent; the first pass must start a recording and
            // the second stop it, leaving one video.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            Start.settle();
            assertRecording(activity, video, recording);
        }
        assertEquals(1, videos(activity).length);
    }

    @Test
    public void aSecondPressWhileStartingStartsNoSecondRecording() {
        MainActivity activity = Start.launch().get();
        Module video = selectModule(activity, 1);

        // A raw click with no settle before Start.shutter's press, so the second press comes while
        // the first start is still pending and must not begin another recording.
        activity.findViewById(R.id.shutter_btn).performClick();
        Start.shutter(activity);
        assertRecording(activity, video, true);

        Start.shutter(activity);
        assertRecording(activity, video, false);
        // Only one row is added, from the single recording that ran.
        assertEquals(1, videos(activity).length);
    }

    @Test
    public void aFailedStartReturnsToReadyForTheNextRecording() throws Exception {
        MainActivity activity = Start.launch().get();
        Module video = selectModule(activity, 1);
        // A file where the album's folder should be: the recorder cannot write its output.
        File album = new File(Environment.getExternalStorageDirectory(), "DCIM/Camerano");
        // mkdirs creates DCIM so that createNewFile can make a plain file named Camerano; the
        // assertion fails if that name already exists.
        album.getParentFile().mkdirs();
        assertTrue(album.createNewFile());

        Start.shutter(activity);
        // The failed start leaves the module ready and no flash button showing.
        assertRecording(activity, video, false);
        assertEquals(View.GONE, activity.findViewById(R.id.flash_menu).getVisibility());

        // With the blocking file removed, the next start and stop must work, and the newest row's
        // file must exist.
        assertTrue(album.delete());
        Start.shutter(activity);
        assertRecording(activity, video, true);
        Start.shutter(activity);
        assertRecording(activity, video, false);
        String[] recorded = videos(activity);
        assertTrue(new File(recorded[recorded.length - 1]).exists());
    }
}
