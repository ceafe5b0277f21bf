/*
 * Keeps a per-slot schedule as 8-char binary strings, lets the UI flip single day bits in them,
 * and sends them back to a device as hex. The constructor stores the list and device in static
 * fields and decodes the list into BinaryDatalist and seven per-day lists. ChangeHubCus edits
 * BinaryDatalist, and PushHubCusData reads the device's current program, keeps its 4-char header
 * and appends the edited bytes. An instance must be built before any push, and every instance
 * shares the same static lists.
 */
package com.minovel.util;

import android.app.Activity;
import android.util.Log;

import com.minovel.holder.HubCusHolder;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;

import java.util.ArrayList;

public class HubCusDataUtil {
    /**
     * Static and set by each constructor call, so the newest instance's list and device replace
     * the ones before for every push.
     */
    public static ArrayList<String> Datalist;
    public static SmartDevice mDevice;
    private String mProgramData;
    private String mProgramDatatop;
    private String mPushProgramData;
    private DataSendDelegate mDs;

    public HubCusDataUtil(ArrayList<String> Datalist, SmartDevice mDevice, DataSendDelegate mDs) {
        HubCusDataUtil.Datalist = Datalist;
        HubCusDataUtil.mDevice = mDevice;
        this.mDs = mDs;
        resolveData();
    }

    /**
     * Clears all the static lists first, so a rebuild keeps nothing from an earlier list. Entries
     * are binary text: shorter ones are left-padded, so "101" becomes "00000101", and longer ones
     * are kept as they are.
     */
    private void resolveData() {
        BinaryDatalist.clear();
        MonData.clear();
        TueData.clear();
        WedData.clear();
        ThuData.clear();
        FriData.clear();
        SatData.clear();
        SunData.clear();
        for (int i = 0; i < Datalist.size(); ++i) {
            String data = Datalist.get(i);
            while (data.length() < 8) {
                data = "0" + data;
            }
            BinaryDatalist.add(data);
            Log.e("resolveData:", ":" + data);
            // Day k reads char 7-k, so char 0 goes to no list. Each day list holds "0" or "1"
            // strings, one per slot.
            for (int j = 0; j <= data.length()-1; j++) {
                switch (j) {
                    case 0:
                        MonData.add(data.substring(7, 8));
                        break;
                    case 1:
                        TueData.add(data.substring(6, 7));
                        break;
                    case 2:
                        WedData.add(data.substring(5, 6));
                        break;
                    case 3:
                        ThuData.add(data.substring(4, 5));
                        break;
                    case 4:
                        FriData.add(data.substring(3, 4));
                        break;
                    case 5:
                        SatData.add(data.substring(2, 3));
                        break;
                    case 6:
                        SunData.add(data.substring(1, 2));
                        break;
                    default:
                        break;
                }
            }
        }

        Log.e("mMon", "size" + MonData.size());
        for(int i =0;i<MonData.size();i++){
            Log.e("mMon"+i, "i" + MonData.get(i));
        }
        Log.e("mTue", "size" + TueData.size());
        Log.e("mWed", "size" + WedData.size());
        Log.e("mThu", "size" + ThuData.size());
        Log.e("mFri", "size" + FriData.size());
        Log.e("mSat", "size" + SatData.size());
        Log.e("mSun", "size" + SunData.size());
    }


    /**
     * 8-char bit strings, one per slot, in slot order. ChangeHubCus edits them and PushHubCusData
     * sends them.
     */
    public static ArrayList<String> BinaryDatalist = new ArrayList<>();
    public static ArrayList<String> MonData = new ArrayList<>();
    public static ArrayList<String> TueData = new ArrayList<>();
    public static ArrayList<String> WedData = new ArrayList<>();
    public static ArrayList<String> ThuData = new ArrayList<>();
    public static ArrayList<String> FriData = new ArrayList<>();
    public static ArrayList<String> SatData = new ArrayList<>();
    public static ArrayList<String> SunData = new ArrayList<>();

    /**
     * Flips one day's bit in entry position and swaps that cell's image. For example, "00000101"
     * with day 1 turns char 6 from 0 to 1, giving "00000111". Only BinaryDatalist changes;
     * MonData..SunData keep their values from resolveData.
     */
    public static void ChangeHubCus(int position, int day, Activity context, HubCusHolder itemHolder) {

        // position must be a valid index, or get throws IndexOutOfBoundsException before anything
        // changes.
        String OldStr = BinaryDatalist.get(position);
        for (int i = 0; i < BinaryDatalist.size(); i++) {
            Log.e("BinaryDatalist", ":" + BinaryDatalist.get(i));
        }
        Log.e("ChangeHubCus", "hour:" + position + "olddata:" + OldStr);
        StringBuffer sb = new StringBuffer(OldStr);
        int start;
        int end;
        int Imgbtnid = 0;
        // day index 0 (Mon) is the lowest bit, i.e. the last character
        if (day == 0) {
            start = 7;
            end = 8;
        } else if (day == 1) {
            start = 6;
            end = 7;
        } else if (day == 2) {
            start = 5;
            end = 6;
        } else if (day == 3) {
            start = 4;
            end = 5;
        } else if (day == 4) {
            start = 3;
            end = 4;
        } else if (day == 5) {
            start = 2;
            end = 3;
        } else if (day == 6) {
            start = 1;
            end = 2;
        } else {
            // Any other day gives an empty range. Neither branch below matches, the string stays
            // the same and Imgbtnid stays 0.
            start = 0;
            end = 0;
        }
        String numstr = sb.substring(start, end);
        if (numstr.equals("0")) {
            numstr = "1";
            Log.e("ChangeHubCus", "if" + numstr);
            // A bit set to 1 shows the _moon drawable and a bit cleared to 0 shows the _sun one.
            // Position 5, for example, looks up "hub_cus_hour5_moon", and getIdentifier gives 0
            // when that name is missing.
            Imgbtnid = context.getResources().getIdentifier("hub_cus_hour" + position + "_moon",
                    "drawable", context.getPackageName());
        } else if (numstr.equals("1")) {
            numstr = "0";
            Log.e("ChangeHubCus", "else" + numstr);
            Imgbtnid = context.getResources().getIdentifier("hub_cus_hour" + position + "_sun",
                    "drawable", context.getPackageName());
        }
        Log.e("btnsize", ":" + itemHolder.getImgbtnList().size());
        itemHolder.getImgbtnList().get(position).setImageResource(Imgbtnid);
        Log.e("imgId", ":" + Imgbtnid);
        Log.e("Imgbtn", ":" + itemHolder.getImgbtnList().get(position).getId());
        // For days 0..6 the range covers exactly one char, so the entry keeps its length.
        sb.replace(start, end, numstr);
        Log.e("ChangeHubCus", "hour:" + position + "newdata:" + sb);
        BinaryDatalist.set(position, sb.toString());

    }

    /**
     * Only the device's first 4 chars are kept, and the rest of its program is replaced by
     * BinaryDatalist in order. A device string shorter than 4 chars makes substring throw.
     */
    public void PushHubCusData() {
        mProgramData = mDevice.getProgramData();
        mProgramDatatop = mProgramData.substring(0, 4);
        for (int i = 0; i < BinaryDatalist.size(); ++i) {
            // Parses the entry as base 2 and writes it as lowercase hex padded to two digits:
            // "00000111" is 7, giving "07".
            String hexstr = Integer.toString(Integer.parseInt(BinaryDatalist.get(i), 2), 16);
            while (hexstr.length() < 2) {
                hexstr = "0" + hexstr;
            }
            mProgramDatatop += hexstr;
        }
        mPushProgramData = mProgramDatatop;
        Log.e("onTouch", "mPushProgramData:" + mPushProgramData);
        // Sends the whole string together with the delegate given to the constructor.
        mDevice.program(mPushProgramData, mDs);
    }
}
