/*
 * String values naming capture modules: default, photo, video and fx.
 */
package com.privenex.camerano.prefs;

public interface ModuleValues {
    String DEFAULT = "default";
    String PHOTO = "photo";
    String VIDEO = "video";
    String FX = "fx";


}
