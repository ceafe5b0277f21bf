package com.minovel.activity;

import android.view.ViewGroup;
import android.widget.SeekBar;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static com.minovel.activity.DeviceDetailActivityTest.raw;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Fast set, from the detail screen's drawer: one bar a mode of the thermostat. */
@RunWith(RobolectricTestRunner.class)
public class FastSetActivityTest {

    @Test
    public void barsSetTheModeTemperatures() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            final Thermostat heat = cloud.thermostat(StandIn.HEAT, null);
            DeviceDetailActivity detail = DeviceDetailActivityTest.open(DeviceDetailActivityTest.home(),
                    DeviceDetailActivity.class, StandIn.HEAT, null);
            detail.findViewById(R.id.tv_fast).performClick();
            FastSetActivity fast = Robolectric.buildActivity(FastSetActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            ViewGroup rows = (ViewGroup) fast.findViewById(R.id.layout_mode);
            assertEquals(4, rows.getChildCount());

            // Comfort, the active mode, to 25 °C: the set temperature follows. Bars count half degrees above 5 °C.
            move(rows, 0, 40);
            StandIn.waitFor("comfort 25", () -> heat.modeTemps[0] == raw(25) && heat.setTemp == raw(25));
            // Party to 26 °C: the set temperature stays.
            move(rows, 2, 42);
            StandIn.waitFor("party 26", () -> heat.modeTemps[2] == raw(26));
            assertEquals(raw(25), heat.setTemp);
            // Save, touched and let go unmoved, keeps its temperature.
            final int save = heat.modeTemps[1];
            move(rows, 1, -1);
            move(rows, 2, 44);
            StandIn.waitFor("party 27", () -> heat.modeTemps[2] == raw(27));
            assertEquals(save, heat.modeTemps[1]);
        } finally {
            cloud.stop();
        }
    }

    /** Drags a row's bar to progress (-1: no move) and lets go. */
    private static void move(ViewGroup rows, int row, int progress) {
        SeekBar bar = (SeekBar) rows.getChildAt(row).findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        if (progress >= 0) bar.setProgress(progress);
        l.onStopTrackingTouch(bar);
    }
}
