package com.minovel.library.util;

/**
 * Hex text and bytes. Hex is written in upper case.
 */
public class HexHelper {

    public static String bytesToHexString(byte[] b) {
        return b == null ? "" : bytesToHexString(b, b.length);
    }

    public static String bytesToHexString(byte[] b, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** One byte (0-255) as two hex digits. */
    public static String DecConvertHex(int value) {
        return String.format("%02X", value & 0xFF);
    }

    /** The value in hex, at least two digits. */
    public static String intToHex(int value) {
        String hex = Integer.toHexString(value).toUpperCase();
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
