/*
 * Checks AddDeviceUtil's two provisioning packets byte for byte, then that stop() halts its
 * senders. The one-key body is decrypted by applying VerifyTools.tokensEncrypt again with the same
 * token. The second test fakes a Wi-Fi connection through Robolectric's shadow and counts sends as
 * broadcast intents.
 */
package com.minovel.library.util;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.minovel.StandIn;
import com.minovel.library.config.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.TimeZone;

import static com.minovel.library.util.HexHelper.bytesToHexString;
import static com.minovel.library.util.HexHelper.hexStringToBytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** The provisioning packets against their framing, CRC and checksum rules (a zone west of UTC, a UTF-8 network). */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceUtilTest {
    private static final String MAC = "ACCF23000007";
    /**
     * A host name's ASCII bytes in hex, followed by a two-byte field; both packets end with this.
     */
    private static final String SERVER = bytesToHexString("config.vendor.example".getBytes(StandardCharsets.US_ASCII)) + "07EA";

    @Test
    public void oneKeyPacketAndApAccountFollowTheirRules() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is JVM-wide, so it is pinned for the packets' zone-dependent byte and
        // restored in the finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        try {
            // This static must be read by createOneKeyPacket, since the token appears in the
            // header; it is not reset afterwards.
            Constants.APP_TOKEN = "1A2B3C4D";
            String oneKey = AddDeviceUtil.createOneKeyPacket(MAC);
            byte[] plain = VerifyTools.tokensEncrypt(hexStringToBytes("1A2B3C4D"), hexStringToBytes(oneKey.substring(16)));
            // The header holds the total length in bytes as four hex digits (half the hex string's
            // length), then the token, then the CRC16 of the decrypted body.
            assertEquals(String.format("%04X", oneKey.length() / 2) + "1A2B3C4D" + bytesToHexString(CRCTools.CRC16(plain)),
                    oneKey.substring(0, 16));
            assertEquals("02000000000000" + MAC + "000133FF00" + "FB" + SERVER, bytesToHexString(plain));

            byte[] ssid = "Café 5G".getBytes(StandardCharsets.UTF_8);
            byte[] password = "pässwort".getBytes(StandardCharsets.UTF_8);
            byte[] ap = hexStringToBytes(AddDeviceUtil.createAPAccount(MAC, "Café 5G", "pässwort"));
            // These are byte lengths, not character counts: "Café 5G" is 8 UTF-8 bytes and
            // "pässwort" is 9. The check byte therefore sits at 17 + 8 + 9 = 34, after the 8-byte
            // tag, 6-byte MAC, type byte and two length bytes.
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

    /** The phone on the device's AP, no answer yet: stop() ends the sending of the Wi-Fi account, AP and SmartLink. */
    @Test
    public void stopEndsTheApAccountSending() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is quoted as WifiInfo reports SSIDs, so the phone appears joined to the
        // device's access point.
        shadowOf(wifi).setSSID("\"" + APModeManager.SSID + "\"");
        shadowOf(wifi).setMacAddress("AC:CF:23:99:00:01");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        AddDeviceUtil util = new AddDeviceUtil(app, false);
        util.startEasylink("HomeNet", "secret12");
        util.sendPacket("HomeNet", "secret12");
        StandIn.waitFor("the first datagram", () -> datagrams(app) > 0);
        util.stop();
        Thread.sleep(2500);
        long sent = datagrams(app);
        try (DatagramSocket device = new DatagramSocket(49999, InetAddress.getByName("127.0.0.1"))) {
            // 3.5 s spans seven SmartLink periods of 500 ms on port 49999, so a timed-out receive
            // means no SmartLink datagram reached this socket.
            device.setSoTimeout(3500);
            assertThrows(SocketTimeoutException.class, () -> device.receive(new DatagramPacket(new byte[256], 256)));
        }
        assertEquals(sent, datagrams(app));
    }

    private static long datagrams(Application app) {
        // Counts every matching broadcast recorded so far, so callers compare snapshots.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "datagram.send".equals(i.getAction())).count();
    }
}
