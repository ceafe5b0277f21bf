package com.minovel.library.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ExpandableListView;

import com.minovel.StandIn;
import com.minovel.activity.HomeActivity;
import com.minovel.ecovolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.cloud.StandInCloud;

import static org.robolectric.Shadows.shadowOf;

/** The connection drops: Home shows the devices offline, then the service reconnects and they come back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectServiceTest {

    @Test
    public void reconnectsAfterTheConnectionDrops() throws Exception {
        onWifi("HomeNet");
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
            StandIn.store(StandIn.OFFLINE, "00000101", "5A3C91E2B406", "Hall");
            StandIn.runConnectService();
            Application app = RuntimeEnvironment.getApplication();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class))
                    .setup().get();
            final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            final String live = "[Living room: 19.5°C, Hall: Offline]";
            StandIn.waitFor("temperatures", () -> StandIn.rows(list).toString().equals(live));

            cloud.dropConnections();
            StandIn.waitFor("offline", () -> StandIn.rows(list).toString().equals("[Living room: Offline, Hall: Offline]"));
            StandIn.waitFor("reconnect", () -> StandIn.rows(list).toString().equals(live));
        } finally {
            cloud.stop();
        }
    }

    /** The phone is on a Wi-Fi network, as ConnectService.startUp requires before it reconnects. */
    private static void onWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }
}
