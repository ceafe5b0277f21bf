package com.minovel.util;

import java.util.Locale;

/**
 * Editing of the 0506 and 0204 program strings (hex, one byte = two characters).
 */
public class ProgramDataUtil {

    /**
     * 0506 slot time: hour byte then minute byte, for example 7:30 gives "071E".
     */
    public static String TimeInt2Hex0506(int hour, int minute) {
        return toHexByte(hour) + toHexByte(minute);
    }

    /**
     * 0204 slot time: one byte counting quarter hours, for example 8:30 gives "22".
     */
    public static String TimeInt2Hex0204(int hour, int minute) {
        return toHexByte((hour * 60 + minute) / 15);
    }

    /**
     * A raw temperature byte ((°C + 20) * 2), for example 84 gives "54".
     */
    public static String TempInt2Hex(int value) {
        return toHexByte(value);
    }

    /**
     * Returns data with the characters from start (inclusive) to end (exclusive) replaced by hex.
     */
    public static String ChangeProgramData(String data, int start, int end, String hex) {
        return data.substring(0, start) + hex + data.substring(end);
    }

    private static String toHexByte(int value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }
}
