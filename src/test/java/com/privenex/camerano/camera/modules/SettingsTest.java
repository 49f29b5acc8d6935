/*
 * Robolectric tests that drive the settings dialog through its own views and then check four
 * things: the app-wide settings, the camera controller's copy of them, the activity's locale and
 * the pro state. Each test launches MainActivity with Start.launch, opens the dialog with open and
 * gets a tab's root view with tab. It then clicks or selects, and calls Start.settle before
 * asserting so that posted main-thread work has run.
 */
package com.privenex.camerano.camera.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Size;
import android.view.View;
import android.widget.Spinner;

import com.privenex.camerano.App;
import com.privenex.camerano.MainActivity;
import com.privenex.camerano.R;
import com.privenex.camerano.Start;
import com.privenex.camerano.TestDevice;
import com.privenex.camerano.prefs.GeneralSettingsFragment;
import com.privenex.camerano.prefs.SettingsDialog;
import com.privenex.camerano.prefs.VideoSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The settings dialog: its two tabs store what the user changes, the camera takes the new
 * settings on dismiss, a new language brings the app back in that language, and turning ads off
 * leaves the app free (nothing is sold).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class SettingsTest {

    /**
     * Clicks the settings icon and settles so the fragment transaction commits; only then can the
     * dialog be looked up by SettingsDialog.TAG, which yields null if no fragment holds that tag.
     */
    private static SettingsDialog open(MainActivity activity) {
        activity.findViewById(R.id.iv_settings).performClick();
        Start.settle();
        return (SettingsDialog) activity.getSupportFragmentManager().findFragmentByTag(SettingsDialog.TAG);
    }

    private static View tab(SettingsDialog dialog, Class<?> fragment) {
        // Takes the first child fragment of the dialog that is an instance of the given class and
        // returns its root view; get() throws NoSuchElementException when the dialog holds no such
        // tab.
        return dialog.getChildFragmentManager().getFragments().stream().filter(fragment::isInstance).findFirst().get().getView();
    }

    @Test
    public void changesAreStoredAndReachTheCameraOnDismiss() {
        MainActivity activity = Start.launch().get();
        Module module = (Module) activity.getAppUi().getCameraUi();
        SettingsDialog dialog = open(activity);
        assertTrue(dialog.getDialog().isShowing());
        View general = tab(dialog, GeneralSettingsFragment.class);
        View video = tab(dialog, VideoSettingsFragment.class);

        // Spinner position 2 is the one that the assertions below tie to "zoom" for the volume
        // keys and to 640x480 for the back camera's video size.
        general.findViewById(R.id.radio_shutter_sound_off).performClick();
        ((Spinner) general.findViewById(R.id.volkey_actions)).setSelection(2);
        ((Spinner) video.findViewById(R.id.video_qualities)).setSelection(2);
        video.findViewById(R.id.radio_record_audio_off).performClick();
        Start.settle();

        // The stored settings change at once, while the camera controller still reports shutter
        // sound on; it keeps its old values until the dialog goes away.
        assertFalse(App.getSettings().getEnableShutterSound());
        assertEquals("zoom", App.getSettings().getVolumeButtonsActivator());
        assertEquals(new Size(640, 480), App.getSettings().getVideoSize(TestDevice.BACK));
        assertFalse(App.getSettings().getRecordAudio());
        assertTrue(module.mCameraController.getSettings().getEnableShutterSound());

        // Only the dismissal passes the stored settings to the camera controller.
        dialog.dismiss();
        Start.settle();
        assertFalse(module.mCameraController.getSettings().getEnableShutterSound());
    }

    @Test
    public void anotherLanguageBringsTheAppBackInIt() {
        ActivityController<MainActivity> controller = Start.launch();
        SettingsDialog dialog = open(controller.get());
        View general = tab(dialog, GeneralSettingsFragment.class);

        ((Spinner) general.findViewById(R.id.languages)).setSelection(3);
        Start.settle();

        assertEquals("fr", App.getSettings().getLanguage());
        // The controller now holds the activity shown after the change; its first configured
        // locale must be French, and it must have its app UI.
        MainActivity restarted = controller.get();
        assertEquals("fr", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertNotNull(restarted.getAppUi());
    }

    /** The pro state: turning ads off asks for the upgrade, which sells nothing here, so the app stays free. */
    @Test
    public void adsOffAsksForTheUpgradeAndTheAppStaysFree() {
        MainActivity activity = Start.launch().get();
        View general = tab(open(activity), GeneralSettingsFragment.class);

        // Clicking ads-off starts the upgrade flow; after settling, neither App.isPro nor the
        // stored upgraded flag may be true.
        general.findViewById(R.id.enable_ads_off).performClick();
        Start.settle();

        assertFalse(App.isPro());
        assertFalse(App.prefHelper().getIsAppUpgraded());
    }
}
