/*
 * Adapts AdMob native ads to the ad library's provider interface. loadAds destroys earlier native
 * ads and builds an AdLoader. The loader's callbacks count every loaded or failed ad and notify
 * once the count reaches mRequestedAdsCount; the request itself is posted to the background
 * handler. Each loaded ad is processed on that handler: only app ads are kept, each is turned into
 * an AdResource and stored in mNativeAdList under the resource key. renderView later uses that key
 * to bind the NativeAd to the holder's views. Loading, processing, rendering and view release
 * return early while mIsSetup is false.
 */
package com.privenex.camerano.ad;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privenex.camerano.App;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.providers.AdProvider;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdmobAdProvider extends AdProvider {
    public static String TAG = "AdmobAdProvider";

    Map<String, String> mParams;
    AdLoader mAdLoader = null;
    /**
     * The background handler task writes to this map, while renderView and releaseNativeAds read
     * and clear it, possibly from other threads, hence the concurrent map.
     */
    private Map<String, NativeAd> mNativeAdList = new ConcurrentHashMap<>();
    /**
     * Counts successes and failures together for the current load round; loadAds resets it to
     * zero.
     */
    int mLoadedAdsCount;


    public AdmobAdProvider(Activity activity, String adUnitId, Map<String, String> params) {
        super(activity, adUnitId, params);
        mParams = params;
    }

    @Override
    public int getRenderMode() {
        return RENDER_MODE_PROVIDER;
    }

    @Override
    public int getIdType(){
    return  2;

    }

    @Override
    public boolean supportsAppAds() {
        return true;
    }

    @Override
    public void setup() {
        super.setup();
    }

    @Override
    public void release() {
        // Errors while destroying ads are logged, so release still returns normally. The ads are
        // destroyed before super.release() clears mIsSetup, which releaseNativeAds checks.
        try
        {
            releaseNativeAds();
            mAdLoader = null;
        }catch (Exception e)
        {
            LogHelper.logx(e);
        }
        super.release();

    }

    @Override
    public boolean areAdsLoaded() {
        // Only ads that passed the app-ad filter are stored, so a round whose ads were all
        // discarded reports false.
        return !mNativeAdList.isEmpty();
    }

    @Override
    public void loadAds(String adUnitId) {

        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "loadAds");
        }


        if ( !mIsSetup) {
            return;
        }

        // This check only logs. mIsLoading covers just the synchronous setup below, and the
        // finally block clears it before the posted request runs.
        if (mIsLoading) {
            if (Gtaf.isDebug()) {
                LogHelper.log(TAG, "Already loading ads !");
            }
        }
        mIsLoading = true;

        try {
            // Ads from the previous round are destroyed and the counter is reset, so the threshold
            // is counted from zero for the new loader.
            releaseNativeAds();
            mLoadedAdsCount = 0;


            mAdLoader = new AdLoader.Builder(mContext, adUnitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
                             // Callbacks can arrive after release has cleared mIsSetup; they are
                             // ignored then.
                             if ( !mIsSetup) {
                                 return;
                             }

                             // With mRequestedAdsCount 5, for example, three loads and two
                             // failures reach 5 and trigger notifyAdsLoaded. Ads that processing
                             // later discards still count here.
                             mLoadedAdsCount++;
                            if (Gtaf.isDebug()) {

                                LogHelper.log(TAG, "onNativeAdLoaded " + mLoadedAdsCount);
                            }

                            processNativeAd(nativeAd);
                            // release sets mAdLoader to null, which suppresses the notification
                            // for a round that finishes after release.
                            if ( mAdLoader != null &&  mLoadedAdsCount >= mRequestedAdsCount ) {
                                notifyAdsLoaded();
                            }

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            if ( !mIsSetup) {
                                return;
                            }

                            // Failures count toward the same total, so a round with failed slots
                            // still reaches the threshold and notifies.
                            mLoadedAdsCount++;

                            if (Gtaf.isDebug()) {
                                LogHelper.log(TAG, "onAdFailedToLoad ");
                                LogHelper.log(TAG, "getCode " + loadAdError.getCode());
                                LogHelper.log(TAG, "getMessage " + loadAdError.getMessage());
                                LogHelper.log(TAG, "getCause " + loadAdError.getCause());
                                LogHelper.log(TAG, "mLoadedAdsCount " + mLoadedAdsCount);
                            }
                            if ( mAdLoader != null &&  mLoadedAdsCount >= mRequestedAdsCount ) {
                                notifyAdsLoaded();
                            }

                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()

                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)

                            .build())
                    .build();

            AdRequest.Builder builder = new AdRequest.Builder();
            // One extras bundle for the AdMob adapter: a second bundle for it would replace the first.
            Bundle extras = new Bundle();

            if ( Gtaf.isDebug())
                LogHelper.log(TAG, "UMPManager.isConsentRequiredOrObtained  " + UMPManager.isConsentRequiredOrObtained(getActivity()));
            // The non-personalized flag "npa" is added only when the consent flow is not ignored,
            // consent is required or obtained, and personalized ads are not allowed.
            if ( !App.prefHelper().getIgnoreUmp() && UMPManager.isConsentRequiredOrObtained(getActivity())) {
                if (Gtaf.isDebug()){
                    LogHelper.log(TAG, "UMPManager.canShowPersonalizedAds " + UMPManager.canShowPersonalizedAds(mContext));
                }

                if (!UMPManager.canShowPersonalizedAds(mContext)) {
                    if (Gtaf.isDebug()){
                        LogHelper.log(TAG, "ConsentStatus = NON_PERSONALIZED");
                    }
                    extras.putString("npa", "1");
                }
            }

            // app ads
            // Asks for app-install content, in line with the app-ad filter in processNativeAdTask.
            extras.putString("ft_ctype", "text_app_install");
            // The bundle is attached after all its keys are set.
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            final AdRequest request = builder.build();
            // The actual request runs on the background handler. Both conditions are checked again
            // at run time, because release may happen between the post and the run.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mIsSetup)
                        return;

                    if ( mAdLoader != null )
                        mAdLoader.loadAds(request, mRequestedAdsCount);
                }
            });

        } catch (Exception e) {
            LogHelper.logx(e);
        }finally {
            // The flag is cleared even when building the loader throws.
            mIsLoading = false;
        }
    }

    private void processNativeAd(NativeAd ad) {

        if (!mIsSetup) {
            return;
        }

        // Exceptions are logged inside the posted task rather than thrown on the handler thread.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    processNativeAdTask(ad);
                } catch (Exception e) {
                    LogHelper.logx(e);
                }

            }
        });

    }

    private void processNativeAdTask(NativeAd ad) {

        if (!mIsSetup) {
            return;
        }

        if (ad != null) {


            // An app ad needs a star rating and an icon with a URI. For example, an ad rated 4.5
            // without an icon is destroyed and never stored.
            boolean isAppAd = ad.getStarRating() != null && ad.getIcon() != null && ad.getIcon().getUri() != null;
            if (Gtaf.isDebug()) {
                LogHelper.log("AdmobAd  store " + ad.getStore());
                LogHelper.log("AdmobAd  title " + ad.getHeadline());
                LogHelper.log("AdmobAd rating " + ad.getStarRating());
                LogHelper.log("AdmobAd  is App " + isAppAd);
            }


            if ( !isAppAd) {

                ad.destroy();
                return;
            }



            AdResource adResource = new AdResource();
            adResource.setProviderKey(getKey());
            adResource.setType(1);
            if (ad.getIcon() != null && ad.getIcon().getUri() != null)
                adResource.setIconUrl(ad.getIcon().getUri().toString());

            // The filter above guarantees the icon URI that createTarget reads.
            adResource.setTargetUrl(createTarget(ad));
            if (ad.getBody() != null)
                adResource.setDescription(ad.getBody());

            if (ad.getHeadline() != null)
                adResource.setTitle(ad.getHeadline());

            if (ad.getImages().size() > 0 && ad.getImages().get(0).getUri() != null)
                adResource.setImageUrl((ad.getImages().get(0)).getUri().toString());


            // The same key stores the NativeAd and travels inside the AdResource, which is how
            // renderView finds the NativeAd again. If two resources produce the same key, the map
            // keeps only the later NativeAd while mAdList holds both resources.
            adResource.setKey(generateAdKey(adResource));
            mNativeAdList.put(adResource.getKey(), ad);

            mAdList.add(adResource);
        }

    }


    @Override
    public void renderView(AdResource ad, AdViewHolder adViewHolder) {

        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "renderView");
        }


        if (!mIsSetup) {
            return;
        }

        try {

            if (ad == null || adViewHolder == null || adViewHolder.adView == null) {
                if (Gtaf.isDebug()) {

                    if (ad == null )
                        LogHelper.log(TAG, "ad null");
                    if (adViewHolder == null )
                        LogHelper.log(TAG, "holder null");
                    if (adViewHolder != null && adViewHolder.adView == null )
                        LogHelper.log(TAG, "holder.adView null");
                }
                return;
            }
            // If the key is missing, for example after releaseNativeAds cleared the map, nativeAd
            // is null; the headline call below then throws and the exception is logged.
            NativeAd nativeAd = mNativeAdList.get(ad.getKey());
            NativeAdView naView = (NativeAdView) adViewHolder.adView;


            // The holder's views are registered with the NativeAdView first, so the getters below
            // return them. A view the holder lacks leaves that slot as it was.
            if (adViewHolder.headlineView != null)
                naView.setHeadlineView(adViewHolder.headlineView);
            else {
                if (Gtaf.isDebug()) {
                    LogHelper.log(TAG, "holder.headlineView null");
                }
            }

            if (adViewHolder.bodyView != null)
                naView.setBodyView(adViewHolder.bodyView);

            if (adViewHolder.callToActionView != null)
                naView.setCallToActionView(adViewHolder.callToActionView);

            if (adViewHolder.iconView != null)
                naView.setIconView(adViewHolder.iconView);
            else {
                if (Gtaf.isDebug()) {
                    LogHelper.log(TAG, "holder.iconView null");
                }
            }

            if (adViewHolder.starRatingView != null)
                naView.setStarRatingView(adViewHolder.starRatingView);

            if (adViewHolder.storeView != null)
                naView.setStoreView(adViewHolder.storeView);


            ((TextView) naView.getHeadlineView()).setText(nativeAd.getHeadline());

            // The call-to-action text is set only when that view is a Button.
            if (naView.getCallToActionView() instanceof Button) {
                ((Button) naView.getCallToActionView()).setText(nativeAd.getCallToAction());

            }

            // A missing icon is GONE and frees its layout space, while a missing store or rating
            // below is INVISIBLE and keeps its space.
            if (naView.getIconView() != null) {
                if (nativeAd.getIcon() == null) {
                    naView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) naView.getIconView()).setImageDrawable(
                            nativeAd.getIcon().getDrawable());
                    naView.getIconView().setVisibility(View.VISIBLE);
                }
            }


            if (naView.getStoreView() != null) {
                if (nativeAd.getStore() == null) {
                    naView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    naView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) naView.getStoreView()).setText(nativeAd.getStore());
                }
            }

            if (naView.getStarRatingView() != null) {
                if (nativeAd.getStarRating() == null) {
                    naView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) naView.getStarRatingView())
                            .setRating(nativeAd.getStarRating().floatValue());
                    naView.getStarRatingView().setVisibility(View.VISIBLE);
                }
            }


            // mIsSetup is checked once more just before binding.
            if (!mIsSetup) {
                return;
            }

            // setNativeAd is called after the asset views are registered and filled.
            naView.setNativeAd(nativeAd);

        } catch (Exception e) {
            LogHelper.logx(e);
        }


    }

    @Override
    public void releaseView(final AdViewHolder adViewHolder) {
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "releaseView");
        }


        if (!mIsSetup) {
            return;
        }

        // Only the NativeAdView is destroyed here; the NativeAd stays in mNativeAdList until
        // releaseNativeAds.
        if (adViewHolder != null && adViewHolder.adView != null) {

            try {
                NativeAdView adView = (NativeAdView) adViewHolder.adView;
                if (Gtaf.isDebug()) {
                    LogHelper.log(TAG, "adView.destroy()");
                }
                adView.destroy();

            } catch (Exception e) {
                LogHelper.logx(e);
            }

        }

    }


    private String createTarget(NativeAd ad) {
        String target = "https://www.google.com/searchbyimage?";
        /*
         The headline can contain many separators (- _ ! ),
         so runs of non-alphanumeric characters are replaced with a space
         */
        String brand = ad.getHeadline().replaceAll("[^\\p{Alpha}\\p{Digit}]+", " ");
        try {
            target = target + "q=" + URLEncoder.encode(brand, "UTF-8");
            target = target + "+site:https://play.google.com/store/apps";
        } catch (UnsupportedEncodingException e) {
            LogHelper.logx(e);
        }
        // Uri.encode percent-encodes the icon URL, so its own "?" and "&" characters stay inside
        // the image_url parameter.
        target = target + "&image_url=" + Uri.encode(ad.getIcon().getUri().toString());

        return target;
    }


    void releaseNativeAds() {

        // Nothing is destroyed when the provider is not set up; release calls this before
        // super.release clears mIsSetup.
        if (!mIsSetup) {
            return;
        }


        if (mNativeAdList != null) {
            Iterator itr = mNativeAdList.entrySet().iterator();

            while (itr.hasNext()) {
                Map.Entry entry = (Map.Entry) itr.next();

                NativeAd nativeAd = (NativeAd) entry.getValue();

                // Each stored ad is destroyed before the map is cleared. Iterators of a
                // ConcurrentHashMap do not throw on concurrent modification.
                nativeAd.destroy();

            }

            mNativeAdList.clear();

        }
        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "releaseNativeAdsTask end");
        }
    }

    @Override
    public void notifyAdClick(AdResource adResource) {
    }

    @Override
    public void notifyAdImpression(AdResource adResource) {

    }
}
