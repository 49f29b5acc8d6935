/*
 * Three text identifiers for the sound style setting.
 */
package com.privenex.camerano.prefs;

public class SoundStyleValues {
    public static String STYLE_1 = "1";
    public static String STYLE_2 = "2";
    public static String STYLE_3 = "3";
}
