package com.privenex.camerano.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Ad consent through Google's User Messaging Platform. The check runs on the main thread and always
 * ends with the callback, on errors too. Personalised ads follow the TCF choices that the consent
 * form stores in the default SharedPreferences.
 */
public class UMPManager {
    static String TAG = "UMPManager";
    /** Google's id in the IAB global vendor list. */
    private static final int GOOGLE_VENDOR_ID = 755;

    public interface ConsentCallback {
        void onConsentCheckCompleted();
    }

    /**
     * Updates the consent status and shows the consent form if consent is required. May be called
     * from any thread; the callback runs once, on the main thread.
     */
    public static void checkForConsent(final Activity activity, final ConsentCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            boolean mCompleted = false;

            void complete() {
                if( !mCompleted ){
                    mCompleted = true;
                    callback.onConsentCheckCompleted();
                }
            }

            @Override
            public void run() {
                if( activity == null ){
                    complete();
                    return;
                }
                try {
                    ConsentInformation info = UserMessagingPlatform.getConsentInformation(activity);
                    info.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                            new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                                @Override
                                public void onConsentInfoUpdateSuccess() {
                                    try {
                                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                                new ConsentForm.OnConsentFormDismissedListener() {
                                                    @Override
                                                    public void onConsentFormDismissed(FormError formError) {
                                                        logError("consent form", formError);
                                                        complete();
                                                    }
                                                });
                                    } catch (Exception e) {
                                        LogHelper.logx(e);
                                        complete();
                                    }
                                }
                            },
                            new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                                @Override
                                public void onConsentInfoUpdateFailure(FormError formError) {
                                    logError("consent info update", formError);
                                    complete();
                                }
                            });
                } catch (Exception e) {
                    LogHelper.logx(e);
                    complete();
                }
            }
        });
    }

    private static void logError(String step, FormError formError) {
        if( formError != null )
            LogHelper.log(TAG, step + " failed: " + formError.getErrorCode() + " " + formError.getMessage());
    }

    /**
     * True when the consent status is REQUIRED or OBTAINED, that is when the consent rules apply to
     * this user.
     */
    public static boolean isConsentRequiredOrObtained(Context context) {
        int status = UserMessagingPlatform.getConsentInformation(context).getConsentStatus();
        return status == ConsentInformation.ConsentStatus.REQUIRED
                || status == ConsentInformation.ConsentStatus.OBTAINED;
    }

    /**
     * Reads the TCF v2 choices. Google must have consent for purposes 1, 3 and 4, and consent or
     * legitimate interest for purposes 2, 7, 9 and 10. Absent keys count as no consent.
     */
    public static boolean canShowPersonalizedAds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String purposeInterests = prefs.getString("IABTCF_PurposeLegitimateInterests", "");
        boolean vendorConsent = hasFlag(prefs.getString("IABTCF_VendorConsents", ""), GOOGLE_VENDOR_ID);
        boolean vendorInterest = hasFlag(prefs.getString("IABTCF_VendorLegitimateInterests", ""), GOOGLE_VENDOR_ID);

        for( int purpose : new int[]{1, 3, 4} ){
            if( !(vendorConsent && hasFlag(purposeConsents, purpose)) )
                return false;
        }
        for( int purpose : new int[]{2, 7, 9, 10} ){
            if( !(vendorConsent && hasFlag(purposeConsents, purpose))
                    && !(vendorInterest && hasFlag(purposeInterests, purpose)) )
                return false;
        }
        return true;
    }

    /** A TCF string holds one '0' or '1' per id, id 1 first. */
    private static boolean hasFlag(String flags, int id) {
        return flags != null && flags.length() >= id && flags.charAt(id - 1) == '1';
    }

    /** Forgets the stored consent, so the next check asks again. */
    public static void reset(Context context) {
        UserMessagingPlatform.getConsentInformation(context).reset();
    }
}
