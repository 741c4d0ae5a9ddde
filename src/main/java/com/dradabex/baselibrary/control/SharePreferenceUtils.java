/*
 * Every getter and putter opens the private preferences file by name on each call; each overload
 * uses the boolean, String or long accessor that matches the type of its default or value.
 */
package com.dradabex.baselibrary.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's preferences file "Leipai" (the file UserUtils reads too).
 */
public class SharePreferenceUtils {
    private static final String FILE_NAME = "Leipai";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Exposed so callers can batch several puts and then commit or apply them once.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        return getSp(context).edit();
    }

    public static boolean getValue(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static String getValue(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static long getValue(Context context, String key, long defValue) {
        return getSp(context).getLong(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        // apply updates memory at once and disk in the background, so an immediate read sees the
        // new value, but a process crash can lose it.
        getEditor(context).putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    public static void putValue(Context context, String key, long value) {
        getEditor(context).putLong(key, value).apply();
    }
}
