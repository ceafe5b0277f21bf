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
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Test
    public void eachEditReachesTheThermostat() throws Exception {
        cloud = StandIn.startCloud();
        try {
            StandIn.store("ACCF23000003", "00000103", "5A3C91E2B403", "Cold heat");
            StandIn.store("ACCF23000004", "00000101", "5A3C91E2B404", "Heat");
            StandIn.store(StandIn.HUB, "00000201", "5A3C91E2B405", "Hub");
            StandIn.runConnectService();
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();

            ColdHeatDeviceDetailActivity.startActivity(home, "ACCF23000003", "0000");
            edit(ColdHeatDeviceDetailActivity.class, "ACCF23000003", "0000", 6, 1, 1);
            DeviceDetailActivity.startActivity(home, "ACCF23000004", "0000");
            edit(DeviceDetailActivity.class, "ACCF23000004", "0000", 7, 6, 4);
            DeviceDetailActivity.startActivity(home, StandIn.HUB, "0102");
            edit(DeviceDetailActivity.class, StandIn.HUB, "0102", 4, 2, 15);
        } finally {
            cloud.stop();
        }
    }

    /** Chooses Tuesday and Sunday, turns point 0 off, then moves point `point` and sets its temperature. */
    private void edit(Class<? extends Activity> detailClass, final String mac, final String slave, int points,
                      int point, int minutes) {
        final Thermostat t = cloud.thermostat(mac, slave);
        StandIn.waitFor("program of " + mac, () -> t.program.equals(DeviceManager.getDevice(mac, slave).getProgramData()));
        String before = t.program;
        Activity detail = open(detailClass, next(home));
        detail.findViewById(R.id.tv_custom).performClick();
        SevendayActivity days = open(SevendayActivity.class, next(detail));
        ((CheckBox) days.findViewById(R.id.ck_sevenday_tue)).setChecked(true);
        ((CheckBox) days.findViewById(R.id.ck_sevenday_sun)).setChecked(true);
        days.findViewById(R.id.sevenday_rightbtn).performClick();
        SevenDayLisActivity list = open(SevenDayLisActivity.class, next(days));
        ListView lv = (ListView) list.findViewById(R.id.sevendaycus_list);
        assertEquals(points, lv.getAdapter().getCount());

        // Point 0 of Tuesday is on: its toggle turns it off, and two seconds later both days carry it.
        View row = lv.getChildAt(0);
        ToggleButton toggle = (ToggleButton) row.findViewById(R.id.sevenday_item_sbtn);
        assertEquals(true, toggle.isChecked());
        String shown = ((TextView) row.findViewById(R.id.sevenday_item_timetv)).getText().toString();
        ShadowToast.reset();
        toggle.performClick();
        String tue = day(before, points, 1);
        final String off = hex(Integer.parseInt(tue.substring(0, 2), 16) + 24) + tue.substring(2);
        StandIn.waitFor("toggle pushed", () -> day(t.program, points, 1).equals(off) && day(t.program, points, 6).equals(off));
        assertEquals(day(before, points, 0), day(t.program, points, 0));
        final String success = list.getString(R.string.success);
        StandIn.waitFor("success toast", () -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(t.program, DeviceManager.getDevice(mac, slave).getProgramData());
        assertEquals(shown, ((TextView) lv.getChildAt(0).findViewById(R.id.sevenday_item_timetv)).getText().toString());

        // The point's detail: the bar spans its neighbours; a release moves it, the dial sets its temperature.
        lv.getChildAt(point).performClick();
        SevenDayDetailActivity edit = open(SevenDayDetailActivity.class, next(list));
        assertEquals(time(off, point - 1), ((TextView) edit.findViewById(R.id.start_tv)).getText().toString());
        assertEquals(point + 1 < points ? time(off, point + 1) : "23:59", ((TextView) edit.findViewById(R.id.end_tv)).getText().toString());
        SeekBar bar = (SeekBar) edit.findViewById(R.id.sevenday_seekbar);
        bar.setProgress(bar.getProgress() + minutes);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        final int at = point * 6;
        final int hour = Integer.parseInt(off.substring(at, at + 2), 16);
        final int minute = Integer.parseInt(off.substring(at + 2, at + 4), 16) + minutes;
        StandIn.waitFor("time pushed", () -> day(t.program, points, 1).startsWith(hex(hour) + hex(minute), at));

        View dial = edit.findViewById(R.id.rv_handle);
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight());
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, dial.getHeight());
        float set = Float.parseFloat(((TextView) edit.findViewById(R.id.tv_temp)).getText().toString());
        final String temp = hex((int) ((set + 20) * 2));
        StandIn.waitFor("temperature pushed", () -> day(t.program, points, 6).startsWith(temp, at + 4));
        System.out.println(mac + "/" + slave + " before: " + before);
        System.out.println(mac + "/" + slave + " after:  " + t.program);
        // Leaving the screens, as the back button would, so the next device's edits reach only its own list.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A day's points in a program string (header, then seven days of HH MM TT points). */
    private static String day(String program, int points, int day) {
        return program.substring(4 + day * points * 6, 4 + (day + 1) * points * 6);
    }

    /** HH:MM of a point in one day's points, an off point's hour shown without its 24. */
    private static String time(String day, int point) {
        int h = Integer.parseInt(day.substring(point * 6, point * 6 + 2), 16);
        return String.format("%02d:%02d", h > 24 ? h - 24 : h, Integer.parseInt(day.substring(point * 6 + 2, point * 6 + 4), 16));
    }

    private static String hex(int b) {
        return String.format("%02X", b);
    }
}
