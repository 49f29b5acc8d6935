// Stands in for the UMP SDK's UserMessagingPlatform. No consent service is reached: consent is always required,
// and it is obtained at once, with no form, when the form is asked for. The status is kept in SharedPreferences,
// so every ConsentInformation sees it; reset() clears it. Listeners run on the main thread.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    private static final String PREFS = "ump_stand_in", KEY_STATUS = "consent_status";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(context);
    }

    /** Obtains consent at once when it is required, then reports the (never shown) form dismissed. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        StoredConsentInformation info = new StoredConsentInformation(activity);
        if (info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED)
            info.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    private static class StoredConsentInformation implements ConsentInformation {
        private final SharedPreferences mPrefs;

        StoredConsentInformation(Context context) {
            mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public int getConsentStatus() {
            return mPrefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
        }

        void setConsentStatus(int status) {
            mPrefs.edit().putInt(KEY_STATUS, status).commit();
        }

        /** Consent is required here; a consent already obtained stays. */
        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
            if (getConsentStatus() != ConsentStatus.OBTAINED)
                setConsentStatus(ConsentStatus.REQUIRED);
            new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
        }

        @Override
        public void reset() {
            mPrefs.edit().remove(KEY_STATUS).commit();
        }
    }
}
