package com.minovel.library.util;

import com.minovel.library.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import static com.minovel.library.util.HexHelper.bytesToHexString;
import static com.minovel.library.util.HexHelper.hexStringToBytes;
import static org.junit.Assert.assertEquals;

/** The provisioning packets against their framing, CRC and checksum rules (a zone west of UTC, a UTF-8 network). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceUtilTest {
    private static final String MAC = "ACCF23000007";
    private static final String SERVER = bytesToHexString("config.vendor.example".getBytes(StandardCharsets.US_ASCII)) + "07EA";

    @Test
    public void oneKeyPacketAndApAccountFollowTheirRules() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            Constants.APP_TOKEN = "1A2B3C4D";
            String oneKey = AddDeviceUtil.createOneKeyPacket(MAC);
            byte[] plain = VerifyTools.tokensEncrypt(hexStringToBytes("1A2B3C4D"), hexStringToBytes(oneKey.substring(16)));
            assertEquals(String.format("%04X", oneKey.length() / 2) + "1A2B3C4D" + bytesToHexString(CRCTools.CRC16(plain)),
                    oneKey.substring(0, 16));
            assertEquals("02000000000000" + MAC + "000133FF00" + "FB" + SERVER, bytesToHexString(plain));

            byte[] ssid = "Café 5G".getBytes(StandardCharsets.UTF_8);
            byte[] password = "pässwort".getBytes(StandardCharsets.UTF_8);
            byte[] ap = hexStringToBytes(AddDeviceUtil.createAPAccount(MAC, "Café 5G", "pässwort"));
            int at = 17 + ssid.length + password.length;
            assertEquals(bytesToHexString("2026APCG".getBytes(StandardCharsets.US_ASCII)) + MAC + "01"
                    + String.format("%02X%02X", ssid.length, password.length) + bytesToHexString(ssid)
                    + bytesToHexString(password) + bytesToHexString(new byte[]{ap[at]}) + "FB" + SERVER, bytesToHexString(ap));
            // The check byte is the low byte of the sum of every other byte of the packet.
            int sum = -(ap[at] & 0xFF);
            for (byte b : ap) {
                sum += b & 0xFF;
            }
            assertEquals(sum & 0xFF, ap[at] & 0xFF);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
