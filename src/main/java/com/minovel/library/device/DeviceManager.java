package com.minovel.library.device;

import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live devices: masters by MAC; a hub's children live in their hub. Slave id "0000" or "00-00"
 * means the master itself.
 */
public class DeviceManager {
    private static final Map<String, SmartDevice> devices = new ConcurrentHashMap<String, SmartDevice>();

    /** Adds a master (slaveId "00-00"); a hub's children come with the hub's STATUS. */
    public static void putDevice(String mac, SmartDevice device, String slaveId) {
        devices.put(mac, device);
    }

    /** The master, or the hub's child with this slave id; null if none. */
    public static SmartDevice getDevice(String mac, String slaveId) {
        SmartDevice master = devices.get(mac);
        if (isMaster(slaveId) || master == null) {
            return master;
        }
        return master instanceof MultiSmartDevice ? ((MultiSmartDevice) master).getSlave(slaveId) : null;
    }

    /** Forgets a master, stops it and drops its packets; or drops a hub's child from its hub. */
    public static void deleteDevice(String mac, String slaveId) {
        if (!isMaster(slaveId)) {
            SmartDevice hub = devices.get(mac);
            SmartDevice child = getDevice(mac, slaveId);
            if (child != null) {
                ((MultiSmartDevice) hub).removeSlave(child);
            }
            return;
        }
        SmartDevice device = devices.remove(mac);
        if (device != null) {
            device.setConnectionStatus(false);
        }
        for (Iterator<RetainPacket> it = PacketManager.getAllCachedPacket().values().iterator(); it.hasNext(); ) {
            if (mac.equals(it.next().getMac())) {
                it.remove();
            }
        }
    }

    /** The masters by MAC; the live map. */
    public static Map<String, SmartDevice> getAllSmartDevices() {
        return devices;
    }

    private static boolean isMaster(String slaveId) {
        return slaveId == null || DataPacketFactory.MASTER.equals(slaveId.replace("-", ""));
    }
}
