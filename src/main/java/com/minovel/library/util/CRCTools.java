package com.minovel.library.util;

public class CRCTools {

    /** CRC-16/MODBUS of the bytes, two bytes, high byte first. */
    public static byte[] CRC16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return new byte[]{(byte) (crc >> 8), (byte) crc};
    }
}
