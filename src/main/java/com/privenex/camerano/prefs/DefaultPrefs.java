/*
 * Supplies fallback values for settings that have not been stored yet, as implicitly public static
 * final interface fields. Sentinels mark a missing value for ints, strings and sizes, and many
 * camera defaults reuse them or an UNSET enum constant.
 */
package com.privenex.camerano.prefs;

import android.util.Size;

import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.ui.AppUi;

public interface DefaultPrefs {
    // default value for unset params
    int UNSET_INT = -99999 ;
    String UNSET_STRING = "" ;
    /**
     * The picture, preview and video size defaults below all chain back to this one 0x0 instance.
     */
    Size UNSET_SIZE = new Size(0, 0);

    /**
     * Evaluated once, when the interface is initialized, so it holds the time of that
     * initialization rather than a fixed constant.
     */
    long DEVAPP_PREV_SHOW_DATE = System.currentTimeMillis();

    String CAMERA_ID = null ;
    int MODULE = AppUi.MODULE_PHOTO;

    CameraCapabilities.FlashMode FLASH_MODE = CameraCapabilities.FlashMode.UNSET ;
    CameraCapabilities.FocusMode FOCUS_MODE = CameraCapabilities.FocusMode.UNSET ;
    CameraCapabilities.SceneMode SCENE_MODE = CameraCapabilities.SceneMode.UNSET ;

    boolean SHOW_ZOOM_UI = true ;

    Size PICTURE_SIZE = UNSET_SIZE;
    Size PREVIEW_SIZE = PICTURE_SIZE;
    Size VIDEO_SIZE = PREVIEW_SIZE;

    int VIDEO_FPS = UNSET_INT ;
    String VIDEO_QUALITY = UNSET_STRING ;

    CameraCapabilities.WhiteBalance WHITE_BALANCE = CameraCapabilities.WhiteBalance.AUTO ;
    float EXPOSURE_COMPENSATION = 0f;


    String ACTIVATOR_VOLUME_BUTTONS = VolumeButtonsActivatorValues.DISABLED;

    boolean ENABLE_FULLSCREEN = false;


    String SOUND_STYLE = SoundStyleValues.STYLE_3;

    boolean ENABLE_SHUTTER_SOUND = true;
    boolean ENABLE_LOCATION_RECORDING = false;
    boolean ENABLE_CUSTOM_STORAGE = false;
    boolean KEEP_MENU_OPEN = true;

    boolean RECORD_AUDIO = true;

    boolean ENABLE_SCREEN_FLASH = false;
    boolean ENABLE_TOUCH_TO_FOCUS = true;

    boolean FLIP_H = false;
    boolean FLIP_V = false;

    int SHOT_COUNTDOWN = 0;

    String GRID_MODE = GridModeValues.ON;

    int WHISTLE_SENSITIVITY = 30;

}
