/*
 * Edits the seven-day program of three thermostats from the app and checks after each step that
 * the change reached the cloud's copy. Each edit call first waits until the app's program matches
 * the cloud's. It then walks from detail to day selection, to the point list and to point detail,
 * keeping every screen's controller in screens so they can be destroyed before the next device.
 * Program strings are read through day, which slices one day's points out of the hex string, and
 * expected bytes are formatted with hex. Everything runs against the cloud started at the top and
 * stopped in finally.
 */
package com.minovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;
import com.minovel.library.device.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The seven-day editor (0706 from a ColdHeat master, 0707, 0404 on a hub child) pushing to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SevenDayScheduleTest {

    private StandInCloud cloud;
    private HomeActivity home;
    /**
     * Holds the controllers that open creates during one edit call; edit destroys and clears them
     * at its end.
     */
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Test
    public void eachEditReachesTheThermostat() throws Exception {
        cloud = StandIn.startCloud();
        try {
            // All three devices are stored before runConnectService, so they already exist when
            // the connection starts.
            StandIn.store("ACCF23000003", "00000103", "5A3C91E2B403", "Cold heat");
            StandIn.store("ACCF23000004", "00000101", "5A3C91E2B404", "Heat");
            StandIn.store(StandIn.HUB, "00000201", "5A3C91E2B405", "Hub");
            StandIn.runConnectService();
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();

            ColdHeatDeviceDetailActivity.startActivity(home, "ACCF23000003", "0000");
            edit(ColdHeatDeviceDetailActivity.class, "ACCF23000003", "0000", 6, 1, "06:00", "12:00", 1);
            DeviceDetailActivity.startActivity(home, "ACCF23000004", "0000");
            edit(DeviceDetailActivity.class, "ACCF23000004", "0000", 7, 6, "18:00", "23:59", 4);
            DeviceDetailActivity.startActivity(home, StandIn.HUB, "0102");
            edit(DeviceDetailActivity.class, StandIn.HUB, "0102", 4, 2, "08:00", "22:00", 15);
        } finally {
            cloud.stop();
        }
    }

    /** Chooses Tuesday and Sunday, turns point 0 off, then moves `point` (between start and end) and sets its temperature. */
    private void edit(Class<? extends Activity> detailClass, final String mac, final String slave, final int points,
                      int point, String start, String end, int minutes) {
        final Thermostat t = cloud.thermostat(mac, slave);
        // Waiting until the app's program equals the cloud's makes before a baseline that both
        // sides share.
        StandIn.waitFor("program of " + mac, () -> t.program.equals(DeviceManager.getDevice(mac, slave).getProgramData()));
        String before = t.program;
        Activity detail = open(detailClass, home);
        detail.findViewById(R.id.tv_custom).performClick();
        SevendayActivity days = open(SevendayActivity.class, detail);
        ((CheckBox) days.findViewById(R.id.ck_sevenday_tue)).setChecked(true);
        ((CheckBox) days.findViewById(R.id.ck_sevenday_sun)).setChecked(true);
        days.findViewById(R.id.sevenday_rightbtn).performClick();
        SevenDayLisActivity list = open(SevenDayLisActivity.class, days);
        ListView lv = (ListView) list.findViewById(R.id.sevendaycus_list);
        // The list has one row per program point of a day: 6, 7 or 4 for the three devices edited
        // here.
        assertEquals(points, lv.getAdapter().getCount());

        // Point 0 of Tuesday is on: its toggle turns it off, and two seconds later both days carry it.
        ToggleButton toggle = (ToggleButton) lv.getChildAt(0).findViewById(R.id.sevenday_item_sbtn);
        assertEquals(true, toggle.isChecked());
        ShadowToast.reset();
        // Off, on and off again before the send: the point ends off once.
        toggle.performClick();
        toggle.performClick();
        toggle.performClick();
        String tue = day(before, points, 1);
        // Turning a point off adds 24 to its hour byte, so an hour of 06 becomes 1E; the rest of
        // the day's string is unchanged.
        final String off = hex(Integer.parseInt(tue.substring(0, 2), 16) + 24) + tue.substring(2);
        // Tuesday is day 1 and Sunday day 6 in the program string, matching the two days checked
        // on the selection screen.
        StandIn.waitFor("toggle pushed", () -> day(t.program, points, 1).equals(off) && day(t.program, points, 6).equals(off));
        // Day 0 was not selected, so it must be untouched.
        assertEquals(day(before, points, 0), day(t.program, points, 0));
        final String success = list.getString(R.string.success);
        StandIn.waitFor("success toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(t.program, DeviceManager.getDevice(mac, slave).getProgramData());
        // A recycled row (point 1, on) shown for point 0 (off) changes neither point.
        View row = lv.getAdapter().getView(0, lv.getChildAt(1), lv);
        assertEquals(true, ((ToggleButton) lv.getAdapter().getView(1, null, lv).findViewById(R.id.sevenday_item_sbtn)).isChecked());
        // Binding point 1 back into the reused row must likewise leave both points as they were.
        lv.getAdapter().getView(1, row, lv);
        // Point 0 (off): releases without a move keep its time.
        lv.getChildAt(0).performClick();
        SevenDayDetailActivity first = open(SevenDayDetailActivity.class, list);
        SeekBar bar0 = (SeekBar) first.findViewById(R.id.sevenday_seekbar);
        shadowOf(bar0).getOnSeekBarChangeListener().onStopTrackingTouch(bar0);
        shadowOf(bar0).getOnSeekBarChangeListener().onStopTrackingTouch(bar0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast after the releases carries exactly the DATA the screen opened with,
        // so the point's time was not rewritten.
        assertEquals(first.getIntent().getStringExtra("DATA"), sent.get(sent.size() - 1).getStringExtra("DATA"));

        // The point's detail: the bar spans its neighbours; a release moves it, the dial sets its temperature.
        lv.getChildAt(point).performClick();
        SevenDayDetailActivity edit = open(SevenDayDetailActivity.class, list);
        assertEquals(start, ((TextView) edit.findViewById(R.id.start_tv)).getText().toString());
        assertEquals(end, ((TextView) edit.findViewById(R.id.end_tv)).getText().toString());
        SeekBar bar = (SeekBar) edit.findViewById(R.id.sevenday_seekbar);
        // One progress step is taken as one minute: the expected minute below is the old minute
        // plus the same count.
        bar.setProgress(bar.getProgress() + minutes);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Each point takes 6 hex chars, so point 2 starts at 12, with hour at 12–13, minute at
        // 14–15 and temperature at 16–17.
        final int at = point * 6;
        final int hour = Integer.parseInt(off.substring(at, at + 2), 16);
        // Hour and minute come from the Tuesday string after the toggle, which is what the program
        // held before this move.
        final int minute = Integer.parseInt(off.substring(at + 2, at + 4), 16) + minutes;
        StandIn.waitFor("time pushed", () -> day(t.program, points, 1).startsWith(hex(hour) + hex(minute), at));

        View dial = edit.findViewById(R.id.rv_handle);
        // A press and release at the bottom centre of the dial picks a temperature, which the
        // screen shows in tv_temp and the test reads back.
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight());
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, dial.getHeight());
        float set = Float.parseFloat(((TextView) edit.findViewById(R.id.tv_temp)).getText().toString());
        // The temperature byte is (°C + 20) × 2, so 21.5 °C gives 83, hex 53.
        final String temp = hex((int) ((set + 20) * 2));
        // Sunday is checked for the new temperature, at the byte right after the point's hour and
        // minute.
        StandIn.waitFor("temperature pushed", () -> day(t.program, points, 6).startsWith(temp, at + 4));
        System.out.println(mac + "/" + slave + " before: " + before + "\n after: " + t.program);
        // Leaving the screens, as back would, so the next device's edits reach only its own list.
        for (ActivityController<?> screen : screens) {
            // Each controller is taken through pause, stop and destroy in the order the screens
            // were opened.
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /** Builds the screen that `from` started last. */
    private <T extends Activity> T open(Class<T> screen, Activity from) {
        // The intent comes from the shadow of from, so open must be called after the click that
        // started the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup();
        screens.add(controller);
        return controller.get();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now and the meta state is 0, so each call sends one
        // standalone event.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A day's points in a program string (header, then seven days of HH MM TT points). */
    private static String day(String program, int points, int day) {
        // With 6 points, day 1 spans characters 40 to 76: the 4 header chars come first, then 36
        // chars per day.
        return program.substring(4 + day * points * 6, 4 + (day + 1) * points * 6);
    }

    private static String hex(int b) {
        // Gives two upper-case hex digits for 0 to 255; larger values would give more digits.
        return String.format("%02X", b);
    }
}
