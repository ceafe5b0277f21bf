package com.minovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.library.device.DeviceManager;
import com.minovel.widget.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The hub day grids (0118 from the cold/heat child's detail screen, 0A30) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HubCustomActivityTest {

    @Test
    public void tapsFlipTheDaysBitAndConfirmPushes() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            HomeActivity home = DeviceDetailActivityTest.home();

            // 0118, 24 hours. Monday: hour 0 (7F) moon, hour 6 (60: Sat, Sun) sun until tapped.
            Thermostat coldHeat = program(cloud.thermostat(StandIn.HUB, "0103"));
            Activity detail = DeviceDetailActivityTest.open(home, ColdHeatDeviceDetailActivity.class, StandIn.HUB, "0103");
            detail.findViewById(R.id.tv_custom).performClick();
            HubCustomActivity hub = Robolectric.buildActivity(HubCustomActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            assertEquals("moon sun", icon(hub, 0) + " " + icon(hub, 6));
            // Friday's view made twice keeps one receiver.
            tab(hub, 4);
            tab(hub, 0);
            tab(hub, 4);
            assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("COM.FRAGMENT_DATA_CHANGE")).size());
            tab(hub, 0);
            tap(hub, 6);
            // Sunday: hour 6 moon, hour 8 (1F: Mon to Fri) sun until tapped.
            tab(hub, 6);
            assertEquals("moon sun", icon(hub, 6) + " " + icon(hub, 8));
            tap(hub, 8);
            confirm(hub, coldHeat, with(with(coldHeat.program, 6, "61"), 8, "5F"));

            // 0A30, 48 half hours, so the lower rows show. Wednesday: slot 46 (7F) moon, slot 40 (00) sun until tapped.
            Thermostat heat = program(cloud.thermostat(StandIn.HUB, "0101"));
            HubCustomActivity.startActivity(home, StandIn.HUB, "0101");
            hub = Robolectric.buildActivity(HubCustomActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get();
            tab(hub, 2);
            assertEquals("moon sun", icon(hub, 46) + " " + icon(hub, 40));
            tap(hub, 40);
            confirm(hub, heat, with(heat.program, 40, "04"));

            // Only the header stored: confirm has nothing to push, and the screen stays.
            DeviceManager.getDevice(StandIn.HUB, "0101").setProgramData("0A30");
            HubCustomActivity.startActivity(home, StandIn.HUB, "0101");
            hub = Robolectric.buildActivity(HubCustomActivity.class, shadowOf(home).getNextStartedActivity())
                    .setup().get();
            hub.findViewById(R.id.btn_modify_ok).performClick();
        } finally {
            cloud.stop();
        }
    }

    private static Thermostat program(final Thermostat t) {
        StandIn.waitFor("program of " + t.slave, () -> DeviceManager.getDevice(t.mac, t.slave) != null
                && t.program.equals(DeviceManager.getDevice(t.mac, t.slave).getProgramData()));
        return t;
    }

    /** Confirms; waits for the stand-in to store expected, the app to hold the reply, and the success toast. */
    private static void confirm(HubCustomActivity hub, final Thermostat t, final String expected) {
        final int toasts = ShadowToast.shownToastCount();
        hub.findViewById(R.id.btn_modify_ok).performClick();
        final String success = hub.getString(R.string.success);
        StandIn.waitFor("program " + expected, () -> expected.equals(t.program)
                && expected.equals(DeviceManager.getDevice(t.mac, t.slave).getProgramData())
                && ShadowToast.shownToastCount() > toasts && success.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The program with a slot's byte (after the 4-digit header) replaced. */
    private static String with(String program, int slot, String hex) {
        return program.substring(0, 4 + slot * 2) + hex + program.substring(6 + slot * 2);
    }

    /** The tab widget's own call: Robolectric's TabHost keeps no TabWidget to click. */
    private static void tab(HubCustomActivity hub, int day) {
        ((FragmentTabHost) hub.findViewById(android.R.id.tabhost)).setCurrentTab(day);
        shadowOf(getMainLooper()).idle();
    }

    private static void tap(HubCustomActivity hub, int slot) {
        slot(hub, slot).performClick();
        assertEquals("moon", icon(hub, slot));
    }

    private static ImageView slot(Activity a, int slot) {
        return (ImageView) a.findViewById(a.getResources().getIdentifier("btn_hour" + slot, "id", a.getPackageName()));
    }

    /** "sun" or "moon", from the drawable the slot shows. */
    private static String icon(Activity a, int slot) {
        String name = a.getResources().getResourceEntryName(shadowOf(slot(a, slot).getDrawable()).getCreatedFromResId());
        return name.substring(name.lastIndexOf('_') + 1);
    }
}
