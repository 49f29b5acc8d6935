/*
 * Checks how RunningAppsManager filters foreground app reports that arrive with and without a
 * class name. The manager delivers to its listener through a main-looper Handler, so the test
 * idles that looper before asserting on the two lists the listener fills.
 */
package com.privenex.taflib.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RunningAppsManagerTest {

    /**
     * Foreground events, some without a class name: one for an unknown app is filtered out, the
     * system UI's are reported; a stop after the release ends it quietly.
     */
    @Test
    public void eventsWithoutAClassNameAreFilteredOrReported() {
        // Callbacks are posted to the main looper, so the lists stay empty until idle() runs.
        RunningAppsManager manager = new RunningAppsManager(new Handler(Looper.getMainLooper()));
        final List<String> apps = new ArrayList<>(), classes = new ArrayList<>();
        RunningAppsManager.RunningAppsListener listener = new RunningAppsManager.RunningAppsListener() {
            @Override public void onRunningAppChanged(String app) { apps.add(app); }
            @Override public void onClassNameChanged(String classname) { classes.add(classname); }
        };
        manager.addListener(listener);
        manager.setEnableClassNameEvents(true);
        manager.start();

        manager.updateCurrentRunningApp("com.example.other", null);
        manager.updateCurrentRunningApp("com.android.systemui", null);
        manager.updateCurrentRunningApp("com.android.systemui", "com.android.systemui.Recents");
        shadowOf(Looper.getMainLooper()).idle();

        // The system UI app is reported once although it was given twice; its second report only
        // adds a class name.
        assertEquals(List.of("com.android.systemui"), apps);
        assertEquals(List.of("com.android.systemui.Recents"), classes);
        manager.release();
        // stop() after release() must not throw.
        manager.stop();
    }
}
