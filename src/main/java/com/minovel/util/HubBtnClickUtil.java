/*
 * Routes a click on one of the 48 hour buttons to HubCusDataUtil.ChangeHubCus, with the button's
 * number as the slot index. Each click toggles one day's bit for that slot in
 * HubCusDataUtil.BinaryDatalist and swaps the button's image. A second click on the same button
 * with the same day restores both. Nothing is sent to the device here: the edited list goes out
 * only when HubCusDataUtil.PushHubCusData runs.
 */
package com.minovel.util;

import android.app.Activity;
import android.view.View;

import com.minovel.ecovolt.R;
import com.minovel.holder.HubCusHolder;

public class HubBtnClickUtil {

    /**
     * The button number is passed as ChangeHubCus's first argument, which indexes both
     * BinaryDatalist and itemHolder's image list. Both therefore need at least 48 entries for
     * btn_hour47 to work. day is passed second and picks the bit to flip: 0 is the last char
     * of the entry and 6 the second, while other values flip no bit. Ids not listed here are
     * ignored.
     */
    public static void btnclick(View v, int day, Activity context, HubCusHolder itemHolder) {
        // The cases differ only in the slot number, which must match the digits of the id. A case
        // whose number disagrees with its id would toggle another slot's bit and image.
        // ChangeHubCus edits static lists, so clicks from different holders all change the same
        // BinaryDatalist.
        switch (v.getId()) {
            // btn_hour0 is slot 0: the first entry of BinaryDatalist and the first image in the
            // holder's list.
            case R.id.btn_hour0:
                HubCusDataUtil.ChangeHubCus(0, day, context, itemHolder);
                break;
            case R.id.btn_hour1:
                HubCusDataUtil.ChangeHubCus(1, day, context, itemHolder);
                break;
            case R.id.btn_hour2:
                HubCusDataUtil.ChangeHubCus(2, day, context, itemHolder);
                break;
            case R.id.btn_hour3:
                HubCusDataUtil.ChangeHubCus(3, day, context, itemHolder);
                break;
            case R.id.btn_hour4:
                HubCusDataUtil.ChangeHubCus(4, day, context, itemHolder);
                break;
            case R.id.btn_hour5:
                HubCusDataUtil.ChangeHubCus(5, day, context, itemHolder);
                break;
            case R.id.btn_hour6:
                HubCusDataUtil.ChangeHubCus(6, day, context, itemHolder);
                break;
            case R.id.btn_hour7:
                HubCusDataUtil.ChangeHubCus(7, day, context, itemHolder);
                break;
            case R.id.btn_hour8:
                HubCusDataUtil.ChangeHubCus(8, day, context, itemHolder);
                break;
            case R.id.btn_hour9:
                HubCusDataUtil.ChangeHubCus(9, day, context, itemHolder);
                break;
            case R.id.btn_hour10:
                HubCusDataUtil.ChangeHubCus(10, day, context, itemHolder);
                break;
            case R.id.btn_hour11:
                HubCusDataUtil.ChangeHubCus(11, day, context, itemHolder);
                break;
            case R.id.btn_hour12:
                HubCusDataUtil.ChangeHubCus(12, day, context, itemHolder);
                break;
            case R.id.btn_hour13:
                HubCusDataUtil.ChangeHubCus(13, day, context, itemHolder);
                break;
            case R.id.btn_hour14:
                HubCusDataUtil.ChangeHubCus(14, day, context, itemHolder);
                break;
            case R.id.btn_hour15:
                HubCusDataUtil.ChangeHubCus(15, day, context, itemHolder);
                break;
            case R.id.btn_hour16:
                HubCusDataUtil.ChangeHubCus(16, day, context, itemHolder);
                break;
            case R.id.btn_hour17:
                HubCusDataUtil.ChangeHubCus(17, day, context, itemHolder);
                break;
            case R.id.btn_hour18:
                HubCusDataUtil.ChangeHubCus(18, day, context, itemHolder);
                break;
            case R.id.btn_hour19:
                HubCusDataUtil.ChangeHubCus(19, day, context, itemHolder);
                break;
            case R.id.btn_hour20:
                HubCusDataUtil.ChangeHubCus(20, day, context, itemHolder);
                break;
            case R.id.btn_hour21:
                HubCusDataUtil.ChangeHubCus(21, day, context, itemHolder);
                break;
            case R.id.btn_hour22:
                HubCusDataUtil.ChangeHubCus(22, day, context, itemHolder);
                break;
            case R.id.btn_hour23:
                HubCusDataUtil.ChangeHubCus(23, day, context, itemHolder);
                break;
            case R.id.btn_hour24:
                HubCusDataUtil.ChangeHubCus(24, day, context, itemHolder);
                break;
            case R.id.btn_hour25:
                HubCusDataUtil.ChangeHubCus(25, day, context, itemHolder);
                break;
            case R.id.btn_hour26:
                HubCusDataUtil.ChangeHubCus(26, day, context, itemHolder);
                break;
            case R.id.btn_hour27:
                HubCusDataUtil.ChangeHubCus(27, day, context, itemHolder);
                break;
            case R.id.btn_hour28:
                HubCusDataUtil.ChangeHubCus(28, day, context, itemHolder);
                break;
            case R.id.btn_hour29:
                HubCusDataUtil.ChangeHubCus(29, day, context, itemHolder);
                break;
            case R.id.btn_hour30:
                HubCusDataUtil.ChangeHubCus(30, day, context, itemHolder);
                break;
            case R.id.btn_hour31:
                HubCusDataUtil.ChangeHubCus(31, day, context, itemHolder);
                break;
            case R.id.btn_hour32:
                HubCusDataUtil.ChangeHubCus(32, day, context, itemHolder);
                break;
            case R.id.btn_hour33:
                HubCusDataUtil.ChangeHubCus(33, day, context, itemHolder);
                break;
            case R.id.btn_hour34:
                HubCusDataUtil.ChangeHubCus(34, day, context, itemHolder);
                break;
            case R.id.btn_hour35:
                HubCusDataUtil.ChangeHubCus(35, day, context, itemHolder);
                break;
            case R.id.btn_hour36:
                HubCusDataUtil.ChangeHubCus(36, day, context, itemHolder);
                break;
            case R.id.btn_hour37:
                HubCusDataUtil.ChangeHubCus(37, day, context, itemHolder);
                break;
            case R.id.btn_hour38:
                HubCusDataUtil.ChangeHubCus(38, day, context, itemHolder);
                break;
            case R.id.btn_hour39:
                HubCusDataUtil.ChangeHubCus(39, day, context, itemHolder);
                break;
            case R.id.btn_hour40:
                HubCusDataUtil.ChangeHubCus(40, day, context, itemHolder);
                break;
            case R.id.btn_hour41:
                HubCusDataUtil.ChangeHubCus(41, day, context, itemHolder);
                break;
            case R.id.btn_hour42:
                HubCusDataUtil.ChangeHubCus(42, day, context, itemHolder);
                break;
            case R.id.btn_hour43:
                HubCusDataUtil.ChangeHubCus(43, day, context, itemHolder);
                break;
            case R.id.btn_hour44:
                HubCusDataUtil.ChangeHubCus(44, day, context, itemHolder);
                break;
            case R.id.btn_hour45:
                HubCusDataUtil.ChangeHubCus(45, day, context, itemHolder);
                break;
            case R.id.btn_hour46:
                HubCusDataUtil.ChangeHubCus(46, day, context, itemHolder);
                break;
            case R.id.btn_hour47:
                HubCusDataUtil.ChangeHubCus(47, day, context, itemHolder);
                break;
        }
    }

}
