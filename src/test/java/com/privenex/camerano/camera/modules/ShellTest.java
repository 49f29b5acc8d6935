/*
 * Robolectric tests of the first screen and of switching pages. Both tests launch MainActivity
 * with Start.launch and act on its views, calling Start.settle so that pending main-thread work
 * runs before the AppUi's current page is checked.
 */
package com.privenex.camerano.camera.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.privenex.camerano.MainActivity;
import com.privenex.camerano.R;
import com.privenex.camerano.Start;
import com.privenex.camerano.camerax.PhotoModuleX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start and the pages: the app opens on the camera with its controls and a header ad, the
 * gallery is a swipe away, Back brings the camera again and then leaves (Play's review is not
 * there to ask for).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ShellTest {

    @Test
    public void startsOnTheCameraPageWithItsControls() {
        MainActivity activity = Start.launch().get();

        assertTrue(activity.getAppUi().getCurrentUi() instanceof PhotoModuleX);
        // The preview container's first child must be CameraX's PreviewView.
        assertTrue(((ViewGroup) activity.findViewById(R.id.preview_container)).getChildAt(0) instanceof PreviewView);
        // Each of these camera-page controls must be visible right after launch.
        for (int id : new int[]{ R.id.shutter_btn, R.id.iv_menu, R.id.module_menu, R.id.iv_settings, R.id.iv_gallery, R.id.iv_cameraToggle }) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // The camera module's main menu starts out open.
        assertTrue(((Module) activity.getAppUi().getCameraUi()).mMainMenu.isOpen());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());
        // The header ad is filled in: its headline begins with "Test Ad" and its icon view has a
        // drawable.
        assertTrue(((TextView) activity.findViewById(R.id.ad_headline)).getText().toString().startsWith("Test Ad"));
        assertNotNull(((ImageView) activity.findViewById(R.id.ad_icon)).getDrawable());
    }

    @Test
    public void swipeToTheGalleryAndBackReturnsToTheCameraThenLeaves() {
        MainActivity activity = Start.launch().get();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.pager);

        // Pager page 1 is the gallery.
        pager.setCurrentItem(1);
        Start.settle();
        assertSame(activity.getAppUi().getGalleryUi(), activity.getAppUi().getCurrentUi());

        // The first Back from the gallery returns to the camera page without finishing the
        // activity.
        activity.onBackPressed();
        Start.settle();
        assertSame(activity.getAppUi().getCameraUi(), activity.getAppUi().getCurrentUi());
        assertTrue(!activity.isFinishing());

        // A second Back on the camera page finishes the activity; isFinishing is checked at once,
        // without settling.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
