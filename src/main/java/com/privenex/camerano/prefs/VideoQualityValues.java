/*
 * Converts between CamcorderProfile quality constants and the short strings used for the video
 * quality setting. wrap turns an int into one of six strings and unwrap turns a string back into
 * an int, so a supported value survives the round trip, e.g. QUALITY_1080P becomes "1080p" and
 * back.
 */
package com.privenex.camerano.prefs;

import android.media.CamcorderProfile;

public class VideoQualityValues {
    public static String QUALITY_LOW = "min";
    public static String QUALITY_HIGH = "max";
    public static String QUALITY_720P = "720p";
    public static String QUALITY_480P = "480p";
    public static String QUALITY_1080P= "1080p";
    public static String QUALITY_2160P= "4k";


    /**
     * Any int without its own branch becomes "max"; for example, CamcorderProfile.QUALITY_CIF maps
     * to "max", which unwrap then reads as QUALITY_HIGH.
     */
    public static String wrap(int q) {
        if(q == CamcorderProfile.QUALITY_720P) {
            return QUALITY_720P;
        }

        if(q == CamcorderProfile.QUALITY_1080P) {
            return QUALITY_1080P;
        }

        if(q == CamcorderProfile.QUALITY_2160P) {
            return QUALITY_2160P;
        }

        if(q == CamcorderProfile.QUALITY_480P) {
            return QUALITY_480P;
        }

        if(q == CamcorderProfile.QUALITY_LOW) {
            return QUALITY_LOW;
        }

        if(q == CamcorderProfile.QUALITY_HIGH) {
            return QUALITY_HIGH;
        }

        return QUALITY_HIGH;
    }

    /**
     * Null and unrecognised text both give QUALITY_HIGH; matching uses equals, so the case must
     * match exactly, e.g. "4K" yields QUALITY_HIGH rather than QUALITY_2160P.
     */
    public static int unwrap(String q) {
        if(q == null) {
            return CamcorderProfile.QUALITY_HIGH;
        }

        if(q.equals(QUALITY_HIGH)) {
            return CamcorderProfile.QUALITY_HIGH;
        }

        if(q.equals(QUALITY_2160P)) {
            return CamcorderProfile.QUALITY_2160P;
        }

        if(q.equals(QUALITY_1080P)) {
            return CamcorderProfile.QUALITY_1080P;
        }

        if(q.equals(QUALITY_720P)) {
            return CamcorderProfile.QUALITY_720P;
        }

        if(q.equals(QUALITY_480P)) {
            return CamcorderProfile.QUALITY_480P;
        }

        if(q.equals(QUALITY_LOW)) {
            return CamcorderProfile.QUALITY_LOW;
        }



        return CamcorderProfile.QUALITY_HIGH;
    }
}
