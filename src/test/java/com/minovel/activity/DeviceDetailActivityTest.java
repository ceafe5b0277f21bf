package com.minovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.MultiSmartDevice;
import com.minovel.library.device.SmartDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen, opened from Home, against the stand-in thermostats. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    @Test
    public void detailShowsTheThermostatAndSendsDialModePowerAndZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        StandInCloud cloud = StandIn.startCloud();
        try {
            HomeActivity home = home();
            Activity detail = open(home, DeviceDetailActivity.class, StandIn.HEAT, null);
            assertEquals("19.5°C", text(detail, R.id.tv_room_temp));
            assertEquals("21.0°C", text(detail, R.id.tv_temp));
            Thermostat heat = cloud.thermostat(StandIn.HEAT, null);

            // The dial from 12 to 3 o'clock (90 of 270 degrees over 5..35 °C: 15 °C), then the finger lifts.
            View dial = detail.findViewById(R.id.rv_handle);
            touch(dial, MotionEvent.ACTION_DOWN, 0, -1);
            touch(dial, MotionEvent.ACTION_MOVE, 1, 0);
            touch(dial, MotionEvent.ACTION_UP, 1, 0);
            assertEquals("15.0°C", text(detail, R.id.tv_temp));
            StandIn.waitFor("set 15", () -> heat.setTemp == raw(15));

            detail.findViewById(R.id.rb_green).performClick();
            StandIn.waitFor("save mode at 17", () -> heat.mode == 1 && heat.setTemp == raw(17));
            assertEquals("17.0°C", text(detail, R.id.tv_temp));

            detail.findViewById(R.id.tb_device).performClick();
            StandIn.waitFor("power off", () -> heat.power == 0);
            StandIn.waitFor("the reply's toast", () -> "Success".equals(ShadowToast.getTextOfLatestToast()));

            // Time calibration: the thermostat is at UTC+1, so the screen offers the phone's UTC-12 (F4).
            StandIn.waitFor("the zone prompt", () -> ShadowDialog.getLatestDialog() != null);
            detail.findViewById(R.id.btn_tc).performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.confirm));
            StandIn.waitFor("zone F4", () -> heat.zone == 0xF4);
            // Once the reply's F4 reads as -12, the button finds the zones equal.
            StandIn.waitFor("the zone reply", () -> {
                detail.findViewById(R.id.btn_tc).performClick();
                return detail.getString(R.string.btn_timezone_same).equals(ShadowToast.getTextOfLatestToast());
            });

            // A cold/heat child of the hub has its own screen.
            Activity coldHeat = open(home, ColdHeatDeviceDetailActivity.class, StandIn.HUB, "0103");
            assertEquals("24.0°C", text(coldHeat, R.id.tv_room_temp));
            Thermostat hub = cloud.thermostat(StandIn.HUB, null);
            assertEquals(hub.softCode + "/" + hub.softVersion, version(coldHeat));
            // Auto: the child is sent the program temperature (22 °C) that the dial shows.
            Thermostat child = cloud.thermostat(StandIn.HUB, "0103");
            coldHeat.findViewById(R.id.manualorauto_rb_custom).performClick();
            StandIn.waitFor("auto at 22", () -> child.manualAuto == 1 && child.setTemp == raw(22));
            assertEquals("22.0°C", text(coldHeat, R.id.tv_temp));

            // Delete asks; confirmed, the thermostat leaves the app and the screen returns to Home.
            detail.findViewById(R.id.tv_del).performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.confirm));
            ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            StandIn.waitFor("Home without it", () -> detail.isFinishing()
                    && !StandIn.rows(list).toString().contains("Living room"));
        } finally {
            cloud.stop();
        }
    }

    /** Home with the heat thermostat and the hub, once the rows are connected. */
    static HomeActivity home() {
        StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
        StandIn.store(StandIn.HUB, "00000201", "5A3C91E2B405", "Hub");
        StandIn.runConnectService();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
        StandIn.waitFor("connected rows", () -> StandIn.rows(list).toString().contains("19.5")
                && DeviceManager.getDevice(StandIn.HUB, "0103") != null
                && DeviceManager.getDevice(StandIn.HUB, "0103").getStatus() == AbstractSmartDevice.DeviceStatus.CONNECTTED);
        return home;
    }

    /** Taps the row of mac (of its child slave, if set) on Home and builds the screen Home starts. */
    static <T extends Activity> T open(HomeActivity home, Class<T> screen, String mac, String slave) {
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
        int group = 0;
        while (!((SmartDevice) list.getExpandableListAdapter().getGroup(group)).getDeviceEntity().getMac().equals(mac)) {
            group++;
        }
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        if (slave != null) {
            list.expandGroup(group);
            shadowOf(getMainLooper()).idle();
            int child = ((MultiSmartDevice) DeviceManager.getDevice(mac, null)).getSmartDevices()
                    .indexOf(DeviceManager.getDevice(mac, slave));
            packed = ExpandableListView.getPackedPositionForChild(group, child);
        }
        list.performItemClick(null, list.getFlatListPosition(packed), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Taps the device-manager row eleven times and reads the version row as SOFTCODE/SOFTVERSION. */
    static String version(Activity a) {
        for (int i = 0; i < 11; i++) {
            a.findViewById(R.id.tv_devicemanager).performClick();
        }
        return text(a, R.id.tv_softcode) + "/" + text(a, R.id.tv_softversion);
    }

    /** The stand-in's temperature byte: (°C + 20) × 2. */
    static int raw(double celsius) {
        return (int) Math.round((celsius + 20) * 2);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A touch at (dx, dy) radii from the dial's centre. */
    private static void touch(View v, int action, float dx, float dy) {
        float r = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r + dx * r, v.getHeight() / 2f + dy * r, 0));
    }
}
