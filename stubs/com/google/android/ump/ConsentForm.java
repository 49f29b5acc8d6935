// Stands in for the UMP SDK's ConsentForm: only its dismissed listener (the stand-in shows no form).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
