// Stands in for Google Mobile Ads' AdLoader (native ads). No ad service is reached: like the real SDK in test
// mode it delivers test native ads, which it makes itself, one per requested ad, on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AdLoader {
    /** The real SDK's ERROR_CODE_INTERNAL_ERROR. */
    private static final int ERROR_INTERNAL = 0;
    private static final int[] ICON_COLORS = {Color.RED, Color.BLUE, Color.rgb(0, 150, 0), Color.MAGENTA, Color.rgb(255, 140, 0)};
    private static int sServedAds;

    private final Context mContext;
    private final NativeAd.OnNativeAdLoadedListener mNativeAdListener;
    private final AdListener mAdListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile AdRequest mLastRequest;

    private AdLoader(Builder builder) {
        mContext = builder.mContext.getApplicationContext();
        mNativeAdListener = builder.mNativeAdListener;
        mAdListener = builder.mAdListener;
    }

    /** Makes up to maxNumberOfAds test ads and delivers each, or its failure, on the main thread. */
    public void loadAds(AdRequest request, int maxNumberOfAds) {
        mLastRequest = request;
        for (int i = 0; i < maxNumberOfAds; i++) {
            try {
                final NativeAd ad = makeTestAd();
                mMainHandler.post(() -> mNativeAdListener.onNativeAdLoaded(ad));
            } catch (IOException e) {
                LoadAdError error = new LoadAdError(ERROR_INTERNAL, "Could not make a test ad: " + e.getMessage(),
                        null);
                mMainHandler.post(() -> mAdListener.onAdFailedToLoad(error));
            }
        }
    }

    /** The request of the last loadAds call, for a test to read its extras (the SDK exposes none). */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }

    /** A test app-install ad whose icon is a solid square, kept as a Drawable and as a PNG file in the cache. */
    private NativeAd makeTestAd() throws IOException {
        int serial;
        synchronized (AdLoader.class) {
            serial = ++sServedAds;
        }
        int color = ICON_COLORS[serial % ICON_COLORS.length];
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File dir = new File(mContext.getCacheDir(), "test_ads");
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        File file = new File(dir, "icon_" + (serial % ICON_COLORS.length) + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        NativeAd.Image icon = new TestImage(new BitmapDrawable(mContext.getResources(), bitmap), Uri.fromFile(file));
        return new TestNativeAd("Test Ad " + serial, "Test ad served without an ad service", "Install",
                "Google Play", 3.5 + (serial % 4) * 0.5, icon);
    }

    public static class Builder {
        private final Context mContext;
        private NativeAd.OnNativeAdLoadedListener mNativeAdListener;
        private AdListener mAdListener;

        /** Test ads are the same for every ad unit. */
        public Builder(Context context, String adUnitId) {
            mContext = context;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        /** Test ads carry no AdChoices overlay, so the options have no effect here. */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    private static class TestImage extends NativeAd.Image {
        private final Drawable mDrawable;
        private final Uri mUri;

        TestImage(Drawable drawable, Uri uri) {
            mDrawable = drawable;
            mUri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return mDrawable;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }
    }

    private static class TestNativeAd extends NativeAd {
        private final String mHeadline, mBody, mCallToAction, mStore;
        private final Double mStarRating;
        private NativeAd.Image mIcon;

        TestNativeAd(String headline, String body, String callToAction, String store, double starRating, NativeAd.Image icon) {
            mHeadline = headline;
            mBody = body;
            mCallToAction = callToAction;
            mStore = store;
            mStarRating = starRating;
            mIcon = icon;
        }

        @Override
        public String getHeadline() {
            return mHeadline;
        }

        @Override
        public String getBody() {
            return mBody;
        }

        @Override
        public String getCallToAction() {
            return mCallToAction;
        }

        @Override
        public String getStore() {
            return mStore;
        }

        @Override
        public Double getStarRating() {
            return mStarRating;
        }

        @Override
        public NativeAd.Image getIcon() {
            return mIcon;
        }

        /** Test ads have an icon and no other images. */
        @Override
        public List<NativeAd.Image> getImages() {
            return new ArrayList<>();
        }

        /** Drops the icon; a destroyed ad is not shown again. */
        @Override
        public void destroy() {
            mIcon = null;
        }
    }
}
