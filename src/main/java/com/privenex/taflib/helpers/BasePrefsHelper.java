/*
 * Wraps one private SharedPreferences file, named by the subclass, and passes each change it
 * reports on to the PrefsListeners added here. The constructor registers one platform listener, so
 * changes made by the puts, keyed ones included, reach those listeners with the full stored key.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.taflib.types.WeakArrayList;

/**
 * Typed access to one shared preferences file. Every put is saved at once (apply); the overloads
 * with an id keep one value per id under the key "key_id".
 */
public abstract class BasePrefsHelper {

    public interface PrefsListener {
        void onPrefChanged(String key);
    }

    protected Context mContext;
    private final SharedPreferences mPrefs;
    private final WeakArrayList<PrefsListener> mListeners = new WeakArrayList<>();

    /**
     * Kept in a field: SharedPreferences holds its listeners weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // The platform calls this on the main thread once per changed key; a value put with an
            // id arrives under the combined key, such as "flash_2".
            for (PrefsListener listener : mListeners) {
                listener.onPrefChanged(key);
            }
        }
    };

    public BasePrefsHelper(Context context) {
        mContext = context.getApplicationContext();
        // Called from the constructor, before a subclass's own fields are set, so the subclass
        // must return the name without relying on them.
        mPrefs = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    protected abstract String getSharedPreferencesName();

    /**
     * Key "flash" with id "2" gives "flash_2"; the pair key "a_b", id "c" and the pair key "a", id
     * "b_c" both map to "a_b_c".
     */
    private static String key(String key, String id) {
        return key + "_" + id;
    }

    public void addPrefsListener(PrefsListener listener) {
        mListeners.addUnique(listener);
    }

    public void removePrefsListener(PrefsListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Writes pending values synchronously.
     */
    public void commit() {
        // Blocks the calling thread until the write is done.
        mPrefs.edit().commit();
    }

    /**
     * Each typed getter returns def when the key is absent; a key stored as another type makes the
     * platform throw ClassCastException.
     */
    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }
    /**
     * apply updates memory at once and writes to disk in the background, so a get right after it
     * already sees the new value.
     */
    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
    public String getString(String key, String id, String def) {
        return getString(key(key, id), def);
    }
    public void putString(String key, String id, String value) {
        putString(key(key, id), value);
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }
    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
    public int getInt(String key, String id, int def) {
        return getInt(key(key, id), def);
    }
    public void putInt(String key, String id, int value) {
        putInt(key(key, id), value);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }
    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }
    public boolean getBoolean(String key, String id, boolean def) {
        return getBoolean(key(key, id), def);
    }
    public void putBoolean(String key, String id, boolean value) {
        putBoolean(key(key, id), value);
    }

    public float getFloat(String key, float def) {
        return mPrefs.getFloat(key, def);
    }
    public void putFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }
    public float getFloat(String key, String id, float def) {
        return getFloat(key(key, id), def);
    }
    public void putFloat(String key, String id, float value) {
        putFloat(key(key, id), value);
    }
}
