/*
 * Edits single slots of a custom program and checks each change twice: in the local cloud's
 * thermostat and in the app's DeviceManager copy. open waits until the app holds the cloud's
 * program, then goes from Home to the detail screen to the list, and row checks a list row and
 * opens its editor. release moves the time bar and fires the stop-tracking callback, which sends
 * the change. pushed splices the hex into the previous program and waits for both copies, and each
 * result becomes the base of the next edit.
 */
package com.minovel.activity;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.library.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The custom program list and its slot editor (0506 thermostat, 0204 valve) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomSetListActivityTest {

    @Test
    public void slotEditsReachTheThermostatAndTheList() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
            StandIn.store(StandIn.VALVE, "00000102", "5A3C91E2B402", "Bedroom valve");
            StandIn.runConnectService();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

            // 0506, Saturday's third slot: 12:00 between 10:00 and 14:00; the bar +30 min, the dial at 6 o'clock
            // (180 of 270 degrees over 5..35 °C: 25 °C, byte 5A).
            Thermostat heat = cloud.thermostat(StandIn.HEAT, null);
            CustomSetListActivity list = open(home, heat);
            CustomSetDetailActivity detail = row(list, 10, "12:00 21.0°C", "10:00-13:59");
            // Bar progress counts minutes after the lower bound: 10:00 + 120 is 12:00, so 150 is
            // 12:30, and the change lands at hex index 4 + 32 = 36.
            String program = release(detail, 120 + 30, heat, 4 + 8 * 4, "0C1E");
            View dial = detail.findViewById(R.id.rv_handle);
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                dial.dispatchTouchEvent(MotionEvent.obtain(now, now, action, dial.getWidth() / 2f, dial.getHeight(), 0));
            }
            // The temperature byte lands at index 4 + 72 + 16 = 92, on top of the time change
            // already in program.
            program = pushed(program, heat, 4 + 72 + 8 * 2, "5A");

            // Back hands the edited program to the list.
            detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowActivity result = shadowOf(detail);
            // The result carries the program without its first 4 hex chars.
            assertEquals(program.substring(4), result.getResultIntent().getStringExtra("RESULTPGDATA"));
            // Handing the editor's result back to the list must refresh row 10 to the new time and
            // temperature.
            shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
                    result.getResultCode(), result.getResultIntent());
            assertEquals("12:30 25.0°C", shown(list, 10));

            // 0204, the second slot: 08:00 between 06:30 and 17:00; +22 min snaps to the quarter: 08:15, byte 21.
            Thermostat valve = cloud.thermostat(StandIn.VALVE, null);
            detail = row(open(home, valve), 2, "08:00 17.0°C", "06:30-16:59");
            // 06:30 + 90 is 08:00, and progress 112 is 08:22 before snapping; the change lands at
            // hex index 6.
            release(detail, 90 + 22, valve, 4 + 2, "21");
        } finally {
            cloud.stop();
        }
    }

    /** The thermostat's detail screen, its custom-program entry, and the list it opens. */
    private static CustomSetListActivity open(HomeActivity home, final Thermostat t) {
        // Opening only after the app's copy equals the cloud's makes the editor start from the
        // same program that pushed compares against.
        StandIn.waitFor("program of " + t.mac, () -> DeviceManager.getDevice(t.mac, "0000") != null
                && t.program.equals(DeviceManager.getDevice(t.mac, "0000").getProgramData()));
        DeviceDetailActivity.startActivity(home, t.mac, "0000");
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.tv_custom).performClick();
        return Robolectric.buildActivity(CustomSetListActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
    }

    /** Checks the list row at flat position pos, taps it, and checks the editor's time bar bounds and slave id. */
    private static CustomSetDetailActivity row(CustomSetListActivity list, int pos, String shows, String bounds) {
        assertEquals(shows, shown(list, pos));
        ((ListView) list.findViewById(R.id.pinnedListView)).performItemClick(null, pos, 0);
        CustomSetDetailActivity detail = Robolectric.buildActivity(CustomSetDetailActivity.class,
                shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals(bounds, ((TextView) detail.findViewById(R.id.tv_start_time)).getText() + "-"
                + ((TextView) detail.findViewById(R.id.tv_end_time)).getText());
        assertEquals("0000", CustomSetDetailActivity.mSlaveid);
        return detail;
    }

    /** Drags the time bar to progress and lets go. */
    private static String release(CustomSetDetailActivity detail, int progress, Thermostat t, int at, String hex) {
        SeekBar bar = (SeekBar) detail.findViewById(R.id.sb_time);
        bar.setProgress(progress);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it the way a
        // lifted finger would.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return pushed(t.program, t, at, hex);
    }

    /** Waits until the stand-in stores before with hex at index at, and the app holds the reply. */
    private static String pushed(String before, final Thermostat t, int at, String hex) {
        // The replacement keeps the length: at index 36, hex 0C1E overwrites chars 36 to 39.
        final String expected = before.substring(0, at) + hex + before.substring(at + hex.length());
        StandIn.waitFor("program " + expected, () -> expected.equals(t.program)
                && expected.equals(DeviceManager.getDevice(t.mac, "0000").getProgramData()));
        return expected;
    }

    private static String shown(CustomSetListActivity list, int pos) {
        ListView lv = (ListView) list.findViewById(R.id.pinnedListView);
        // getView with no convertView builds a fresh row from the adapter's data instead of
        // reading the row on screen.
        View v = lv.getAdapter().getView(pos, null, lv);
        return ((TextView) v.findViewById(R.id.tv_time)).getText() + " " + ((TextView) v.findViewById(R.id.tv_temp)).getText();
    }
}
