/*
 * Drives the connection life cycle of ConnectService against the cloud and reads the outcome from
 * Home's device list and the recorded broadcasts. Three scenes follow one another. First the cloud
 * drops every connection. Next the app closes its own connection while a packet is due for
 * resending. Last the cloud stops entirely and is started again. Each scene ends by waiting for a
 * READY login and for the live rows to come back, and the last also checks that no thread is left
 * inside ConnectService.startUp. onWifi runs before everything else because startUp needs a Wi-Fi
 * network to reconnect.
 */
package com.minovel.library.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.minovel.StandIn;
import com.minovel.activity.HomeActivity;
import com.minovel.ecovolt.R;
import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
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
            // Hall stays Offline in every state, so only Living room shows whether the connection
            // is up.
            final String live = "[Living room: 19.5°C, Hall: Offline]";
            StandIn.waitFor("temperatures", () -> StandIn.rows(list).toString().equals(live));

            cloud.dropConnections();
            StandIn.waitFor("offline", () -> StandIn.rows(list).toString().equals("[Living room: Offline, Hall: Offline]"));
            StandIn.waitFor("reconnect", () -> StandIn.rows(list).toString().equals(live));

            // The app closes the connection (as adding a device does) while a packet is due for resending:
            // the packet thread outlives the closed socket and sends the login on the new connection.
            RetainPacket due = DataPacketFactory.createRetainPacket(StandIn.HEAT, Command.STATUS, "0000", "", null);
            // A send time of 1 and one counted send make the packet look overdue for its resend
            // when the new connection starts.
            due.setPrevSendTime(1);
            due.setCountSent(1);
            app.sendBroadcast(new Intent("network.close").setPackage(app.getPackageName()));
            // Idling the main looper delivers the network.close broadcast before the packet is
            // queued.
            shadowOf(Looper.getMainLooper()).idle();
            PacketManager.putTcpPacket("due", due);
            StandIn.waitFor("login", ConnectServiceTest::loggedIn);
            StandIn.waitFor("reconnect", () -> StandIn.rows(list).toString().equals(live));

            // The cloud is away: attempts that fail to connect send nothing; once it is back, the service reconnects.
            final int before = disconnects();
            cloud.stop();
            StandIn.waitFor("the drop", () -> disconnects() > before);
            RetainPacket beat = DataPacketFactory.createRetainPacket(StandIn.HEAT, Command.HEARTBEAT, "0000", "", null);
            PacketManager.putTcpPacket("beat", beat);
            StandIn.waitFor("two failed attempts", () -> disconnects() > before + 2);
            // A send time still at 0 shows the heartbeat was never written while the connection
            // attempts were failing.
            assertEquals(0, beat.getPrevSendTime());
            // cloud now refers to the new instance, so finally stops the one that is running.
            cloud = StandIn.startCloud();
            StandIn.waitFor("login", ConnectServiceTest::loggedIn);
            StandIn.waitFor("reconnect", () -> StandIn.rows(list).toString().equals(live));
            // No thread stays behind in startUp after reconnecting.
            assertEquals(0, Thread.getAllStackTraces().values().stream()
                    .filter(s -> Arrays.toString(s).contains("ConnectService.startUp")).count());
        } finally {
            cloud.stop();
        }
    }

    private static boolean loggedIn() {
        // The waits named login poll until the application reports READY.
        return SdkApplication.getInstance().getAppStatus() == SdkApplication.AppStatus.READY;
    }

    private static int disconnects() {
        // Counts every network.disconnect broadcast recorded since the application started, so
        // callers compare against a count taken earlier.
        return (int) shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "network.disconnect".equals(i.getAction())).count();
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
