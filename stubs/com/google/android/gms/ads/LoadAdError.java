// Stands in for Google Mobile Ads' LoadAdError: the error an AdLoader reports for an ad it could not load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, AdError cause) {
        super(code, message, cause);
    }
}
