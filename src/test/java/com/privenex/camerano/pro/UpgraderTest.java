package com.privenex.camerano.pro;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.camerano.TestDevice;
import com.privenex.camerano.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgraderTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    /** Upgrader disables billing, so an upgrade request leaves the app free. */
    @Test
    public void upgradeLeavesProOff() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Upgrader upgrader = new Upgrader(activity);
        shadowOf(Looper.getMainLooper()).idle();
        upgrader.upgrade();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(App.isPro());
        assertFalse(App.prefHelper().getIsAppUpgraded());
        upgrader.release();
    }
}
