package com.minovel.library.service;

import android.content.Context;

import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.util.CRCTools;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.VerifyTools;

import java.util.Map;

/**
 * The inbound side of the server connection. A read may hold part of a packet or several; each
 * whole packet (by its LEN) is decrypted with the TOKEN of its header, checked against its CRC,
 * handed to its device and matched to the packet waiting for it.
 */
public class TcpResponseHandler {
    private static final int MIN_LEN = 8 + 18;
    private static final int MAX_LEN = 4096;
    /** A partial packet older than this is dropped; the rest of it would come at once. */
    private static final long STALE_MS = 5000;
    private static final String TYPE_REPLY = "81";
    private static final String TYPE_PUSH = "82";

    private static final StringBuilder pending = new StringBuilder();
    private static long pendingTime;

    /**
     * Takes one read, as upper-case hex. What a waiting packet's observer gets: the data after
     * RESULT for the app's commands (login TOKEN+SERVERMAC, the online query TYPE+VCODE), and
     * CMD(2)+SLAVE(4)+the data after RESULT for a device command. RESULT 01 reports OFFLINE, 02
     * FAIL.
     */
    public static synchronized void handleTcpResponse(Context context, String hexPacket) {
        long now = System.currentTimeMillis();
        if (pending.length() > 0 && now - pendingTime > STALE_MS) {
            Log4j.e("dropped stale partial packet " + pending);
            pending.setLength(0);
        }
        pending.append(hexPacket);
        pendingTime = now;
        while (pending.length() >= 4) {
            int len = Integer.parseInt(pending.substring(0, 4), 16);
            if (len < MIN_LEN || len > MAX_LEN) {
                Log4j.e("dropped data with a bad length " + pending);
                pending.setLength(0);
                return;
            }
            if (pending.length() < 2 * len) {
                return;
            }
            String packet = pending.substring(0, 2 * len);
            pending.delete(0, 2 * len);
            try {
                handlePacket(packet);
            } catch (RuntimeException e) {
                Log4j.e("packet " + packet + " failed: " + e);
            }
        }
    }

    private static void handlePacket(String packet) {
        byte[] token = HexHelper.hexStringToBytes(packet.substring(4, 12));
        byte[] content = VerifyTools.tokensEncrypt(token, HexHelper.hexStringToBytes(packet.substring(16)));
        if (!HexHelper.bytesToHexString(CRCTools.CRC16(content)).equals(packet.substring(12, 16))) {
            Log4j.e("dropped packet with a bad CRC " + packet);
            return;
        }
        // TYPE(1) SERVERMAC(6) DEVICEMAC(6) SERIAL(2) CMD(1) SLAVE(2) DATA
        String contentHex = HexHelper.bytesToHexString(content);
        String type = contentHex.substring(0, 2);
        String mac = contentHex.substring(14, 26);
        String cmd = contentHex.substring(30, 32);
        String slave = contentHex.substring(32, 36);
        String data = contentHex.substring(36);
        Log4j.e("received " + type + " cmd " + cmd + " " + mac + "/" + slave + " data " + data);

        boolean deviceCmd = Integer.parseInt(cmd, 16) >= 0x10;
        AbstractSmartDevice device = deviceCmd ? (AbstractSmartDevice) DeviceManager.getDevice(mac, slave) : null;
        if (TYPE_PUSH.equals(type)) {
            if (device != null) {
                device.handleResponse(cmd, null, data);
            }
        } else if (TYPE_REPLY.equals(type)) {
            String result = data.substring(0, 2);
            String body = data.substring(2);
            RetainPacket waiting = takePacket(mac, cmd, DataPacketFactory.MASTER.equals(slave) ? "" : slave);
            if (device != null) {
                device.handleResponse(cmd, result, body);
            }
            DataSendDelegate observer = waiting == null ? null : waiting.getPackObserver();
            if (observer == null) {
                return;
            }
            if ("00".equals(result)) {
                observer.notifyTcpPacketSendSucceed(deviceCmd ? cmd + slave + body : body);
            } else {
                observer.notifyTcpPacketFailed("01".equals(result)
                        ? AbstractSmartDevice.DeviceStatus.OFFLINE : AbstractSmartDevice.DeviceStatus.FAIL);
            }
        }
    }

    /**
     * Removes and returns the sent packet with this mac, cmd and secondCmd, or null. A packet not yet
     * sent stays: it may have replaced, under the same key, the one that this reply answers.
     */
    private static RetainPacket takePacket(String mac, String cmd, String secondCmd) {
        Map<String, RetainPacket> packets = PacketManager.getAllCachedPacket();
        for (Map.Entry<String, RetainPacket> e : packets.entrySet()) {
            RetainPacket p = e.getValue();
            if (p.getPrevSendTime() != 0 && mac.equalsIgnoreCase(p.getMac()) && cmd.equals(p.getCmd())
                    && secondCmd.equalsIgnoreCase(p.getSecondCmd()) && packets.remove(e.getKey(), p)) {
                return p;
            }
        }
        return null;
    }
}
