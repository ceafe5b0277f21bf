/*
 * Shows one day of a seven-day program as list rows, each with a start time, a temperature and an
 * on/off toggle. The constructor and setListData parse a program string into per-day hour, minute
 * and temperature lists, and the string's first four characters choose the parser. getView decodes
 * the entry at each position for the day mDate.get(0). A toggle shifts that entry's hour by 24
 * and, when several days are selected, makes them all share the first day's lists. twoSecondSender
 * batches toggles into one broadcast of the rebuilt program string, and tapping a row opens
 * SevenDayDetailActivity for that position.
 */
package com.minovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minovel.activity.SevenDayDetailActivity;
import com.minovel.ecovolt.R;
import com.minovel.library.util.Log4j;
import com.minovel.util.SevenProgramDataUtil;
import com.minovel.util.SevenProgramFourSectionDataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SevendayLisAdapter extends BaseAdapters {

    /**
     * Raw program string; it is passed unchanged to the detail screen on a row tap and replaced by
     * setListData.
     */
    private String data;
    private SevenProgramDataUtil sevenProgramDataUtil;
    private SevenProgramFourSectionDataUtil sevenProgramFifteenDataUtil;
    /**
     * Holds one map, at index 0, from row position to the toggle state last shown or set; the
     * checked-change listener compares against it.
     */
    private ArrayList<HashMap<Integer, Boolean>> ckList = new ArrayList<HashMap<Integer, Boolean>>();
    private HashMap<Integer, Boolean> hashMap;
    /**
     * Outer index is the day index and inner index is the row position; each hour value has 24
     * added when that section is off.
     */
    private ArrayList<ArrayList<Integer>> mHourlist;
    private ArrayList<ArrayList<Integer>> mMinutelist;
    private ArrayList<ArrayList<Integer>> mTemplist;
    private String mType;
    private int hour;
    private int minute;
    private int temp;
    private int sethour;
    private float curtemp;
    private long curtime = 0;
    /**
     * Static, so one pending send is shared by every adapter instance; it is true while a delayed
     * send is scheduled.
     */
    private static Boolean isSend = false;

    private String mDatatype;

    /**
     * Selected day indexes; element 0 is the day whose entries are shown and edited, and the
     * others are made to mirror it.
     */
    private ArrayList<Integer> mDate;

    public SevendayLisAdapter(Context context, String data, ArrayList<Integer> date,String dateType) {
        super(context);
        this.data = data;
        mDate = date;

        // Requires data of at least four characters; shorter input throws
        // StringIndexOutOfBoundsException.
        mType = this.data.substring(0, 4);

        Log4j.e("ProgramDataType:" + mType);

        // "0404" selects the four-section parser; any other prefix uses SevenProgramDataUtil.
        if (mType.equals("0404")) {
            this.sevenProgramFifteenDataUtil = new SevenProgramFourSectionDataUtil(data);

            this.mHourlist = this.sevenProgramFifteenDataUtil
                    .getHourlist();
            this.mMinutelist = this.sevenProgramFifteenDataUtil
                    .getMinutelist();
            this.mTemplist = this.sevenProgramFifteenDataUtil.getTemplist();
        } else {
            this.sevenProgramDataUtil = new SevenProgramDataUtil(data);

            this.mHourlist = this.sevenProgramDataUtil.getHourlist();
            this.mMinutelist = this.sevenProgramDataUtil.getMinutelist();
            this.mTemplist = this.sevenProgramDataUtil.getTemplist();
        }

        mDatatype = dateType;

        hashMap = new HashMap<Integer, Boolean>();

        // The single map lives at ckList index 0, which every setckState call here passes.
        ckList.add(hashMap);

    }

    @Override
    public int getCount() {
        // Row count comes from day 0's hour list, not from mDate.get(0), so all days are taken to
        // have the same number of sections.
        return this.mHourlist.get(0).size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (null == convertView) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_sevenday, parent, false);

            holder.nameTv = (TextView) convertView
                    .findViewById(R.id.sevenday_item_timetv);
            holder.tempTv = (TextView) convertView
                    .findViewById(R.id.sevenday_item_temptv);
            holder.mToggleBtn = (ToggleButton) convertView
                    .findViewById(R.id.sevenday_item_sbtn);

            holder.tempTv.setVisibility(View.VISIBLE);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        // Example: a stored hour of 31 gives sethour 7 and flag 1, so the row shows "07:mm" with
        // the toggle off; a stored 7 stays 7 with the toggle on.
        hour = this.mHourlist.get(mDate.get(0)).get(position);
        sethour = hour;

        // An hour above 24 marks a switched-off section
        int flag = 0;
        if (sethour > 24) {
            sethour = sethour - 24;
            flag = 1;
        }

        this.minute = this.mMinutelist.get(mDate.get(0)).get(position);
        this.temp = this.mTemplist.get(mDate.get(0)).get(position);
        // Stored temperature is in half-degree steps offset by 20; for example 50 gives 50 / 2 -
        // 20 = 5.0, shown as "5.0°C".
        this.curtemp = (float) temp / 2f - 20f;

        String htime;
        String mtime;

        // Pads to two digits, so 7 becomes "07" and 12 stays "12".
        if (sethour < 10) {
            htime = "0" + sethour;
        } else {
            htime = "" + sethour;
        }

        if (minute < 10) {
            mtime = "0" + this.minute;
        } else {
            mtime = "" + this.minute;
        }

        holder.tempTv.setText(curtemp + "°C");

        // A recycled row still carries its previous position's listener; drop it before setChecked.
        holder.mToggleBtn.setOnCheckedChangeListener(null);
        // Records the shown state before the new listener is attached, so the listener's
        // comparison sees the current value.
        if (flag == 0) {
            holder.mToggleBtn.setChecked(true);
            setckState(0, position, true);

        } else {
            holder.mToggleBtn.setChecked(false);
            setckState(0, position, false);
        }

        holder.nameTv.setText(htime + ":" + mtime);

        holder.mToggleBtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Ignores a callback whose state equals the recorded one, so only a real
                        // change edits the data.
                        if (isChecked == ckList.get(0).get(position)) {
                            return;
                        }
                        setckState(0, position, isChecked);

                        // Reads the hour fresh from the list because the hour field holds
                        // whichever row getView bound last.
                        hour = mHourlist.get(mDate.get(0)).get(position);

                        int Hnewtime;

                        // Turning on subtracts 24 and turning off adds 24; for example 7 turned
                        // off becomes 31, and 31 turned on becomes 7 again.
                        if (isChecked) {
                            Hnewtime = hour - 24;
                        } else {
                            Hnewtime = hour + 24;
                        }

                        Log.e("onCheckedChanged", "hour:" + hour);
                        Log.e("onCheckedChanged", "status:" + hour);

                        if (mDate.size() == 1) {
                            mHourlist.get(mDate.get(0)).set(position, Hnewtime);
                        } else {
                            mHourlist.get(mDate.get(0)).set(position, Hnewtime);

                            // Points each selected day's entries at the first day's list objects,
                            // so all selected days then share those lists and later edits show in
                            // all of them; index 0 just sets itself.
                            for (int i = 0; i < mDate.size(); i++) {
                                mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
                                mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
                                mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
                            }
                        }


                        // Schedules, or joins, one delayed broadcast rather than sending on each
                        // toggle.
                        twoSecondSender();

                    }
                });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The intent carries the raw data string, not the edited lists, with the row
                // position, program type, date type and selected days.
                Intent intent = new Intent(context,
                        SevenDayDetailActivity.class);
                intent.putExtra("DATA", data);
                intent.putExtra("POSSION", position);
                intent.putExtra("TYPE", mType);
                intent.putExtra("DATATYE", mDatatype);
                intent.putIntegerArrayListExtra("DATE", mDate);
                context.startActivity(intent);
            }
        });
        return convertView;

    }

    /**
     * Caches a row's three child views so recycled rows skip findViewById.
     */
    class Holder {
        TextView nameTv;
        TextView tempTv;
        ToggleButton mToggleBtn;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Re-parses a new program string with the constructor's prefix rule and replaces all three
     * lists; it does not refresh the list view itself.
     */
    public void setListData(String data) {
        mType = data.substring(0, 4);
        if (mType.equals("0404")) {
            this.sevenProgramFifteenDataUtil = new SevenProgramFourSectionDataUtil(
                    data);

            this.mHourlist = this.sevenProgramFifteenDataUtil
                    .getHourlist();
            this.mMinutelist = this.sevenProgramFifteenDataUtil
                    .getMinutelist();
            this.mTemplist = this.sevenProgramFifteenDataUtil.getTemplist();
        } else {
            this.sevenProgramDataUtil = new SevenProgramDataUtil(data);

            this.mHourlist = this.sevenProgramDataUtil.getHourlist();
            this.mMinutelist = this.sevenProgramDataUtil.getMinutelist();
            this.mTemplist = this.sevenProgramDataUtil.getTemplist();
        }

        this.data = data;
    }

    /**
     * Broadcasts the rebuilt program string under a fixed action for any registered receiver.
     */
    private void sendMessageChangeRailcusData(String data) {
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_change_railcusdata");
        intent.putExtra("DATA", data);
        context.sendBroadcast(intent);
    }

    /**
     * The first call sets isSend and schedules one task for 2000 ms later, and calls before it
     * runs return at once. The task reads mTemplist and the parser when it runs, so all toggles in
     * that window go out in one broadcast. It then clears isSend and cancels its Timer thread.
     */
    private void twoSecondSender() {

        if (isSend) {
            return;
        } else {
            isSend = true;

            Timer mtimer = new Timer();
            mtimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The four-section parser is used through the SevenProgramDataUtil type; mType
                    // at run time picks which one.
                    SevenProgramDataUtil util = mType.equals("0404") ? sevenProgramFifteenDataUtil : sevenProgramDataUtil;
                    util.setTemplist(mTemplist);

                    String sevenDayCusData = util
                            .getSevenDayCusData();
                    Log.e("sevenDayCusData:", sevenDayCusData);

                    sendMessageChangeRailcusData(sevenDayCusData);
                    isSend = false;
                    mtimer.cancel();
                }
            }, 2000);
        }
    }


    /**
     * Records a row's toggle state in the map at index listitem.
     */
    private void setckState(int listitem, int positsion, boolean state) {
        ckList.get(listitem).put(positsion, state);
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {

        }
    };
    private int clickCounts = 0;
}
