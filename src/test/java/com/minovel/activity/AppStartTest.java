/*
 * Runs the launch path end to end: two stored thermostats, ConnectService logged in to the local
 * cloud, the splash screen, then Home. The splash must start Home by itself after between 4.9 and
 * 5 s of main-looper time. Home must then list both devices once a temperature arrives.
 */
package com.minovel.activity;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.cloud.StandInCloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The start: the app from its launcher against the stand-in cloud; prints the splash and then Home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashShowsTheVersionThenHomeShowsTheThermostats() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            // Both devices are in the database before login and before Home is built.
            StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
            StandIn.store(StandIn.VALVE, "00000102", "5A3C91E2B402", "Bedroom valve");
            StandIn.runConnectService();

            LogoActivity logo = Robolectric.setupActivity(LogoActivity.class);
            String version = ((TextView) logo.findViewById(R.id.tv_version)).getText().toString();
            System.out.println("Splash: " + version);
            assertEquals("V1.0", version);

            // After 4900 ms no start is recorded yet; after another 100 ms Home's start is, which
            // pins the splash delay to that window.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
            assertNull(shadowOf(logo).peekNextStartedActivity());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(logo).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());

            // Home is built from the splash's own intent, so it gets whatever extras the splash
            // set.
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            // A row showing 19.5 marks that temperatures have arrived.
            StandIn.waitFor("room temperatures", () -> StandIn.rows(list).toString().contains("19.5"));
            List<String> rows = StandIn.rows(list);
            for (String row : rows) {
                System.out.println("Home: " + row);
            }
            assertEquals(2, rows.size());
        } finally {
            cloud.stop();
        }
    }
}
