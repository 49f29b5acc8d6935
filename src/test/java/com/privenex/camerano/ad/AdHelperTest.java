package com.privenex.camerano.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.privenex.camerano.TestDevice;
import com.privenex.tafad.adhouse.AdHouseManager;
import com.privenex.tafad.adhouse.AdHouseViewer;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;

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

    /**
     * The ads job: consent, the AdMob provider's batch of native ads as the consent allows and an
     * ad handed out (the start test sees the camera page show its headline and icon in the header).
     */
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
        assertEquals(AdConfig.ADMOB_KEY, helper.client().requestAd().getProviderKey());
        // No choice stored for personalised ads: the app ads asked for are non-personalised.
        Bundle extras = ((AdmobAdProvider) helper.client().getProvider(AdConfig.ADMOB_KEY)).mAdLoader
                .getLastRequest().getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));
        assertEquals("text_app_install", extras.getString("ft_ctype"));

        helper.release();
    }

    /** The house ad viewer, reused as its recycle asks: the next ad shows in the same ad view. */
    @Test
    public void houseViewerShowsTheNextAdAfterARecycle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdHouseViewer viewer = new AdHouseViewer(activity, new AdHouseManager(activity) {
            @Override protected void loadAds() {}
        });
        View adView = new View(activity);
        viewer.setAdContainer(new FrameLayout(activity));
        viewer.setAdView(adView);
        viewer.showAd(new AdInfo("One", null, "com.example.one"));

        viewer.recycle();
        viewer.setAdView(adView);
        viewer.showAd(new AdInfo("Two", null, "com.example.two"));

        assertEquals(View.VISIBLE, adView.getVisibility());
    }
}
