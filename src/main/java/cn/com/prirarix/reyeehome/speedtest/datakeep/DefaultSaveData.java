/*
 * Stores and reads named strings in the private "speedtest" preferences file.
 */
package cn.com.prirarix.reyeehome.speedtest.datakeep;

import android.content.Context;

/**
 * String settings kept in the app's SharedPreferences.
 */
public class DefaultSaveData {
    private static final String PREFS_NAME = "speedtest";

    /**
     * Returns null when the key was never written.
     */
    public static String readStringData(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void writeStringData(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read that
        // follows already sees the value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
