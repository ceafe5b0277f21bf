package com.minovel.activity;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import standin.cloud.StandInCloud;
import standin.cloud.Thermostat;

import static org.junit.Assert.assertTrue;

/** Time calibration on the detail screen: the phone at UTC-12 (zone byte F4), the thermostat at UTC+1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTimeCalibrationTest {

    @Test
    public void calibrationSetsTheDeviceZone() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        StandInCloud cloud = StandIn.startCloud();
        try {
            final Thermostat heat = cloud.thermostat(StandIn.HEAT, null);
            DeviceDetailActivity detail = DeviceDetailActivityTest.open(DeviceDetailActivityTest.home(),
                    DeviceDetailActivity.class, StandIn.HEAT, null);
            // The zones differ, so the screen offers the phone's zone.
            StandIn.waitFor("the zone prompt", () -> ShadowDialog.getLatestDialog() != null);

            detail.findViewById(R.id.btn_tc).performClick();
            Dialog calibrate = ShadowDialog.getLatestDialog();
            assertTrue(calibrate.isShowing());
            click(calibrate.getWindow().getDecorView(), detail.getString(R.string.confirm));
            StandIn.waitFor("zone F4", () -> heat.zone == 0xF4);

            // Once the reply's F4 reads as -12, the phone's zone, the button finds nothing to set.
            StandIn.waitFor("the zone reply", () -> {
                detail.findViewById(R.id.btn_tc).performClick();
                return detail.getString(R.string.btn_timezone_same).equals(ShadowToast.getTextOfLatestToast());
            });
        } finally {
            cloud.stop();
        }
    }

    private static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (click(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
