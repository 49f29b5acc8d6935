/*
 * String values naming the remote trigger modes: disabled or whistle.
 */
package com.privenex.camerano.prefs;

public interface FlavoredRemoteModeValues {
    String DISABLED = "disabled";
    String WHISTLE = "whistle";

}
