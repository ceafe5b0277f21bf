/*
 * Writes error and warning messages to Android's log under one tag; a null message is logged as
 * "null".
 */
package com.minovel.library.util;

import android.util.Log;

public class Log4j {
    private static final String TAG = "Log4j";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
