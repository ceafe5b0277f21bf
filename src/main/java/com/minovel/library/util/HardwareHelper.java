/*
 * Reads the phone's Wi-Fi MAC, first from the wlan0 network interface and, when that throws or
 * gives no 6-byte address, from WifiManager's connection info.
 */
package com.minovel.library.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

class HardwareHelper {

    /** The phone's Wi-Fi MAC as 12 hex digits, or null when it cannot be read. */
    static String getMacAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if ("wlan0".equals(ni.getName()) && mac != null && mac.length == 6) {
                    return HexHelper.bytesToHexString(mac);
                }
            }
        } catch (Exception e) {
            Log4j.e("getMacAddress: " + e.getMessage());
        }
        // In the fallback, the colon-separated form from WifiInfo has its colons removed and is
        // upper-cased, matching the first path's 12 hex digits.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? null : mac.replace(":", "").toUpperCase();
    }
}
