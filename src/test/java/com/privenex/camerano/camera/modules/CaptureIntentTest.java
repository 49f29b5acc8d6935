/*
 * Launches MainActivity the way another app would with IMAGE_CAPTURE, presses the shutter and
 * checks what the caller gets back: the result code, the JPEG or small bitmap, and a MediaStore
 * photo count that stays 0. The three cases cover a writable EXTRA_OUTPUT file, no EXTRA_OUTPUT,
 * and a file inside a directory that does not exist.
 */
package com.privenex.camerano.camera.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.privenex.camerano.MainActivity;
import com.privenex.camerano.Start;
import com.privenex.camerano.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Another app asks for a picture (IMAGE_CAPTURE): the shutter hands it back instead of saving it
 * to the album, and the camera closes with the answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class CaptureIntentTest {

    /** Starts the app as the caller does, then presses the shutter. */
    private static MainActivity shoot(Intent intent) {
        MainActivity activity = Start.launch(intent).get();
        Start.shutter(activity);
        return activity;
    }

    @Test
    public void theShutterWritesThePictureToTheCallersUriAndFinishesOk() {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        MainActivity activity = shoot(intent);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header: the MIME type and size, without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(output.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // 4032 is the back camera's largest JPEG width, so the full-size picture was written.
        assertEquals(4032, options.outWidth);
        // Nothing was added to the album.
        assertEquals(0, TestDevice.photos());
    }

    @Test
    public void withoutAnOutputUriTheCallerGetsASmallBitmap() {
        MainActivity activity = shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        // The back camera's 4032x3024 frame, turned upright for the portrait screen.
        assertEquals(192, data.getWidth());
        // 3024 / 192 and 4032 / 256 both equal 15.75, so the frame keeps its proportions.
        assertEquals(256, data.getHeight());
        assertEquals(0, TestDevice.photos());
    }

    @Test
    public void anOutputUriThatCannotBeWrittenCancels() {
        // The cache directory has no "missing" subdirectory, so the file cannot be created.
        Uri output = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/shot.jpg"));
        MainActivity activity = shoot(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
