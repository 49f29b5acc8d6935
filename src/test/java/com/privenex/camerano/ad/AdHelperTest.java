package com.privenex.camerano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.camerano.TestDevice;
import com.privenex.camerano.R;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    /** The header ad job: consent, providers, the stand-in's native ads, an ad handed out and shown. */
    @Test
    public void loadsAdsAndHandsOneOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdHelper helper = new AdHelper(activity);
        final List<AdResource> ready = new ArrayList<>();
        helper.client().addListener(new AdsClient.Listener() {
            @Override public void onClientReady() {}
            @Override public void onAdsReady(List<AdResource> ads) { ready.addAll(ads); }
        });

        helper.load();
        for( int i = 0; i < 200 && ready.isEmpty(); i++ ){
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(helper.client().isReady());
        assertEquals(5, ready.size());
        AdResource ad = helper.client().requestAd();
        assertTrue(ad.getTitle().startsWith("Test Ad "));
        assertTrue(ad.getIconUrl().startsWith("file:"));
        assertEquals(AdConfig.ADMOB_KEY, ad.getProviderKey());

        // Shown as Module.showHeaderAd does: the provider renders the ad into ads_layout.
        FrameLayout content = new FrameLayout(activity);
        AdsViewer viewer = new AdsViewer(activity, helper.client());
        viewer.setAdContainer(content);
        View adView = activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
        TextView title = adView.findViewById(R.id.ad_headline);
        ImageView icon = adView.findViewById(R.id.ad_icon);
        viewer.setAdView(adView);
        viewer.setTitleView(title);
        viewer.setIconView(icon);
        viewer.setActionButton(adView.findViewById(R.id.ad_action));
        viewer.showAd(ad);
        assertEquals(ad.getTitle(), title.getText().toString());
        assertNotNull(icon.getDrawable());
        assertSame(adView, content.getChildAt(0));

        viewer.release();
        helper.release();
    }
}
