/*
 * Drives the phone's Wi-Fi through WifiManager to join a device's access point or another network.
 * connectToDevice starts a worker thread that polls scan results for an SSID containing SSID,
 * joins that network as an open one through configWifiV6x, and reports to the Callback from that
 * thread. configWifiV6x builds a WifiConfiguration for the security kind, adds or updates it,
 * enables it, then polls the connection until the supplicant completes or the timeout passes. The
 * volatile mStopped flag, set by stopSearch from another thread, ends the scan loop and keeps the
 * report from being sent.
 */
package com.minovel.library.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * The phone's Wi-Fi for AP-mode provisioning: finds the device's own access point, joins it, and later
 * rejoins the home network.
 */
public class APModeManager {
    public static final String SSID = "E-thermostat_ap";

    /**
     * Security kinds returned by getSecurity and taken by configWifiV6x; any value other than
     * NONE, WEP or PSK makes configWifiV6x return false.
     */
    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;
    /**
     * Scanning waits up to 10 s and joining up to 15 s, each polling once a second, so
     * findDeviceAp looks at the results about ten times.
     */
    private static final long SCAN_TIMEOUT = 10000;
    private static final long CONNECT_TIMEOUT = 15000;
    private static final long POLL = 1000;

    private final WifiManager mWifiManager;
    /**
     * Volatile so that a stopSearch called on another thread is seen by the running worker loop.
     */
    private volatile boolean mStopped;

    public APModeManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Ends a running connectToDevice without a report.
     */
    public void stopSearch() {
        mStopped = true;
    }

    /**
     * Scans for the device's AP and joins it, on a worker thread. onSuccess gets the AP's SSID; onFail is
     * called when no device AP is in range or it cannot be joined.
     */
    public void connectToDevice(final Callback callback) {
        // Cleared here so that a stopSearch from an earlier run does not end this one.
        mStopped = false;
        new Thread("ap-connect") {
            @Override
            public void run() {
                ScanResult ap = findDeviceAp();
                // Checked after each blocking step, so a stopSearch during the scan or the join
                // sends no callback; a join already under way is not undone.
                if (mStopped) {
                    return;
                }
                if (ap == null) {
                    Log4j.w("APModeManager: no device AP in range");
                    callback.onFail(SSID);
                    return;
                }
                // An empty password selects the open-network configuration.
                boolean joined = configWifiV6x(ap.SSID, "");
                if (mStopped) {
                    return;
                }
                if (joined) {
                    callback.onSuccess(ap.SSID);
                } else {
                    callback.onFail(ap.SSID);
                }
            }
        }.start();
    }

    public boolean isDeviceApConnected() {
        // Uses contains rather than equals because getSsid returns the name inside quotes.
        return getSsid().contains(SSID);
    }

    /**
     * The SSID of the current network in quotes, as WifiInfo gives it; "" when there is none.
     */
    public String getSsid() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        return info == null || info.getSSID() == null ? "" : info.getSSID();
    }

    /**
     * The last scan's entry for the network whose quoted SSID is given, or null.
     */
    public ScanResult getApInfoByScan(String quotedSsid) {
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                // WifiInfo and WifiConfiguration give SSIDs in quotes while ScanResult does not,
                // so the scan's name is quoted before comparing.
                if (quotedSsid.equals("\"" + result.SSID + "\"")) {
                    return result;
                }
            }
        }
        return null;
    }

    public int getSecurity(ScanResult result) {
        String capabilities = result.capabilities == null ? "" : result.capabilities;
        // Checked in this order, so capabilities naming both PSK and EAP count as PSK, and null or
        // none of the three as open; for example "[WPA2-PSK-CCMP][ESS]" gives SECURITY_PSK.
        if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * Joins the network and waits until the phone is on it; false when it cannot be set up or joined in time.
     */
    public boolean configWifiV6x(String ssid, String password, int security) {
        String quotedSsid = "\"" + ssid + "\"";
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quotedSsid;
        switch (security) {
            case SECURITY_NONE:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case SECURITY_WEP:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // The key is quoted, which WifiConfiguration reads as ASCII text rather than hex
                // digits; the PSK passphrase below is quoted for the same reason.
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                break;
            case SECURITY_PSK:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                config.preSharedKey = "\"" + password + "\"";
                break;
            default:
                Log4j.w("APModeManager: cannot join " + ssid + ", it needs enterprise credentials");
                return false;
        }
        int netId = -1;
        // A network already saved under this SSID is updated in place rather than added again; if
        // the update is refused, the saved configuration is enabled as it stands.
        WifiConfiguration existing = findConfiguredNetwork(quotedSsid);
        if (existing != null) {
            config.networkId = existing.networkId;
            netId = mWifiManager.updateNetwork(config);
            if (netId == -1) {
                netId = existing.networkId;
            }
        } else {
            netId = mWifiManager.addNetwork(config);
        }
        // Passing true to enableNetwork also disables the other saved networks, so the phone tries
        // this one.
        if (netId == -1 || !mWifiManager.enableNetwork(netId, true)) {
            Log4j.w("APModeManager: cannot set up " + ssid);
            return false;
        }
        mWifiManager.reconnect();
        return waitForNetwork(quotedSsid);
    }

    /**
     * As above, for a network the last scan did not see: open when there is no password, else WPA.
     */
    public boolean configWifiV6x(String ssid, String password) {
        return configWifiV6x(ssid, password, password == null || password.isEmpty() ? SECURITY_NONE : SECURITY_PSK);
    }

    private ScanResult findDeviceAp() {
        long end = System.currentTimeMillis() + SCAN_TIMEOUT;
        // A single scan is requested, then results are read every POLL; until the new scan
        // finishes they may still hold entries from an earlier one.
        mWifiManager.startScan();
        while (!mStopped) {
            List<ScanResult> results = mWifiManager.getScanResults();
            if (results != null) {
                for (ScanResult result : results) {
                    if (result.SSID != null && result.SSID.contains(SSID)) {
                        return result;
                    }
                }
            }
            // Gives up once SCAN_TIMEOUT has passed or when the thread is interrupted.
            if (System.currentTimeMillis() >= end || !pause(POLL)) {
                return null;
            }
        }
        return null;
    }

    private WifiConfiguration findConfiguredNetwork(String quotedSsid) {
        List<WifiConfiguration> configured = mWifiManager.getConfiguredNetworks();
        if (configured != null) {
            for (WifiConfiguration config : configured) {
                if (quotedSsid.equals(config.SSID)) {
                    return config;
                }
            }
        }
        return null;
    }

    private boolean waitForNetwork(String quotedSsid) {
        long end = System.currentTimeMillis() + CONNECT_TIMEOUT;
        while (true) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            // Both a matching SSID and a COMPLETED supplicant state are needed, so an association
            // still authenticating does not count as joined.
            if (info != null && quotedSsid.equals(info.getSSID())
                    && info.getSupplicantState() == SupplicantState.COMPLETED) {
                return true;
            }
            if (System.currentTimeMillis() >= end || !pause(POLL)) {
                return false;
            }
        }
    }

    private static boolean pause(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread's owner still sees it; returning false
            // ends both polling loops.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
