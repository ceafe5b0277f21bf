/*
 * Package-private pass-throughs to HexHelper's byte-to-hex and one-byte conversions.
 */
package com.minovel.library.util;

class DataTypeConverter {

    static String bytesToHexString(byte[] b) {
        return HexHelper.bytesToHexString(b);
    }

    static String DecConvertHex(int value) {
        return HexHelper.DecConvertHex(value);
    }
}
