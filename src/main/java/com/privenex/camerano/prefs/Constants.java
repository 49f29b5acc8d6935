/*
 * Shared constants: the pro purchase identifier and album name values, which stay reassignable.
 */
package com.privenex.camerano.prefs;

public class Constants {
    public static final String SKU_PRO = "com.privenex.camerano.permanent.pro";


    public static String ALBUM_NAME = "Camerano";
    public static String[] ALBUM_NAMES = new String[]{"Camerano"};
}
