package com.privenex.camerano.utils;

/**
 * Features of this build.
 */
public class FeatureUtil {
    /**
     * The free build shows ads; App.isPro() turns them off.
     */
    public static boolean hasAds() {
        return true;
    }
}
