/*
 * String values for the grid overlay preference, off or on.
 */
package com.privenex.camerano.prefs;

public interface GridModeValues {
    String OFF = "off";
    String ON = "on";


}
