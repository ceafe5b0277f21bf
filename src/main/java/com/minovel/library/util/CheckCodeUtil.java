package com.minovel.library.util;

/**
 * Parts of the AP account packet's check code.
 */
class CheckCodeUtil {

    /** Sum of the unsigned bytes. */
    static int bytes2int(byte[] b) {
        int sum = 0;
        for (byte x : b) {
            sum += x & 0xFF;
        }
        return sum;
    }

    /** The value of a hex number. */
    static int hex2int(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /** Sum of the characters. */
    static int str2char2int(String s) {
        int sum = 0;
        for (int i = 0; i < s.length(); i++) {
            sum += s.charAt(i);
        }
        return sum;
    }

    /** Sum of the bytes of a hex string. */
    static int hexstr2int(String hex) {
        return bytes2int(HexHelper.hexStringToBytes(hex));
    }
}
