/*
 * Loads assets/config.properties afresh on every getString call and returns the trimmed value for
 * the key.
 */
package com.callenia.yjb.root.uninstall.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's plain settings, read from assets/config.properties.
 */
public class AppConfig {

    /** The value of the key, or null when the key is missing, empty or the file cannot be read. */
    public static String getString(Context context, String key) {
        Properties properties = new Properties();
        try {
            InputStream in = context.getAssets().open("config.properties");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
        String value = properties.getProperty(key);
        // Properties.load already strips leading whitespace from values, so trim removes only the
        // trailing spaces.
        return TextUtils.isEmpty(value) ? null : value.trim();
    }
}
