/*
 * Drives a hub's row on Home against the cloud from StandIn.startCloud. The + icon and OK start
 * pairing, and the waiting dialog stays until a fourth child, 0104, appears. A second pairing
 * cancelled from that dialog adds no 0105 to the cloud. A long press, Delete and OK then remove
 * 0104 from the hub in the cloud and from the list. Each gesture is preceded by
 * HomeListTest.settle so no late reply rebuilds the list mid-press.
 */
package com.minovel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.minovel.StandIn;
import com.minovel.ecovolt.R;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A hub's row: its add icon pairs a child (and the waiting dialog's cancel stops pairing); a long press deletes a child. */
@RunWith(RobolectricTestRunner.class)
public class HomeHubTest {

    @Test
    public void hubAddsCancelsAndDeletesChildren() throws Exception {
        StandInCloud cloud = StandIn.startCloud();
        try {
            StandIn.store(StandIn.HEAT, "00000101", "5A3C91E2B401", "Living room");
            StandIn.store(StandIn.HUB, "00000201", "5A3C91E2B405", "Hub");
            StandIn.runConnectService();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().windowFocusChanged(true).get();
            final ExpandableListView list = (ExpandableListView) home.findViewById(R.id.listView);
            HomeListTest.settle();
            // The hub's row text is its name followed by the multismart label instead of a
            // temperature, and index 1 places it second among the groups.
            final int hub = StandIn.rows(list).indexOf("Hub: " + home.getString(R.string.multismart));
            assertEquals(1, hub);
            assertEquals("[0101, 0102, 0103]", children(list, hub).toString());

            // The + on the hub's row, then OK: the waiting dialog shows till the hub has paired a child.
            plusThenOk(home, list);
            Dialog waiting = ShadowDialog.getLatestDialog();
            assertTrue(waiting.isShowing());
            // The dialog must be showing before pairing finishes and must be gone once child 0104
            // is listed.
            StandIn.waitFor("the paired child", () -> children(list, hub).contains("0104"));
            assertFalse(waiting.isShowing());

            // Again, and Cancel on the waiting dialog: the hub pairs nothing.
            plusThenOk(home, list);
            // Real sleeps give work off the main thread time to run. The 300 ms comes before
            // Cancel; the 1500 ms after it gives a pairing time to show up had it gone on.
            Thread.sleep(300);
            HomeListTest.click(ShadowDialog.getLatestDialog(), home.getString(R.string.cancel));
            shadowOf(getMainLooper()).idle();
            Thread.sleep(1500);
            HomeListTest.settle();
            // No 0105 in the cloud and a list still ending at 0104 together show the cancel
            // stopped the pairing.
            assertNull(cloud.thermostat(StandIn.HUB, "0105"));
            assertEquals("[0101, 0102, 0103, 0104]", children(list, hub).toString());

            // A long press on the child, Delete, OK: it goes from the hub and the list.
            View hubRow = HomeListTest.row(list, "Hub");
            // Clicking a group row of an ExpandableListView toggles its expansion. The 0104 child
            // row must be laid out for longPress to find it.
            list.performItemClick(hubRow, list.getPositionForView(hubRow), hub);
            HomeListTest.longPress(list, "0104");
            HomeListTest.click(ShadowDialog.getLatestDialog(), home.getString(R.string.device_del));
            HomeListTest.click(ShadowDialog.getLatestDialog(), home.getString(R.string.confirm));
            StandIn.waitFor("the child gone", () -> children(list, hub).toString().equals("[0101, 0102, 0103]"));
            // The child is deleted from the cloud too, not just dropped from the list.
            assertNull(cloud.thermostat(StandIn.HUB, "0104"));
        } finally {
            cloud.stop();
        }
    }

    /**
     * Settles first, because a list rebuild during these steps would lose the row. The idle
     * delivers the device.addslave broadcast, after which the latest dialog is the one whose
     * confirm starts pairing.
     */
    private static void plusThenOk(HomeActivity home, ExpandableListView list) {
        HomeListTest.settle();
        HomeListTest.row(list, "Hub").findViewById(R.id.iv_wifi).performClick();
        shadowOf(getMainLooper()).idle(); // the broadcast device.addslave
        HomeListTest.click(ShadowDialog.getLatestDialog(), home.getString(R.string.confirm));
    }

    /**
     * Builds each child view from the adapter with no convertView and reads its tv_name. The names
     * therefore come from the adapter's data even for a collapsed group, e.g. "[0101, 0102,
     * 0103]".
     */
    private static List<String> children(ExpandableListView list, int group) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            names.add(((TextView) adapter.getChildView(group, i, false, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }
}
