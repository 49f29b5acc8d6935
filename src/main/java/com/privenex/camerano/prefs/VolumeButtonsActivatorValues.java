/*
 * Defines the three string values a volume-button action setting can hold: disabled, shutter or
 * zoom.
 */
package com.privenex.camerano.prefs;

public interface VolumeButtonsActivatorValues {
    public static final String DISABLED = "disabled";
    public static final String SHUTTER 	= "shutter";
    public static final String ZOOM 	= "zoom";
}
