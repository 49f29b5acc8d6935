/*
 * Stores the camera app's settings in one preferences file through the BasePrefsHelper get and put
 * helpers, with one typed getter and setter per setting. Global settings use a key alone.
 * Per-camera settings pass a camera id as a second argument, so each camera keeps its own value
 * under the same key. Enum-like settings are stored as ints through getValue() and decoded with
 * each type's parse, and sizes are stored as Size.toString() text and read back through
 * CamUtil.sizeFromString. A shared instance comes from i(Context), and loadDefaultPrefs overwrites
 * a chosen set of global and per-camera keys with DefaultPrefs values.
 */
package com.privenex.camerano.prefs;

import android.content.Context;
import android.util.Size;

import com.privenex.camerano.R;
import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.taflib.helpers.BasePrefsHelper;
import com.privenex.taflib.helpers.LocaleHelper;

import java.util.Arrays;

public class SettingsHelper extends BasePrefsHelper {
    public static String TAG = SettingsHelper.class.getSimpleName();

    /**
     * Returned by getSharedPreferencesName, so changing this string makes the helper read and
     * write a different preferences file.
     */
    public static String SHARED_PREFERENCES_NAME = "CameraSettingsHelper";
    /**
     * These key strings are what gets written to storage, so changing a string value, rather than
     * a field name, leaves values saved under the old key unread.
     */
    public static String KEY_PREF_FLASH_MODE = "prefFlashMode";
    public static String KEY_PREF_ENABLE_SHUTTER_SOUND = "prefEnableShutterSound";
    public static String KEY_PREF_WHITE_BALANCE = "prefWhiteBalance";

    public static String KEY_PREF_SHOT_COUNTDOWN = "prefShotCountdown";


    public static String KEY_PREF_ID_PICTURE_SIZE = "prefIdPictureSize";
    public static String KEY_PREF_ID_PREVIEW_SIZE = "prefIdPreviewSize";
    public static String KEY_PREF_ID_VIDEO_SIZE = "prefIdVideoSize";
    public static String KEY_PREF_EXPOSURE_COMPENSATION_FACTOR = "prefExposureCompensationFactor";

    public static String KEY_PREF_ID_FOCUS_MODE = "prefIdFocusMode";
    public static String KEY_PREF_ID_SCENE_MODE = "prefIdSceneMode";

    public static String KEY_PREF_ID_FOCUS_MODE_VIDEO = "prefIdFocusModeVideo";
    public static String KEY_PREF_ID_FLIP_H = "prefIdFlipH";
    public static String KEY_PREF_ID_FLIP_V = "prefIdFlipV";

    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_ENABLE_LOCATION_RECORDING = "prefEnableLocationRecording";

    public static String KEY_PREF_CUSTOM_STORAGE = "prefCustomStorage";
    public static String KEY_PREF_ENABLE_CUSTOM_STORAGE = "prefEnableCustomStorage";

    public static String KEY_PREF_ACTIVATOR_VOLUME_BUTTONS = "prefActivatorVolumeButtons";
    public static String KEY_PREF_ENABLE_SCREEN_FLASH = "prefEnableScreenFlash";
    public static String KEY_PREF_GRID_MODE = "prefGridMode";
    public static String KEY_PREF_SOUND_STYLE = "prefSoundStyle";
    public static String KEY_PREF_REMOTE_MODE = "prefRemoteMode";
    public static String KEY_PREF_WHISTLE_SENSITIVITY = "preWhistleSensitivity";
    public static String KEY_PREF_ID_VIDEO_FLASH_MODE = "prefIdVideoFlashMode";

    public static String KEY_PREF_ID_VIDEO_QUALITY = "prefIdVideoQuality";
    public static String KEY_PREF_ID_VIDEO_FPS = "prefIdVideoFps";
    public static String KEY_PREF_RECORD_AUDIO = "prefRecordAudio";

    public static String KEY_PREF_MODULE = "prefModule";
    public static String KEY_PREF_ZOOM = "prefZoom";


    /**
     * Created lazily by i under the class lock, then reused for every later call.
     */
    private static SettingsHelper sInstance;
    /**
     * The Context passed on the first call builds the instance; later calls return that same
     * instance and ignore their argument. Holding the class lock across both the null check and
     * the creation means two threads calling at once still get a single instance.
     */
    public static SettingsHelper i(Context context) {
        synchronized(SettingsHelper.class){
            if(sInstance == null ) {
                sInstance = new SettingsHelper(context);
            }
            return sInstance;
        }
    }
    /**
     * Public, so code can also build separate instances besides the one that i hands out.
     */
    public SettingsHelper(Context context) {
        super(context);
    }

    @Override
    protected String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    /**
     * Falls back to getDefaultLanguage only while nothing is stored, so until setLanguage runs the
     * result follows the current device locale on every read.
     */
    public String getLanguage() {
        return getString(KEY_PREF_LANGUAGE, getDefaultLanguage());
    }
    public void setLanguage(String lang) {
        putString(KEY_PREF_LANGUAGE, lang);
        // Unlike the other setters here, this one calls commit straight after its put.
        commit();
    }

    /**
     * Keeps the locale's language only if it appears in R.array.prefLanguageValues; for example, a
     * device language missing from that array makes this return "en".
     */
    public String getDefaultLanguage() {
        String language = LocaleHelper.getLanguage();
        String[] languagesCodes = mContext.getResources().getStringArray(R.array.prefLanguageValues);
        if(!Arrays.asList(languagesCodes).contains(language)) {
            language = "en";
        }
        return language;
    }

    /**
     * Read without a camera id, so one countdown value applies to every camera.
     */
    public int getShotCountdown() {
        return getInt(KEY_PREF_SHOT_COUNTDOWN, DefaultPrefs.SHOT_COUNTDOWN);
    }
    public void setShotCountdown(int seconds) {
        putInt(KEY_PREF_SHOT_COUNTDOWN, seconds);
    }

    /**
     * The stored int is decoded by FlashMode.parse; when nothing is stored for this id, the value
     * of DefaultPrefs.FLASH_MODE is parsed instead.
     */
    public CameraCapabilities.FlashMode getFlashMode(String id) {
        return CameraCapabilities.FlashMode.parse(getInt(KEY_PREF_FLASH_MODE, id, DefaultPrefs.FLASH_MODE.getValue()));
    }
    public void setFlashMode(String id, CameraCapabilities.FlashMode value) {
        putInt(KEY_PREF_FLASH_MODE, id, value.getValue());
    }

    /**
     * Kept under its own key apart from the photo flash mode, but shares the
     * DefaultPrefs.FLASH_MODE default; loadDefaultPrefs does not reset it.
     */
    public CameraCapabilities.FlashMode getVideoFlashMode(String id) {
        return CameraCapabilities.FlashMode.parse(getInt(KEY_PREF_ID_VIDEO_FLASH_MODE, id, DefaultPrefs.FLASH_MODE.getValue()));
    }
    public void setVideoFlashMode(String id, CameraCapabilities.FlashMode value) {
        putInt(KEY_PREF_ID_VIDEO_FLASH_MODE, id, value.getValue());
    }

    public boolean getEnableShutterSound() {
        return getBoolean(KEY_PREF_ENABLE_SHUTTER_SOUND, DefaultPrefs.ENABLE_SHUTTER_SOUND);
    }
    public void setEnableShutterSound(boolean value) {
        putBoolean(KEY_PREF_ENABLE_SHUTTER_SOUND, value);
    }


    /**
     * Same pattern as flash mode: an int per camera id, decoded by WhiteBalance.parse, with
     * DefaultPrefs.WHITE_BALANCE used when nothing is stored.
     */
    public CameraCapabilities.WhiteBalance getWhiteBalance(String id) {
       return CameraCapabilities.WhiteBalance.parse(getInt(KEY_PREF_WHITE_BALANCE, id, DefaultPrefs.WHITE_BALANCE.getValue()));
    }
    public void setWhiteBalance(String id, CameraCapabilities.WhiteBalance value) {
       putInt(KEY_PREF_WHITE_BALANCE, id, value.getValue());
    }

    /**
     * Sizes are kept as Size.toString() text and rebuilt by CamUtil.sizeFromString. The "" + id
     * concatenation turns a null id into the text "null", so every null id shares one stored
     * entry.
     */
    public Size getPictureSize(String id) {
        return CamUtil.sizeFromString(getString(KEY_PREF_ID_PICTURE_SIZE, "" + id, DefaultPrefs.PICTURE_SIZE.toString()));
    }
    public void setPictureSize(String id, Size value) {
        // A null size is ignored here and leaves the stored value unchanged.
        if(value == null) return;

        putString(KEY_PREF_ID_PICTURE_SIZE, "" + id, value.toString());
    }
    /**
     * False when the stored size, or the default when none is stored, equals
     * DefaultPrefs.UNSET_SIZE.
     */
    public boolean isPictureSizeSet(String id) {
        return !getPictureSize(id).equals(DefaultPrefs.UNSET_SIZE);
    }

    /**
     * Stored as text like the picture size, but the id is passed as given rather than through "" +
     * id.
     */
    public Size getPreviewSize(String id) {
        return CamUtil.sizeFromString(getString(KEY_PREF_ID_PREVIEW_SIZE, id, DefaultPrefs.PREVIEW_SIZE.toString()));
    }
    public void setPreviewSize(String id, Size value) {
        if(value == null) return;
        putString(KEY_PREF_ID_PREVIEW_SIZE, id, value.toString());
    }
    public boolean isPreviewSizeSet(String id) {
        return !getPreviewSize(id).equals(DefaultPrefs.UNSET_SIZE);
    }

    public Size getVideoSize(String id) {
        return CamUtil.sizeFromString(getString(KEY_PREF_ID_VIDEO_SIZE, id, DefaultPrefs.VIDEO_SIZE.toString()));
    }
    public void setVideoSize(String id, Size value) {
        putString(KEY_PREF_ID_VIDEO_SIZE, id, value.toString());
    }
    public boolean isVideoSizeSet(String id) {
        return !getVideoSize(id).equals(DefaultPrefs.UNSET_SIZE);
    }

    public int getVideoFps(String id) {
        // The same default that loadDefaultPrefs writes, so a reset camera reads as its default.
        return getInt(KEY_PREF_ID_VIDEO_FPS, id, DefaultPrefs.VIDEO_FPS);
    }
    public void setVideoFps(String id, int value) {
        putInt(KEY_PREF_ID_VIDEO_FPS, id, value);
    }

    /**
     * One global zoom value, 0.0F until set, not tied to any camera id.
     */
    public float getZoom() {
        return getFloat(KEY_PREF_ZOOM, 0.0F);
    }
    public void setZoom(float value) {
        putFloat(KEY_PREF_ZOOM, value);
    }

    /**
     * loadDefaultPrefs passes each camera id as factorId, giving one exposure compensation value
     * per camera.
     */
    public float getAECompensation(String factorId) {
        return getFloat(KEY_PREF_EXPOSURE_COMPENSATION_FACTOR, "" + factorId, DefaultPrefs.EXPOSURE_COMPENSATION);
    }
    public void setAECompensation(String factorId, float value) {
        putFloat(KEY_PREF_EXPOSURE_COMPENSATION_FACTOR, "" + factorId, value);
    }


    /**
     * As with picture sizes, "" + id maps a null id to the text "null".
     */
    public boolean getFlipH(String id) {
        return getBoolean(KEY_PREF_ID_FLIP_H, "" + id, DefaultPrefs.FLIP_H);
    }
    public void setFlipH(String id, boolean value) {
        putBoolean(KEY_PREF_ID_FLIP_H, "" + id, value);
    }

    public boolean getFlipV(String id) {
        return getBoolean(KEY_PREF_ID_FLIP_V, "" + id, DefaultPrefs.FLIP_V);
    }
    public void setFlipV(String id, boolean value) {
        putBoolean(KEY_PREF_ID_FLIP_V, "" + id, value);
    }

    /**
     * Decoded by FocusMode.parse; with nothing stored, DefaultPrefs.FOCUS_MODE's value is parsed.
     */
    public CameraCapabilities.FocusMode getFocusMode(String id) {
        return CameraCapabilities.FocusMode.parse(getInt(KEY_PREF_ID_FOCUS_MODE, id, DefaultPrefs.FOCUS_MODE.getValue()));
    }
    public void setFocusMode(String id, CameraCapabilities.FocusMode value) {
        putInt(KEY_PREF_ID_FOCUS_MODE, id, value.getValue());
    }
    /**
     * True unless FocusMode.parse returns null for the stored or default value, so this reports
     * whether a recognised mode is read back, not whether a key was ever written.
     */
    public boolean isFocusModeSet(String id) {
        return getFocusMode(id) != null;
    }

    /**
     * Uses a separate key from the photo focus mode but the same DefaultPrefs.FOCUS_MODE default;
     * loadDefaultPrefs writes that default to both keys.
     */
    public CameraCapabilities.FocusMode getVideoFocusMode(String id) {
        return CameraCapabilities.FocusMode.parse(getInt(KEY_PREF_ID_FOCUS_MODE_VIDEO, id, DefaultPrefs.FOCUS_MODE.getValue()));
    }
    public void setVideoFocusMode(String id, CameraCapabilities.FocusMode value) {
        putInt(KEY_PREF_ID_FOCUS_MODE_VIDEO, id, value.getValue());
    }
    public boolean isVideoFocusModeSet(String id) {
        return getVideoFocusMode(id) != null;
    }

    /**
     * The stored int goes through SceneMode.parse, defaulting to the value of
     * DefaultPrefs.SCENE_MODE.
     */
    public CameraCapabilities.SceneMode getSceneMode(String id) {
        return CameraCapabilities.SceneMode.parse(getInt(KEY_PREF_ID_SCENE_MODE, id, DefaultPrefs.SCENE_MODE.getValue()));
    }
    public void setSceneMode(String id, CameraCapabilities.SceneMode value) {
        putInt(KEY_PREF_ID_SCENE_MODE, id, value.getValue());
    }

    /**
     * Global path text; loadDefaultPrefs resets neither it nor the enable flag below.
     */
    public String getCustomStorage() {
        return getString(KEY_PREF_CUSTOM_STORAGE, "");
    }
    public void setCustomStorage(String storage) {
        putString(KEY_PREF_CUSTOM_STORAGE, storage);
    }

    public boolean getEnableCustomStorage() {
        return getBoolean(KEY_PREF_ENABLE_CUSTOM_STORAGE, DefaultPrefs.ENABLE_CUSTOM_STORAGE);
    }
    public void setEnableCustomStorage(boolean enable) {
        putBoolean(KEY_PREF_ENABLE_CUSTOM_STORAGE, enable);
    }

    public boolean getEnableLocationRecording() {
        return getBoolean(KEY_PREF_ENABLE_LOCATION_RECORDING, DefaultPrefs.ENABLE_LOCATION_RECORDING);
    }
    public void setEnableLocationRecording(boolean enable) {
         putBoolean(KEY_PREF_ENABLE_LOCATION_RECORDING, enable);
    }

    /**
     * String-valued settings such as grid mode, activator and sound style keep whatever text the
     * caller passes; nothing here checks it against a list of allowed values.
     */
    public String getGridMode() {
        return getString(KEY_PREF_GRID_MODE, DefaultPrefs.GRID_MODE);
    }
    public void setGridMode(String mode) {
        putString(KEY_PREF_GRID_MODE, mode);
    }

    public String getVolumeButtonsActivator() {
        return getString(KEY_PREF_ACTIVATOR_VOLUME_BUTTONS, DefaultPrefs.ACTIVATOR_VOLUME_BUTTONS);
    }
    public void setVolumeButtonsActivator(String activator) {
        putString(KEY_PREF_ACTIVATOR_VOLUME_BUTTONS, activator);
    }
    public int getWhistleSensitivity() {
        // The same default that loadDefaultPrefs writes.
        return getInt(KEY_PREF_WHISTLE_SENSITIVITY, DefaultPrefs.WHISTLE_SENSITIVITY);
    }
    public void setWhistleSensitivity(int sensitivity) {
        putInt(KEY_PREF_WHISTLE_SENSITIVITY, sensitivity);
    }

    /**
     * The values written here are expected to be the SoundStyleValues strings, with
     * DefaultPrefs.SOUND_STYLE used when nothing is stored.
     */
    public String getSoundStyle() {
        return getString(KEY_PREF_SOUND_STYLE, DefaultPrefs.SOUND_STYLE);
    }
    public void setSoundStyle(String style) {
        putString(KEY_PREF_SOUND_STYLE, style);
    }

    public boolean getEnableScreenFlash() {
        return getBoolean(KEY_PREF_ENABLE_SCREEN_FLASH, DefaultPrefs.ENABLE_SCREEN_FLASH);
    }
    public void setEnableScreenFlash(boolean enable) {
        putBoolean(KEY_PREF_ENABLE_SCREEN_FLASH, enable);
    }

    public boolean getRecordAudio() {
        return getBoolean(KEY_PREF_RECORD_AUDIO, DefaultPrefs.RECORD_AUDIO);
    }
    public void setRecordAudio(boolean enable) {
        putBoolean(KEY_PREF_RECORD_AUDIO, enable);
    }

    /**
     * The same default that loadDefaultPrefs writes.
     */
    public int getModule() {
        return getInt(KEY_PREF_MODULE, DefaultPrefs.MODULE);
    }
    public void setModule(int module) {
        putInt(KEY_PREF_MODULE, module);
    }

    /**
     * Resets the global whistle sensitivity, grid mode, record audio, sound style and module, then
     * the per-camera keys for each camera id. Language, shot countdown, shutter sound, zoom,
     * custom storage and its enable flag, location recording, screen flash, the volume-button
     * activator and video flash mode are left untouched.
     */
    public void loadDefaultPrefs() {

        setWhistleSensitivity(DefaultPrefs.WHISTLE_SENSITIVITY);
        setGridMode(DefaultPrefs.GRID_MODE);

        setRecordAudio(DefaultPrefs.RECORD_AUDIO);
        setSoundStyle(DefaultPrefs.SOUND_STYLE);
        setModule(DefaultPrefs.MODULE);

        // Only cameras returned by CamUtil.getCameraList at this moment get per-camera defaults;
        // entries saved earlier under other ids keep their values.
        for(String id : CamUtil.getCameraList()) {

            setVideoFps(id, DefaultPrefs.VIDEO_FPS);
            setVideoSize(id, DefaultPrefs.VIDEO_SIZE);
            setAECompensation(id, DefaultPrefs.EXPOSURE_COMPENSATION);
            setFlashMode(id, DefaultPrefs.FLASH_MODE);
            setFlipH(id, DefaultPrefs.FLIP_H);
            setFlipV(id, DefaultPrefs.FLIP_V);
            setFocusMode(id, DefaultPrefs.FOCUS_MODE);
            setVideoFocusMode(id, DefaultPrefs.FOCUS_MODE);
            // Goes through setPictureSize, which ignores a null size, unlike setVideoSize above.
            setPictureSize(id, DefaultPrefs.PICTURE_SIZE);
            setPreviewSize(id, DefaultPrefs.PREVIEW_SIZE);
            setSceneMode(id, DefaultPrefs.SCENE_MODE);
            setWhiteBalance(id, DefaultPrefs.WHITE_BALANCE);
        }
    }

}
