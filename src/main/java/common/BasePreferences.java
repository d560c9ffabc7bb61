/*
 * Wraps the app's default shared preferences so that subclasses can read settings from the
 * protected field and write single values. Each write opens its own editor and applies it
 * asynchronously, so several writes are never grouped into one commit.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Base of the settings classes: the app's default shared preferences. */
public class BasePreferences {

    protected final SharedPreferences preferences;

    public BasePreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void saveFloat(String key, float value) {
        preferences.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
