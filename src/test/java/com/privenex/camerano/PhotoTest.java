/*
 * Takes two pictures with the real shutter button under Robolectric and follows them into the
 * MediaStore, the thumbnail and the gallery pager. The screen qualifiers fix the size and density
 * used for layout.
 */
package com.privenex.camerano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.privenex.taflib.helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PhotoTest {

    @Test
    public void shutterSavesPhotosThatTheThumbnailAndGalleryShow() {
        // Start.launch sets up the test device and lets the app settle before the activity is
        // used.
        MainActivity activity = Start.launch().get();
        Start.shutter(activity);

        // The columns come back in this order: album name, MIME type, row id.
        try (Cursor c = TestDevice.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media._ID)) {
            // One shot must give exactly one image row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Camerano", c.getString(0));
            assertEquals("image/jpeg", c.getString(1));
            // The album's folder is found from its path.
            assertEquals(ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), c.getLong(2)),
                    StorageHelper.ScopedStorage.getExternalFolderUri(activity, "DCIM/Camerano"));
        }
        ImageView thumbnail = activity.findViewById(R.id.iv_thumbnail);
        // The thumbnail is shown once the first picture is saved.
        assertEquals(View.VISIBLE, thumbnail.getVisibility());

        // The next picture replaces the shown thumbnail, which stays once its fade is over.
        Object first = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        Start.shutter(activity);
        // The extra 400 ms of main-looper time lets the thumbnail's fade finish before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        // A different bitmap object proves the thumbnail was replaced, not reused.
        assertNotSame(first, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());

        ViewPager pager = Start.openGallery(activity);
        // Each of the two shots is one page of the gallery's pager.
        assertEquals(2, pager.getAdapter().getCount());
    }
}
