package com.minovel.library.data;

import com.minovel.library.config.Constants.Command;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The packets waiting to be sent or answered. ConnectService's send thread walks the live map.
 */
public class PacketManager {
    private static final Map<String, RetainPacket> packets = new ConcurrentHashMap<String, RetainPacket>();

    public static void putTcpPacket(String key, RetainPacket packet) {
        packets.put(key, packet);
    }

    /** The live map, not a copy. */
    public static Map<String, RetainPacket> getAllCachedPacket() {
        return packets;
    }

    /** Drops every packet but the app's own login and heartbeat. */
    public static void removeDevicePackage() {
        for (Iterator<RetainPacket> it = packets.values().iterator(); it.hasNext(); ) {
            String cmd = it.next().getCmd();
            if (!Command.LOGIN.getCmd().equals(cmd) && !Command.HEARTBEAT.getCmd().equals(cmd)) {
                it.remove();
            }
        }
    }
}
