/*
 * Builds Home with no device stored. The empty view must show, both it and the iv_menu button must
 * start AddDeviceActivity, and a single back press must only show the double_click toast.
 */
package com.minovel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.minovel.ecovolt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Home with no devices: the empty list and the + open Add Device; one back press only warns. */
@RunWith(RobolectricTestRunner.class)
public class HomeEmptyListTest {

    @Test
    public void emptyListAndPlusOpenAddDeviceAndBackOnceWarns() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        View empty = home.findViewById(R.id.lv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        empty.performClick();
        // getNextStartedActivity removes the intent it returns, so the following assert sees only
        // the intent started by the iv_menu click.
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.iv_menu).performClick();
        assertEquals(AddDeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Down and then up make one complete back press. After it the toast must carry the
        // double_click text and the activity must not be finishing.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.double_click), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
