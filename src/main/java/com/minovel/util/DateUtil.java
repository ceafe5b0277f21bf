package com.minovel.util;

import java.util.Locale;

public class DateUtil {

    /**
     * Formats a time of day as HH:mm, for example 7, 5 gives "07:05".
     */
    public static String getTime(int hour, int minute) {
        return String.format(Locale.US, "%02d:%02d", hour, minute);
    }
}
