package com.minovel.library.util;

import com.minovel.library.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** The provisioning packets against their framing, CRC and checksum rules (a zone west of UTC, a UTF-8 network). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceUtilTest {
    private static final String MAC = "ACCF23000007";
    private static final String DOMAIN = hex("config.vendor.example".getBytes(StandardCharsets.US_ASCII));

    @Test
    public void oneKeyPacketAndApAccountFollowTheirRules() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            Constants.APP_TOKEN = "1A2B3C4D";
            byte[] oneKey = bytes(AddDeviceUtil.createOneKeyPacket(MAC));
            byte[] plain = new byte[oneKey.length - 8];
            for (int i = 0; i < plain.length; i++) {
                plain[i] = (byte) (oneKey[8 + i] ^ oneKey[2 + i % 4]);
            }
            assertEquals(oneKey.length, (oneKey[0] & 0xFF) << 8 | (oneKey[1] & 0xFF));
            assertEquals("1A2B3C4D", hex(oneKey).substring(4, 12));
            assertEquals(crc16(plain), hex(oneKey).substring(12, 16));
            assertEquals("02" + "000000000000" + MAC + "0001" + "33" + "FF00" + "FB" + DOMAIN + "07EA", hex(plain));

            String ssid = "Café 5G";
            String password = "pässwort";
            byte[] ap = bytes(AddDeviceUtil.createAPAccount(MAC, ssid, password));
            int s = ssid.getBytes(StandardCharsets.UTF_8).length;
            int p = password.getBytes(StandardCharsets.UTF_8).length;
            String expected = hex("2026APCG".getBytes(StandardCharsets.US_ASCII)) + MAC + "01"
                    + String.format("%02X%02X", s, p) + hex((ssid + password).getBytes(StandardCharsets.UTF_8));
            int at = 17 + s + p;
            assertEquals(expected, hex(ap).substring(0, 2 * at));
            assertEquals("FB" + DOMAIN + "07EA", hex(ap).substring(2 * at + 2));
            // The check byte is the low byte of the sum of every other byte of the packet.
            int sum = 0;
            for (int i = 0; i < ap.length; i++) {
                sum += i == at ? 0 : ap[i] & 0xFF;
            }
            assertEquals(sum & 0xFF, ap[at] & 0xFF);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** CRC-16/MODBUS, high byte first. */
    private static String crc16(byte[] b) {
        int crc = 0xFFFF;
        for (byte x : b) {
            crc ^= x & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return String.format("%04X", crc);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
