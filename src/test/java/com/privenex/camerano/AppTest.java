/*
 * Runs App.initializeApp under Robolectric on a device that TestDevice.setUp resets before each
 * test, then checks the stored settings. The first test covers a fresh install, where defaults are
 * loaded for each camera only once. The second covers a version change, where existing settings
 * stay and no per-camera defaults are written.
 */
package com.privenex.camerano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.camerano.prefs.SettingsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first-launch job, through App as Robolectric starts it from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    /**
     * Opens the preferences file that SettingsHelper writes, so keys can be checked directly.
     */
    private static SharedPreferences settingsFile() {
        return App.getContext().getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @Test
    public void freshInstallLoadsDefaultsForEveryCameraOnce() {
        // A fresh install starts with the stored first-time flag set.
        assertTrue(App.prefHelper().getFirstTime());

        App.initializeApp();

        assertFalse(App.prefHelper().getFirstTime());
        // App.isFirstTime stays true for this run even though the stored flag is now cleared.
        assertTrue(App.isFirstTime());
        for (String id : new String[]{ TestDevice.BACK, TestDevice.FRONT }) {
            // Defaults are stored per camera, with "_" and the camera id appended to the key.
            assertTrue(settingsFile().contains(SettingsHelper.KEY_PREF_FLASH_MODE + "_" + id));
        }

        // A second initializeApp must not reload the defaults, so this changed grid mode has to
        // survive it.
        App.getSettings().setGridMode("off");
        App.initializeApp();
        assertEquals("off", App.getSettings().getGridMode());
    }

    @Test
    public void newVersionRunsTheUpdateCheckAndStoresTheCode() {
        App.prefHelper().setFirstTime(false);
        App.prefHelper().setVersionCode(13);
        App.getSettings().setGridMode("off");

        App.initializeApp();

        assertEquals(BuildConfig.VERSION_CODE, App.prefHelper().getVersionCode());
        assertEquals("off", App.getSettings().getGridMode());
        // With the first-time flag cleared, an update writes no per-camera defaults.
        assertFalse(settingsFile().contains(SettingsHelper.KEY_PREF_FLASH_MODE + "_" + TestDevice.BACK));
    }
}
