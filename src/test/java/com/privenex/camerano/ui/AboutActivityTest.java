/*
 * Tests the about screen under Robolectric; each test builds a fresh AboutActivity and idles the
 * main looper so posted work runs before checks. The tests cover the screen's texts and buttons,
 * the legal notices dialog loading its licenses asset in a WebView, and the privacy button, which
 * is visible only once consent has been asked. Sticky events on the process-wide default EventBus
 * are cleared after each test.
 */
package com.privenex.camerano.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privenex.camerano.TestDevice;
import com.privenex.camerano.R;
import com.privenex.camerano.ad.UMPManager;
import com.privenex.camerano.events.RestartAppEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @After
    public void tearDown() {
        // A RestartAppEvent posted as sticky by the privacy test would otherwise still be on the
        // default bus in later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private static AboutActivity open() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page shows its title, name, version and buttons; up closes it. */
    @Test
    public void opensWithItsButtons() {
        AboutActivity activity = open();
        assertEquals("About", activity.getSupportActionBar().getTitle().toString());
        // The version text must match this exact string.
        assertEquals("1.2.2", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        for( int id : new int[]{R.id.btn_rate, R.id.btn_sendEmail, R.id.btn_legalNotices} )
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        // No consent asked yet, so no privacy button.
        assertEquals(View.GONE, activity.findViewById(R.id.gdpr).getVisibility());

        // android.R.id.home is the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void legalNoticesShowLicenses() throws Exception {
        AboutActivity activity = open();
        activity.findViewById(R.id.btn_legalNotices).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog must be shown under the tag "WebDialog"; another tag gives null and the next
        // line throws.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WebDialog");
        assertTrue(dialog.getDialog().isShowing());
        WebView webView = findWebView(dialog.getDialog().getWindow().getDecorView());
        // Robolectric records the last URL given to the WebView; nothing is rendered.
        assertEquals("file:///android_asset/licenses.html", shadowOf(webView).getLastLoadedUrl());
        try( InputStream in = activity.getAssets().open("licenses.html") ){
            // With the "\\A" delimiter Scanner returns the whole stream as one token, so this
            // checks the asset's full text mentions Glide.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("Glide"));
        }
    }

    /** Once consent was asked, the privacy button forgets it and asks the app to restart. */
    @Test
    public void privacyResetsConsentAndRestarts() {
        AboutActivity activity = open();
        // Asks for consent with an empty callback only to change the consent state.
        UMPManager.checkForConsent(activity, () -> {});
        shadowOf(Looper.getMainLooper()).idle();
        // A new activity is opened because the privacy button's visibility is read when the screen
        // is built.
        activity = open();
        View gdpr = activity.findViewById(R.id.gdpr);
        assertEquals(View.VISIBLE, gdpr.getVisibility());

        gdpr.performClick();
        assertFalse(UMPManager.isConsentRequiredOrObtained(activity));
        assertNotNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search of the view tree; returns the first WebView met, or null if there is
     * none.
     */
    private static WebView findWebView(View view) {
        if( view instanceof WebView )
            return (WebView) view;
        if( view instanceof ViewGroup ){
            ViewGroup group = (ViewGroup) view;
            for( int i = 0; i < group.getChildCount(); i++ ){
                WebView found = findWebView(group.getChildAt(i));
                if( found != null )
                    return found;
            }
        }
        return null;
    }
}
