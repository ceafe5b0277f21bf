/*
 * Static helpers that read and write boolean, int and string values in one preferences file
 * private to the app, fetching the preferences again from the given context on each call. Booleans
 * and ints can be written here; strings are only read.
 */
package com.minovel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-device settings kept in the app's preferences file "device_settings".
 */
public class SharedPreUtil {

    private static final String FILE_NAME = "device_settings";

    /**
     * Every helper goes through this method, so all keys share the single file named by FILE_NAME.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        // apply() makes the value visible to later reads at once and writes it to disk in the
        // background.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putIntValue(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }
}
