package com.minovel.library.util;

import java.util.TimeZone;

public class TimezoneUtil {

    /** The phone's offset from UTC in whole hours. */
    public static int getCurTimeZone() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /** The phone's offset as one hex byte: -12 is "F4". */
    public static String getTimeZone() {
        return HexHelper.DecConvertHex(getCurTimeZone());
    }
}
