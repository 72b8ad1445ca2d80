/*
 * Keeps app settings in one SharedPreferences file behind a lazily created singleton, with typed
 * getters and setters. The private constructor binds to the context from App.getAppContext(). If
 * that fails, the exception is printed and _sharedPreferences stays null, so setContext or
 * checkNullSharePre must rebind before any getter or putter runs. Every putter and clear method
 * commits at once through the single editor created with the preferences. Getters without a
 * default return null, -1 or false for a missing key.
 */
package com.tormerel.mywallet.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerel.mywallet.App;

public class CacheBase {
    private final String PREF_NAME = "BatteryNotification"; // Name file value
    /**
     * Both fields are replaced together by setContext, so the editor always writes to the
     * preferences object the getters read.
     */
    private SharedPreferences _sharedPreferences;
    private SharedPreferences.Editor _editor;
    private Context mContext;

    /**
     * Key names shared by callers, so every screen reads and writes the same entries in the same
     * file.
     */
    public static final String PREF_LANGUAGE_SELECTED = "language_selected";
    public static final String PREF_NOTE_BACKGROUND = "backgound_note";
    public static final String PREF_NOTE_BACKGROUND_COLOR = "backgound_note_color";
    public static final String PREF_SETTING_FIRT = "Setting_FIRT";
    public static final String PREF_LANGUAGE_CODE_SELECTED = "language_code_selected";
    public static final String PREF_CURRENCY_CODE = "currency_code";
    public static final String PREF_CURRENCY_SYMBOL = "currency_symbol";
    public static final String PREF_CURRENCY_DIGITS = "currency_digits";
    public static final String KEY_LOCK_PASS = "pass_lock";

    private static CacheBase INSTANCE = null;

    /**
     * Synchronized so two threads asking at the same moment cannot each build an instance.
     */
    public synchronized static CacheBase getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CacheBase();
        }
        return INSTANCE;
    }

    private CacheBase() {
        try {
            if (_sharedPreferences == null) {
                Context context = App.getAppContext();
                _sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                _editor = _sharedPreferences.edit();
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Rebinds the preferences and editor to the given context's file of the same name; mContext is
     * only stored here.
     */
    public void setContext(Context context) {
        mContext = context;
        _sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        _editor = _sharedPreferences.edit();
    }

    public boolean contains(String key) {
        return _sharedPreferences.contains(key);
    }


    /**
     * Getter
     */
    public String getString(String keyName) {
        // Missing keys give null, so callers must null-check; use the two-argument overload to
        // supply a default.
        return _sharedPreferences.getString(keyName, null);
    }

    public int getInt(String keyName) {
        // A missing key reads as -1, which looks the same as a stored -1.
        return _sharedPreferences.getInt(keyName, -1);
    }

    public int getInt(String keyName, int defaultValue) {
        return _sharedPreferences.getInt(keyName, defaultValue);
    }

    public float getFloat(String keyName, float defaultValue) {
        return _sharedPreferences.getFloat(keyName, defaultValue);
    }

    public long getLong(String keyName) {
        return _sharedPreferences.getLong(keyName, -1);
    }

    /**
     * The int default is widened to long, so a missing key returns, for example, 0L when 0 is
     * passed.
     */
    public long getLong(String keyName, int defaultValue) {
        return _sharedPreferences.getLong(keyName, defaultValue);
    }

    /**
     * Clear
     *
     * @param keyName the name value
     */
    public void clear(String keyName) {

        // commit writes to disk before returning, so the removal is in place when this method
        // returns, at the cost of blocking the calling thread.
        _editor.remove(keyName);
        _editor.commit();
    }

    public void clearAll() {
        // Removes every key in this file, including language, currency and lock settings, not just
        // one group.
        _editor.clear();
        _editor.commit();
    }

    public String getString(String keyName, String defaultValue) {
        return _sharedPreferences.getString(keyName, defaultValue);
    }

    public boolean getBoolean(String keyName) {
        return _sharedPreferences.getBoolean(keyName, false);
    }

    public boolean getBoolean(String keyName, boolean defaultValue) {
        return _sharedPreferences.getBoolean(keyName, defaultValue);
    }

    /**
     * Rebinds to the application context only when the preferences were never obtained, for
     * example after the constructor's failure was swallowed.
     */
    public void checkNullSharePre() {
        try {
            if (_sharedPreferences == null) {
                setContext(App.getAppContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /* Setter */

    public void putString(String keyName, String value) {
        // A null key is silently ignored by every putter, so nothing is written.
        if (keyName == null) {
            return;
        }

        // A null value removes the key, and Android treats putString with null as a removal too.
        if (value == null) {
            _editor.remove(keyName);
        }
        _editor.putString(keyName, value);
        _editor.commit();
    }

    public void putInt(String keyName, int value) {
        if (keyName == null) {
            return;
        }

        _editor.putInt(keyName, value);
        _editor.commit();
    }

    public void putFloat(String keyName, float value) {
        if (keyName == null) {
            return;
        }

        _editor.putFloat(keyName, value);
        _editor.commit();
    }

    public void putLong(String keyName, long value) {
        if (keyName == null) {
            return;
        }

        _editor.putLong(keyName, value);
        _editor.commit();
    }

    public void putBoolean(String keyName, boolean value) {
        if (keyName == null) {
            return;
        }

        _editor.putBoolean(keyName, value);
        _editor.commit();
    }
}
