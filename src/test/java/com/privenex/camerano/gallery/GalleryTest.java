/*
 * Robolectric tests of the gallery page, run with native graphics so that bitmaps and canvases
 * really draw. Each test makes media with the camera, using Start.shutter for photos and
 * recordVideo for a video, and opens the pager with Start.openGallery. It then acts on the
 * toolbar, the gallery icon or a page's views and checks MediaStore rows, started intents or view
 * state. hostPlaysVideos and installDefaultViewer set up Robolectric's shadows before launch, and
 * currentPage finds the shown pager child by its scroll position.
 */
package com.privenex.camerano.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.privenex.camerano.MainActivity;
import com.privenex.camerano.R;
import com.privenex.camerano.Start;
import com.privenex.camerano.TestDevice;
import com.yqritc.scalablevideoview.ScalableVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The gallery page's jobs: a photo or video is seen, played, deleted, shared, edited or opened
 * elsewhere, and the toolbar's back arrow returns to the camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GalleryTest {
    /**
     * Every video is reported as 3000 ms long, and the playback test idles the main looper by this
     * amount to reach the video's end.
     */
    private static final int VIDEO_MS = 3000;

    private MainActivity launchAndTakePhoto() {
        MainActivity activity = Start.launch().get();
        Start.shutter(activity);
        return activity;
    }

    /** The page the gallery shows. */
    private static ViewGroup currentPage(ViewPager pager) {
        // A child is on screen when its left edge equals the pager's horizontal scroll: at scrollX
        // 0 that is the child at left 0. It throws when no child lines up, as in the middle of a
        // drag.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return (ViewGroup) pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    private static ImageButton galleryIcon(MainActivity activity) {
        // Looked up again in the gallery fragment's view on each call.
        return ((GalleryFragment) activity.getAppUi().getGalleryUi()).getView().findViewById(R.id.gallery_icon);
    }

    /** A user's drag of the pager by half a page towards the next one (or back to the previous one). */
    private static void drag(ViewPager pager, boolean next) {
        // For next, dx is minus half the width, which moves toward the next page; endFakeDrag lets
        // the pager snap to a page before settling.
        pager.beginFakeDrag();
        pager.fakeDragBy((next ? -1 : 1) * pager.getWidth() / 2f);
        pager.endFakeDrag();
        Start.settle();
    }

    /**
     * Clicks a toolbar item by id, found inside the toolbar view, and then settles.
     */
    private static void clickToolbar(MainActivity activity, int id) {
        ((GalleryFragment) activity.getAppUi().getGalleryUi()).getView().findViewById(R.id.toolbar).findViewById(id).performClick();
        Start.settle();
    }

    /**
     * Draws the whole window into an offscreen bitmap the size of the decor view, running every
     * view's draw pass; the photo test repeats this until the image view reports ready.
     */
    private static void draw(MainActivity activity) {
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        Start.settle();
    }

    private static Uri entryUri(ViewPager pager, int position) {
        // Reads the uri from the adapter's item, so positions follow the adapter's order, with the
        // newest entry at 0 as the delete test relies on.
        return ((GalleryFragment.SliderAdapter) pager.getAdapter()).getItem(position).uri;
    }

    /** The activity that the app started last is one that views the data, of this type. */
    private static void assertViewStarted(MainActivity activity, Uri data, String type) {
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked only once; a null data value is compared with assertEquals like any other.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(data, view.getData());
        assertEquals(type, view.getType());
    }

    /** Picks the video module from the module menu, then starts and stops a recording with the shutter. */
    private static void recordVideo(MainActivity activity) {
        activity.findViewById(R.id.module_menu).performClick();
        Start.settle();
        // The module menu opens as the last child of the content view, and its second child is the
        // video item.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(1).performClick();
        Start.settle();
        // Two presses start and then stop one recording.
        Start.shutter(activity);
        Start.shutter(activity);
    }

    /**
     * The host's part: the device's media framework plays any video for VIDEO_MS, and a player
     * used in a wrong state goes to its error state as on a device.
     */
    private static void hostPlaysVideos() {
        // Every data source gets a 3000 ms duration; EMULATE sends a player called in a wrong
        // state to its error state instead of throwing.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** The host's part: an installed viewer app is the default for pictures. Returns its icon. */
    private static Drawable installDefaultViewer() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo viewer = new PackageInfo();
        viewer.packageName = "com.example.viewer";
        viewer.applicationInfo = new ApplicationInfo();
        viewer.applicationInfo.packageName = viewer.packageName;
        shadowOf(pm).installPackage(viewer);
        ComponentName viewerActivity = new ComponentName(viewer.packageName, viewer.packageName + ".View");
        shadowOf(pm).addActivityIfNotPresent(viewerActivity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(pm).addIntentFilterForActivity(viewerActivity, filter);
        // An opaque green drawable set as the app icon; the tests compare by identity, so this
        // same instance must come back.
        Drawable icon = new ColorDrawable(0xff00ff00);
        shadowOf(pm).setApplicationIcon(viewer.packageName, icon);
        return icon;
    }

    @Test
    public void aPhotoIsShownUprightFromItsEntry() {
        MainActivity activity = launchAndTakePhoto();
        ViewPager pager = Start.openGallery(activity);
        ViewGroup page = currentPage(pager);
        SubsamplingScaleImageView image = page.findViewById(R.id.zoom_image);
        // The progress bar is visible until the image view is ready.
        assertEquals(View.VISIBLE, page.findViewById(R.id.progress_bar).getVisibility());

        // At most three draw passes, stopping as soon as the image is ready.
        for (int i = 0; i < 3 && !image.isReady(); i++) draw(activity);

        assertTrue(image.isReady());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        try (Cursor c = TestDevice.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.ORIENTATION)) {
            c.moveToFirst();
            // The image's source size matches the row's width and height, and the row's
            // orientation of 90 degrees is the one the view applied.
            assertEquals(c.getInt(0), image.getSWidth());
            assertEquals(c.getInt(1), image.getSHeight());
            assertEquals(90, c.getInt(2));
            assertEquals(90, image.getAppliedOrientation());
        }
    }

    @Test
    public void aVideoPlaysFromItsPreviewAndTheOverlaysComeBackAtItsEnd() {
        hostPlaysVideos();
        MainActivity activity = Start.launch().get();
        recordVideo(activity);
        ViewPager pager = Start.openGallery(activity);
        ViewGroup page = currentPage(pager);
        ScalableVideoView video = page.findViewById(R.id.video);
        View preview = page.findViewById(R.id.preview);
        // The adapter hands out the media controller of a page by its position.
        MediaController controller = ((GalleryFragment.SliderAdapter) pager.getAdapter()).getMediaController(pager.getCurrentItem());
        try (Cursor c = TestDevice.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID)) {
            c.moveToFirst();
            // The entry's uri is the video row's _ID appended to the external video uri.
            assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getString(0)), entryUri(pager, pager.getCurrentItem()));
        }
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertFalse(video.isPlaying());

        // Clicking the preview starts playback, shows the controller and hides the preview, the
        // placeholder and the black screen.
        preview.performClick();
        Start.settle();

        assertTrue(video.isPlaying());
        assertTrue(controller.isShowing());
        for (int id : new int[]{ R.id.preview, R.id.placeholder, R.id.black_screen })
            assertEquals(View.GONE, page.findViewById(id).getVisibility());

        // Advancing the main looper by VIDEO_MS lets the player reach its end, which must bring
        // all three overlays back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(VIDEO_MS));
        Start.settle();

        assertFalse(video.isPlaying());
        for (int id : new int[]{ R.id.preview, R.id.placeholder, R.id.black_screen })
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());

        // Ready to play again.
        preview.performClick();
        Start.settle();
        assertTrue(video.isPlaying());
    }

    @Test
    public void deleteRemovesTheShownEntryAndThePageListFollows() {
        MainActivity activity = launchAndTakePhoto();
        // A second photo, so the newest is at position 0 and the older one at 1.
        Start.shutter(activity);
        ViewPager pager = Start.openGallery(activity);
        assertEquals(2, pager.getAdapter().getCount());
        Uri newest = entryUri(pager, 0), older = entryUri(pager, 1);
        String olderPath;
        // The file path is read before the delete, since the row is gone afterwards.
        try (Cursor c = TestDevice.query(older, MediaStore.MediaColumns.DATA)) {
            c.moveToFirst();
            olderPath = c.getString(0);
        }
        pager.setCurrentItem(1);
        Start.settle();

        // Deletes the entry on page 1, the older photo.
        clickToolbar(activity, R.id.action_delete);

        // The uri now matches no row, and the file is gone from disk.
        try (Cursor c = TestDevice.query(older, MediaStore.MediaColumns._ID)) {
            assertEquals(0, c.getCount());
        }
        assertFalse(new File(olderPath).exists());
        // The list refreshes and the pager keeps within it, on the entry left.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(newest, entryUri(pager, 0));
        assertTrue(currentPage(pager).findViewById(R.id.zoom_image) != null);

        // With the last entry deleted there is nothing to edit, delete or share.
        clickToolbar(activity, R.id.action_delete);

        assertEquals(0, pager.getAdapter().getCount());
        // With zero entries, the toolbar no longer holds these menu items.
        View toolbar = ((GalleryFragment) activity.getAppUi().getGalleryUi()).getView().findViewById(R.id.toolbar);
        for (int id : new int[]{ R.id.action_edit, R.id.action_delete, R.id.action_share }) {
            assertNull(toolbar.findViewById(id));
        }
    }

    @Test
    public void shareAndEditOfferTheEntryToOtherApps() {
        MainActivity activity = launchAndTakePhoto();
        ViewPager pager = Start.openGallery(activity);
        Uri uri = entryUri(pager, 0);

        clickToolbar(activity, R.id.action_share);
        // The chooser's EXTRA_INTENT carries the actual request, which shares the entry as
        // EXTRA_STREAM with type image/jpeg.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", send.getType());

        // Edit passes the uri as the intent's data rather than as a stream extra.
        clickToolbar(activity, R.id.action_edit);
        chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent edit = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uri, edit.getData());
        assertEquals("image/jpeg", edit.getType());
    }

    @Test
    public void theToolbarBackArrowReturnsToTheCamera() {
        MainActivity activity = launchAndTakePhoto();
        Start.openGallery(activity);
        Toolbar toolbar = ((GalleryFragment) activity.getAppUi().getGalleryUi()).getView().findViewById(R.id.toolbar);
        View back = null;
        // The back arrow is the toolbar child ImageButton whose drawable is the navigation icon;
        // if none matches, back stays null and the click throws NullPointerException.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon())
                back = child;
        }

        back.performClick();
        Start.settle();

        assertSame(activity.getAppUi().getCameraUi(), activity.getAppUi().getCurrentUi());
    }

    @Test
    public void theGalleryButtonOpensTheShownEntryInTheDefaultViewerApp() {
        Drawable icon = installDefaultViewer();

        MainActivity activity = launchAndTakePhoto();
        ViewPager pager = Start.openGallery(activity);
        // The gallery icon shows the default viewer's own app icon, the very same instance.
        assertSame(icon, galleryIcon(activity).getDrawable());

        galleryIcon(activity).performClick();
        Start.settle();

        assertViewStarted(activity, entryUri(pager, 0), "image/*");
    }

    @Test
    public void theCameraPageOpensTheNewestPictureOrSaysTheAlbumIsEmpty() {
        MainActivity activity = Start.launch().get();
        // With no photos yet, the gallery button only shows the empty-album toast and starts no
        // activity.
        activity.findViewById(R.id.iv_gallery).performClick();
        Start.settle();
        assertEquals(activity.getString(R.string.gallery_alert_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (int i = 0; i < 2; i++) {
            Start.shutter(activity);
        }
        // After two photos, the thumbnail opens the row that the query returns last.
        activity.findViewById(R.id.iv_thumbnail).performClick();
        Start.settle();

        try (Cursor c = TestDevice.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns._ID)) {
            c.moveToLast();
            assertViewStarted(activity, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0)), "image/*");
        }
    }

    @Test
    public void theGalleryButtonOpensAVideoInAVideoPlayerAndAnEmptyAlbumInTheGalleryApp() {
        installDefaultViewer();
        MainActivity activity = Start.launch().get();
        Start.openGallery(activity);
        galleryIcon(activity).performClick();
        Start.settle();
        assertViewStarted(activity, null, "image/*");

        // Back to the camera page, so that the module menu can be reached.
        activity.getAppUi().showCameraUi();
        Start.settle();
        // Picking the video module builds the pages anew.
        recordVideo(activity);
        ViewPager pager = Start.openGallery(activity);
        galleryIcon(activity).performClick();
        Start.settle();
        assertViewStarted(activity, entryUri(pager, 0), "video/*");
    }

    @Test
    public void aPlayingVideosControlsHideWhenThePagesMove() {
        hostPlaysVideos();
        MainActivity activity = launchAndTakePhoto();
        recordVideo(activity);
        ViewPager pager = Start.openGallery(activity);
        // The controller at position 0, the video, which is the newer of the two entries.
        MediaController controller = ((GalleryFragment.SliderAdapter) pager.getAdapter()).getMediaController(0);
        ViewGroup page = currentPage(pager);

        page.findViewById(R.id.preview).performClick();
        Start.settle();
        assertTrue(controller.isShowing());
        // Swiping within the gallery.
        drag(pager, true);
        // A drag within the gallery hides the controller.
        assertFalse(controller.isShowing());

        // Returns to the video page without animation.
        pager.setCurrentItem(0, false);
        Start.settle();
        // A touch on the playing video brings the controls back.
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) on the playing video brings the controls back.
        page.findViewById(R.id.video).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(controller.isShowing());
        // Swiping back to the camera.
        drag(activity.findViewById(R.id.pager), false);
        assertFalse(controller.isShowing());
    }
}
