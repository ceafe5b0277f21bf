/*
 * Checks the half-hour program editor for the hub's child 0101 end to end. The app loads the
 * child's program from the local cloud, Home opens its detail screen, and the detail's custom
 * entry opens CusorActivity. A drag on the ruler repaints Monday, and the send button must push a
 * program that the cloud and DeviceManager both hold. A last part reopens the editor with no
 * program and checks that ticking a day only retitles it.
 */
package com.minovel.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.library.device.DeviceManager;
import com.minovel.widget.EtopTimeRulerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The time-ruler editor for the hub's Heat child (0A30), opened from its detail screen, pushing to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CusorScheduleTest {

    @Test
    public void paintedHalfHoursReachTheThermostat() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.store(StandIn.HUB, "00000201", "5A3C91E2B405", "Hub");
            StandIn.runConnectService();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            final Thermostat t = cloud.thermostat(StandIn.HUB, "0101");
            // Waits until the app's copy of the program matches the cloud's, so before is what the
            // editor starts from.
            StandIn.waitFor("program", () -> DeviceManager.getDevice(StandIn.HUB, "0101") != null
                    && t.program.equals(DeviceManager.getDevice(StandIn.HUB, "0101").getProgramData()));
            final String before = t.program;

            DeviceDetailActivity.startActivity(home, StandIn.HUB, "0101");
            DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            Thermostat hub = cloud.thermostat(StandIn.HUB, null);
            // The detail screen's version, as read by DeviceDetailActivityTest.version, must be
            // the softCode and softVersion of the cloud's thermostat for the hub MAC with a null
            // child id.
            assertEquals(hub.softCode + "/" + hub.softVersion, DeviceDetailActivityTest.version(detail));
            detail.findViewById(R.id.tv_custom).performClick();
            CusorActivity cusor = Robolectric.buildActivity(CusorActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();

            // Monday and Saturday only; the ruler shows Monday, whose noon is economic.
            LinearLayout days = (LinearLayout) cusor.findViewById(R.id.ly_ck);
            // Ticks indexes 0 and 5 and clears the other five.
            for (int i = 0; i < 7; i++) {
                ((CheckBox) days.getChildAt(i)).setChecked(i == 0 || i == 5);
            }
            EtopTimeRulerView ruler = (EtopTimeRulerView) cusor.findViewById(R.id.trv_time);
            // 48 entries, one per half hour, so index 24 is 12:00.
            assertEquals(48, ruler.getCurrentData().length);
            assertEquals(1, ruler.getCurrentData()[24]);

            // Comfortable, then a drag from noon to the right paints those half hours.
            cusor.findViewById(R.id.btn_confortable).performClick();
            touch(ruler, MotionEvent.ACTION_DOWN, ruler.getWidth() / 2f + 1);
            for (float x = ruler.getWidth() / 2f + 1; x < ruler.getWidth() * 0.6f; x += 4) {
                touch(ruler, MotionEvent.ACTION_MOVE, x);
            }
            touch(ruler, MotionEvent.ACTION_UP, ruler.getWidth() * 0.6f);
            final int[] monday = ruler.getCurrentData();
            assertEquals(0, monday[24]);

            cusor.findViewById(R.id.circularButton).performClick();
            // The expected program keeps the first 4 hex chars and rebuilds each of the 48 bytes:
            // 0x21 is 1<<0 | 1<<5, matching the ticked indexes, so both bits are cleared and then
            // set to monday[i]. A byte 0x40 with monday[i] 1 becomes 0x40 | 1 | 0x20 = 0x61, and
            // with 0 it stays 0x40.
            StringBuilder want = new StringBuilder(before.substring(0, 4));
            for (int i = 0; i < 48; i++) {
                int b = Integer.parseInt(before.substring(4 + 2 * i, 6 + 2 * i), 16) & ~0x21;
                want.append(String.format("%02X", b | monday[i] | monday[i] << 5));
            }
            final String expected = want.toString();
            // First the cloud's stored program and then, after the success toast, the app's copy
            // must equal it.
            StandIn.waitFor("program pushed", () -> t.program.equals(expected));
            final String success = cusor.getString(R.string.success);
            StandIn.waitFor("success toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(expected, DeviceManager.getDevice(StandIn.HUB, "0101").getProgramData());
            System.out.println("0101 before: " + before + "\n after: " + t.program);

            // With no program stored yet, ticking a day only selects it.
            DeviceManager.getDevice(StandIn.HUB, "0101").setProgramData(null);
            CusorActivity.startActivity(home, StandIn.HUB, "0101");
            cusor = Robolectric.buildActivity(CusorActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ((CheckBox) ((LinearLayout) cusor.findViewById(R.id.ly_ck)).getChildAt(2)).setChecked(true);
            // The title becomes the ticked day's name, index 2 of the dayofweek array.
            assertEquals(cusor.getResources().getStringArray(R.array.dayofweek)[2],
                    ((TextView) cusor.findViewById(R.id.textview_title)).getText().toString());
        } finally {
            cloud.stop();
        }
    }

    private static void touch(EtopTimeRulerView v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event has its down time and event time at now and y at the vertical centre;
        // dispatchTouchEvent sends it through the view's full touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
    }
}
