/*
 * Checks Home against the cloud from StandIn.startCloud with three stored devices. The rows show a
 * room temperature, the hub's label or Offline. A pull-down gesture on the list makes the rows
 * report again with the new temperature, and once the activity is destroyed it has no receiver
 * left for "device.addslave". The StandIn.waitFor calls poll until the row text matches, since the
 * replies arrive on their own schedule.
 */
package com.minovel.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.library.data.PacketManager;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.cloud.StandInCloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home lists the stored devices with their room temperature from the cloud; pulling the list down restarts them; closed, it stops listening. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void showsTemperaturesAndOfflineAndRefreshesOnPull() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
            StandIn.store(StandIn.HUB, "00000201", "5A3C91E2B405", "Hub");
            StandIn.store(StandIn.OFFLINE, "00000101", "5A3C91E2B406", "Hall");
            StandIn.runConnectService();
            // The explicit Intent gives Home a launch intent naming its own class, and setup()
            // runs it through create, start and resume, so the list exists before the first wait.
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
            HomeActivity home = controller.get();
            final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            StandIn.waitFor("temperatures",
                    () -> StandIn.rows(list).toString().equals("[Living room: 19.5°C, Hub: Hub, Hall: Offline]"));

            // The connected hub's row, recycled for the offline Hall: its icon adds no child.
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // The hub's group view (group 1) is passed as the convertView for group 2, so the
            // adapter must rebind a recycled connected-hub row for the offline Hall. Clicking that
            // row's iv_wifi must then open no dialog once the main looper is idled.
            adapter.getGroupView(2, false, adapter.getGroupView(1, false, null, list), list)
                    .findViewById(R.id.iv_wifi).performClick();
            shadowOf(getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());

            // The room warms up; a pull stops the devices, then restarts them and they report again.
            cloud.thermostat(StandIn.HEAT, null).innerTemp = 85;
            // The HEAT device instance from before the pull, looked up under slave "0000" and held
            // so this same instance can be started afterwards.
            SmartDevice before = DeviceManager.getDevice(StandIn.HEAT, "0000");
            pullDown(list);
            // Starting the pre-pull instance must leave PacketManager's cache empty, which the
            // next line requires.
            before.start();
            assertTrue(PacketManager.getAllCachedPacket().isEmpty());
            // The room value 85 is raw(22.5) in DeviceDetailActivityTest's encoding, (22.5 + 20) ×
            // 2 = 85, hence 22.5°C in the refreshed row.
            StandIn.waitFor("refresh",
                    () -> StandIn.rows(list).toString().equals("[Living room: 22.5°C, Hub: Hub, Hall: Offline]"));
            // Still three groups, as before the pull, so the restart must not add duplicate rows.
            assertEquals(3, list.getExpandableListAdapter().getGroupCount());

            // Closed, Home no longer listens.
            controller.destroy();
            shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(home, "device.addslave");
        } finally {
            // In finally, so the cloud stops even when an assertion or a wait fails.
            cloud.stop();
        }
    }

    /**
     * One gesture sharing downTime t: a press near the top at y 10, a drag 390 pixels down at
     * t+100, and a release at t+200. This is the downward pull the test relies on to refresh the
     * devices.
     */
    private static void pullDown(ExpandableListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
