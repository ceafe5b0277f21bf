/*
 * Tests the sheet a long press opens on a Home row, and holds the helpers HomeHubTest reuses. The
 * test renames Living room to Lounge, reads the valve's QR code back with ZXing, then deletes
 * Lounge, waiting on the row text after each step. The helpers mimic a real finger. settle waits
 * until every device, hub children included, is connected and has a program. row finds the
 * laid-out row, longPress holds it past Android's timeouts, and click presses a dialog button by
 * its label.
 */
package com.minovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.StandInCloud;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's more-operations sheet on a row, opened by a long press: rename, QR code, delete. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    @Test
    public void longPressRenamesSharesAndDeletesARow() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
            StandIn.store(StandIn.VALVE, "00000102", "5A3C91E2B402", "Bedroom valve");
            StandIn.runConnectService();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().windowFocusChanged(true).get();
            final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);

            // Each longPress settles first and opens the sheet, whose buttons are then found by
            // their string resources.
            longPress(list, "Living room");
            click(ShadowDialog.getLatestDialog(), home.getString(R.string.modify_alias));
            // Once the sheet's modify_alias button is clicked, the rename dialog is the newest
            // dialog.
            Dialog rename = ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.etName)).setText("Lounge");
            click(rename, home.getString(R.string.confirm));
            StandIn.waitFor("the new name",
                    () -> StandIn.rows(list).toString().equals("[Lounge: 19.5°C, Bedroom valve: 18.0°C]"));

            longPress(list, "Bedroom valve");
            click(ShadowDialog.getLatestDialog(), home.getString(R.string.qr_code));
            ImageView qr = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_qr_image);
            // The QR text must be the first three arguments given to StandIn.store for the valve,
            // joined by commas.
            assertEquals(StandIn.VALVE + ",00000102,5A3C91E2B402", decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
            ShadowDialog.getLatestDialog().dismiss();

            // The row is found under its new name, since that is what the list now lays out.
            longPress(list, "Lounge");
            click(ShadowDialog.getLatestDialog(), home.getString(R.string.device_del));
            click(ShadowDialog.getLatestDialog(), home.getString(R.string.confirm));
            StandIn.waitFor("the row gone", () -> StandIn.rows(list).toString().equals("[Bedroom valve: 18.0°C]"));
        } finally {
            cloud.stop();
        }
    }

    /** Waits till every device has its status and program: a list change during a press cancels it, as on a phone. */
    static void settle() {
        StandIn.waitFor("replies", () -> {
            // Works on a copy of the manager's devices, so the loop can append each hub's children
            // without touching the map's values.
            List<SmartDevice> all = new ArrayList<SmartDevice>(DeviceManager.getAllSmartDevices().values());
            // size() is re-read on every pass, so children appended here are checked later in the
            // same loop. With HEAT and a hub of three children, the list grows from 2 to 5 and all
            // five are checked.
            for (int i = 0; i < all.size(); i++) {
                SmartDevice d = all.get(i);
                if (d instanceof MultiSmartDevice) {
                    all.addAll(((MultiSmartDevice) d).getSmartDevices());
                }
                // A single device that is not connected or has no program data fails this poll,
                // and waitFor tries again.
                if (d.getStatus() != AbstractSmartDevice.DeviceStatus.CONNECTTED || d.getProgramData() == null) {
                    return false;
                }
            }
            return true;
        });
        // 100 ms of main-looper time lets UI updates posted by the last replies run before a
        // gesture starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row showing this name, as the list lays it out. */
    static View row(ExpandableListView list, String name) {
        // Only rows currently laid out are searched. With several matches the last one wins, and
        // with none the test fails with the name as its message.
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(name, row);
        return row;
    }

    /** Holds a finger on the row as Android does: down, past the tap and long-press timeouts, up. */
    static void longPress(ExpandableListView list, String name) {
        settle();
        View row = row(list, name);
        // getX and getY are relative to the list, the same frame as the list's touch events, so
        // this point is the row's centre.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling for the tap timeout plus the long-press timeout plus a 200 ms margin lets the
        // list's posted tap and long-press checks run while the finger is still down.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 200));
        // The up keeps downTime t, so it ends the same gesture. The final idle runs whatever the
        // long press posted, such as showing the sheet.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the dialog's button with this label. */
    static void click(Dialog dialog, String label) {
        // A dismissed dialog fails here instead of a hidden button being clicked.
        assertTrue(dialog.isShowing());
        View button = find(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
    }

    private static View find(View v, String label) {
        // Searches depth first and returns the first match. hasOnClickListeners skips labels such
        // as titles that share the text but cannot be pressed.
        if (v instanceof TextView && v.hasOnClickListeners() && label.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String decode(Bitmap b) throws Exception {
        // getPixels fills the array row by row, with a stride equal to the width, as ARGB ints
        // that RGBLuminanceSource turns into grey levels. HybridBinarizer then QRCodeReader read
        // them, and decode throws if no code is found.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
