/*
 * Reads one int from the default SharedPreferences, returning defaultValue when the key is absent.
 */
package com.bytedance.bdtracker;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class Prefs {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
