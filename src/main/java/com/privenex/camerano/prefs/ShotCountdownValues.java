/*
 * String values for the shot countdown setting, from off up to ten seconds.
 */
package com.privenex.camerano.prefs;

public interface ShotCountdownValues {
    public static String OFF = "off";
    public static String _1S = "1s";
    public static String _3S = "3s";
    public static String _5S = "5s";
    public static String _10S = "10s";

}
