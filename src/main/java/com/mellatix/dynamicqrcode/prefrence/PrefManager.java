/*
 * Keeps the app's settings as strings in one private SharedPreferences file, which each call opens
 * by name; the key constants name the stored values and are shared with the screens and the tests.
 */
package com.mellatix.dynamicqrcode.prefrence;

import android.content.Context;

/**
 * The app's settings, kept as strings in its SharedPreferences. A key that was never saved reads
 * as "".
 */
public class PrefManager {
    private static final String PREF_NAME = "dynamicqrcode";

    public static final String URL = "url";
    public static final String PREF_CROP_MODE = "crop_mode";
    public static final String PREF_CROP_WIDTH = "crop_width";
    public static final String PREF_CROP_HEIGHT = "crop_height";
    public static final String PREF_DISPLAY_SIZE = "display_size";
    public static final String PREF_DISPLAY_MODE = "display_mode";

    public static String getPref(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void savePref(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPref straight after sees the new value.
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
