/*
 * Drives the rename-and-icon flow from start to finish under Robolectric. Home opens a
 * thermostat's detail screen, and its modify control starts ModifyActivity with the intent
 * Robolectric recorded. A red 40 × 30 PNG is served through the shadow content resolver, and the
 * permission request is answered by hand. The gallery result is then delivered before confirm is
 * pressed. Home's list row and its icon bitmap are read back to check that both the name and the
 * picture arrived, and the cloud started first is stopped in finally.
 */
package com.minovel.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import standin.cloud.StandInCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Modify, from the detail screen's drawer: a new name and a picked icon, then Home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyActivityTest {

    @Test
    public void savesTheNameAndIconThatHomeShows() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            HomeActivity home = DeviceDetailActivityTest.home();
            Activity detail = DeviceDetailActivityTest.open(home, DeviceDetailActivity.class, StandIn.HEAT, null);
            detail.findViewById(R.id.tv_modify).performClick();
            // The activity is built from the intent the detail screen started last, so whatever
            // that intent carries comes from the detail screen itself.
            Activity modify = Robolectric.buildActivity(ModifyActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            ((EditText) modify.findViewById(R.id.edt_name)).setText("Study ");

            // The gallery hands back the content Uri of a red 40 × 30 picture.
            Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            red.compress(Bitmap.CompressFormat.PNG, 100, png);
            Uri picture = Uri.parse("content://media/external/images/media/7");
            // The supplier builds a new stream on every open, so the screen can read the picture
            // more than once.
            shadowOf(modify.getContentResolver()).registerInputStreamSupplier(picture,
                    () -> new ByteArrayInputStream(png.toByteArray()));
            modify.findViewById(R.id.iv_head).performClick();
            // The picker waits till the permission request is answered.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                    shadowOf(modify).getNextStartedActivityForResult().intent.getAction());
            ShadowActivity.PermissionsRequest asked = shadowOf(modify).getLastRequestedPermission();
            // Each of the two results is 0, which is PackageManager.PERMISSION_GRANTED; the picker
            // intent is only looked for after this answer.
            modify.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
            Intent pick = shadowOf(modify).getNextStartedActivityForResult().intent;
            shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            modify.findViewById(R.id.btn_confirm).performClick();
            // Confirm must close both ModifyActivity and the detail screen behind it; the wait
            // polls until both report finishing.
            StandIn.waitFor("back on Home", () -> modify.isFinishing() && detail.isFinishing());

            ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            List<String> rows = StandIn.rows(list);
            // The expected row has no space before the colon, so the trailing space typed into the
            // name must not survive the save.
            int row = rows.indexOf("Study: 19.5°C");
            assertTrue(rows.toString(), row >= 0);
            ImageView icon = (ImageView) list.getExpandableListAdapter().getGroupView(row, false, null, list)
                    .findViewById(R.id.iv_icon);
            // A width of 40 and a red pixel at the centre (20, 15) show that the picked picture
            // itself reached the row, not a default image.
            Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
            assertEquals(40, shown.getWidth());
            assertEquals(Color.RED, shown.getPixel(20, 15));
        } finally {
            cloud.stop();
        }
    }
}
