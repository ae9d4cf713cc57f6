/*
 * Wraps the default SharedPreferences with one-line setters. Each setter opens its own editor and
 * calls apply(), which updates memory at once and writes to disk in the background.
 */
package su.j2e.af.system.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the application's default shared preferences.
 */
public class PrefsHelper {

    private final SharedPreferences mPrefs;

    public PrefsHelper(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Raw access for reads, and for edits the setters do not cover.
     */
    public SharedPreferences get() {
        return mPrefs;
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A null value removes the key, because Editor.putString treats null like remove.
     */
    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
