package com.privenex.camerano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: the host registers the device's cameras and its MediaStore,
 * grants the permissions and launches MainActivity; the screen is saved as a picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class Start {

    /** Runs the main looper and lets the app's background threads work, until things settle. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static ActivityController<MainActivity> launch() {
        return launch(null);
    }

    /** Launches MainActivity as the intent's sender does (null: from the launcher). */
    public static ActivityController<MainActivity> launch(Intent intent) {
        TestDevice.setUp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Swipes from the camera page to the gallery page and returns the gallery's own pager. */
    public static ViewPager openGallery(MainActivity activity) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        return ((Fragment) activity.getAppUi().getGalleryUi()).getView().findViewById(R.id.pager);
    }

    /** Presses the camera page's shutter and lets the shot (or the recording's start or stop) settle. */
    public static void shutter(Activity activity) {
        activity.findViewById(R.id.shutter_btn).performClick();
        settle();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Camerano started; screen saved to " + file);
    }
}
