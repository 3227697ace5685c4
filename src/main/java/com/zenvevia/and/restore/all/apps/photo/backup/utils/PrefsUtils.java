/*
 * Reads and writes the preferences file named after the package in private mode, with boolean and
 * string lookups that fall back to the caller's default and a boolean write committed through
 * apply without waiting.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default preferences.
 */
public class PrefsUtils {

    private final SharedPreferences preferences;

    public PrefsUtils(Context context) {
        // packageName + "_preferences" is the file the framework's default preferences use, so
        // values are shared with it.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public Boolean getFromPrefsWithDefault(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public String getFromPrefsWithDefault(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveToPrefs(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
