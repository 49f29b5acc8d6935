package com.privenex.camerano;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PhotoTest {

    @Test
    public void shutterSavesAPhotoThatTheThumbnailAndGalleryShow() {
        MainActivity activity = Start.launch().get();
        Start.shutter(activity);

        try (Cursor c = TestDevice.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Camerano", c.getString(0));
            assertEquals("image/jpeg", c.getString(1));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_thumbnail).getVisibility());

        ViewPager pager = Start.openGallery(activity);
        assertEquals(1, pager.getAdapter().getCount());
    }
}
