package com.minovel.library.data;

import android.content.Context;

import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.util.CRCTools;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.VerifyTools;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the request packets:
 * LEN(2) TOKEN(4) CRC(2 of the plain content), then the content XORed with TOKEN:
 * TYPE(1) SERVERMAC(6) DEVICEMAC(6) SERIAL(2) CMD(1) SLAVE(2) DATA.
 */
public class DataPacketFactory {
    /** SLAVE of the app itself and of a master device. */
    public static final String MASTER = "0000";
    private static final String TYPE_REQUEST = "01";
    private static final AtomicInteger serial = new AtomicInteger();

    /** Is the device online? The reply gives its TYPE(4)+VCODE(6). */
    public static byte[] createDataPacketQueryDeviceOnline(Context context, String deviceMac) {
        return createPacket(deviceMac, Command.CmdDataAddDeviceAp, MASTER, "");
    }

    /** A request for the device (mac and slave), encrypted with Constants.APP_TOKEN. */
    private static byte[] createPacket(String deviceMac, Command cmd, String slave, String data) {
        String serialHex = String.format("%04X", serial.incrementAndGet() & 0xFFFF);
        byte[] content = HexHelper.hexStringToBytes(TYPE_REQUEST + Config.SERVER_MAC + deviceMac + serialHex
                + cmd.getCmd() + slave + data);
        byte[] token = HexHelper.hexStringToBytes(Constants.APP_TOKEN);
        int len = 8 + content.length;
        byte[] packet = new byte[len];
        packet[0] = (byte) (len >> 8);
        packet[1] = (byte) len;
        System.arraycopy(token, 0, packet, 2, 4);
        System.arraycopy(CRCTools.CRC16(content), 0, packet, 6, 2);
        System.arraycopy(VerifyTools.tokensEncrypt(token, content), 0, packet, 8, content.length);
        return packet;
    }

    /** A request ready for PacketManager; a reply is matched to it by mac, cmd and slave. */
    public static RetainPacket createRetainPacket(String deviceMac, Command cmd, String slave, String data,
                                                  DataSendDelegate observer) {
        RetainPacket packet = new RetainPacket();
        packet.setCmd(cmd.getCmd());
        packet.setMac(deviceMac);
        packet.setSecondCmd(MASTER.equals(slave) ? "" : slave);
        packet.setHexPacket(createPacket(deviceMac, cmd, slave, data));
        packet.setPackObserver(observer);
        return packet;
    }
}
