/*
 * Checks the packet framing and retry rules that the connection code relies on. The first test
 * builds packets and replies by hand. Each has a header of length, token and CRC16 over the
 * token-encrypted content, and the replies are fed straight to handleTcpResponse to see which
 * cached packet each one completes. The second test sends a packet with a broken CRC through the
 * running connection and times how long it takes to fail. Seen records what the app reports to a
 * packet's delegate. waiting caches a STATUS packet under its mac, second command and command, as
 * if it had already been sent.
 */
package com.minovel.library.service;

import com.minovel.StandIn;
import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.util.CRCTools;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.VerifyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The packet rules the connection rests on. */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
    private static final String TOKEN = "1A2B3C4D";

    @Test
    public void framesSplitReadsAndRepliesMatchedToTheirPacket() {
        // The CRC is pinned on the nine-digit check string, so a changed algorithm fails here
        // before the framing checks run.
        assertEquals("4B37", HexHelper.bytesToHexString(CRCTools.CRC16("123456789".getBytes())));
        Constants.APP_TOKEN = TOKEN;
        Config.SERVER_MAC = "ACCF23000000";
        byte[] p = DataPacketFactory.createRetainPacket(StandIn.HEAT, Command.CONNECT, "0000", "5A3C91E2B401", null).getHexPacket();
        // The first 8 bytes, 16 hex chars, form the header: 2 bytes of length, 4 of token and 2 of
        // CRC.
        String head = HexHelper.bytesToHexString(p).substring(0, 16);
        // Everything after the header is content, encrypted with the token before the CRC is taken
        // over it.
        byte[] content = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(TOKEN), Arrays.copyOfRange(p, 8, p.length));
        assertEquals(String.format("%04X", p.length) + TOKEN + HexHelper.bytesToHexString(CRCTools.CRC16(content)), head);
        // The decrypted content must start with 01 and the server MAC set above and end with the
        // code passed in; the four dots accept any value.
        assertTrue(HexHelper.bytesToHexString(content).matches("01ACCF23000000ACCF23000001....1000005A3C91E2B401"));

        // STATUS requests wait for a hub, its child 0102 and a thermostat; one read brings two replies and half a third.
        Seen master = waiting(StandIn.HUB, "0000");
        Seen child = waiting(StandIn.HUB, "0102");
        Seen heat = waiting(StandIn.HEAT, "0000");
        // This reply has 20 content bytes, so its length field is 001C and its whole text is 56
        // hex chars.
        String one = reply(StandIn.HUB, "0102", "00AB");
        String two = reply(StandIn.HEAT, "0000", "01");
        String split = reply(StandIn.HUB, "0000", "00CD");
        // The first 20 chars of the third reply are its 16-char header plus 4 chars of content, so
        // the handler must keep them until the next read completes the frame.
        TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), one + two + split.substring(0, 20));
        // RESULT 00 passes on 11, the slave and the remaining data; the thermostat's RESULT 01 is
        // reported as OFFLINE instead.
        assertEquals("110102AB", child.result);
        assertEquals(DeviceStatus.OFFLINE, heat.failed);
        assertNull(master.result);
        TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), split.substring(20));
        assertEquals("110000CD", master.result);
        // All three answered packets must have left the cache.
        assertFalse(PacketManager.getAllCachedPacket().keySet().toString().contains("ACCF"));

        // A reply leaves a packet not yet sent: it may have replaced the one the reply answers.
        Seen unsent = new Seen();
        PacketManager.putTcpPacket("unsent", DataPacketFactory.createRetainPacket(StandIn.HEAT, Command.STATUS, "0000", "", unsent));
        TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), reply(StandIn.HEAT, "0000", "00"));
        // The unsent packet has no send time, so the matching reply does not complete it and it
        // stays cached.
        assertNull(unsent.result);
        assertTrue(PacketManager.getAllCachedPacket().containsKey("unsent"));
    }

    @Test
    public void anUnansweredPacketIsSentTwiceThenFails() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.runConnectService();
            final Seen seen = new Seen();
            RetainPacket lost = DataPacketFactory.createRetainPacket(StandIn.HEAT, Command.STATUS, "0000", "", seen);
            // Bytes 6 and 7 hold the CRC, so flipping a bit of byte 6 breaks only the check and
            // leaves length and token intact.
            lost.getHexPacket()[6] ^= 1; // a bad CRC: the server drops it unanswered
            long start = System.currentTimeMillis();
            PacketManager.putTcpPacket("lost", lost);
            StandIn.waitFor("FAIL", () -> seen.failed == DeviceStatus.FAIL);
            // The packet is retried before it fails, so failure takes more than 12 seconds and
            // exactly two sends are counted.
            assertTrue(System.currentTimeMillis() - start > 12000);
            assertEquals(2, lost.getCountSent());
        } finally {
            cloud.stop();
            // Waiting for START after the stop ensures the connection is down before the test
            // returns.
            StandIn.waitFor("disconnect", () -> SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.START);
        }
    }

    private static Seen waiting(String mac, String slave) {
        Seen seen = new Seen();
        RetainPacket p = DataPacketFactory.createRetainPacket(mac, Command.STATUS, slave, "", seen);
        // A send time of 1 marks the packet as already sent, which a reply needs in order to match
        // it, as the unsent case in the first test shows.
        p.setPrevSendTime(1);
        PacketManager.putTcpPacket(p.getMac() + p.getSecondCmd() + p.getCmd(), p);
        return seen;
    }

    /** A reply (TYPE 81) from the server for the mac and slave: cmd STATUS, data RESULT first. */
    private static String reply(String mac, String slave, String data) {
        // The content holds TYPE 81, the server MAC, the device MAC, 0001, command 11 and the
        // slave, then the data with its RESULT byte first.
        byte[] content = HexHelper.hexStringToBytes("81ACCF23000000" + mac + "0001" + "11" + slave + data);
        byte[] token = HexHelper.hexStringToBytes(TOKEN);
        // The length counts the 8-byte header as well, the same way as in the frames the app
        // builds.
        return String.format("%04X", content.length + 8) + TOKEN + HexHelper.bytesToHexString(CRCTools.CRC16(content))
                + HexHelper.bytesToHexString(VerifyTools.tokensEncrypt(token, content));
    }

    private static class Seen implements DataSendDelegate {
        /**
         * Both fields are volatile because another thread may write them while waitFor polls them
         * from the test thread.
         */
        volatile Object result;
        volatile DeviceStatus failed;

        @Override
        public void notifyTcpPacketSendSucceed(Object result) {
            this.result = result;
        }

        @Override
        public void notifyTcpPacketFailed(DeviceStatus status) {
            failed = status;
        }
    }
}
