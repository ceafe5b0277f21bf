/*
 * Edits one point of a seven-day temperature program: its time with a seek bar bounded by the
 * neighbouring points and, for some program types, its temperature with a rotary dial. initData
 * decodes the program string from the intent into per-day lists of hours, minutes and encoded
 * temperatures, and the day at mDate index 0 is the one read and edited. The fields hour and
 * minute are shared scratch state: getTime and getChangeTime overwrite them, and
 * onStopTrackingTouch saves whatever they hold. Each finished gesture re-encodes the whole program
 * and broadcasts it within the app, using the action the list screen listens for.
 */
package com.minovel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.interfaces.CommValue;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.model.Section;
import com.minovel.util.DateUtil;
import com.minovel.util.SevenProgramDataUtil;
import com.minovel.util.SevenProgramFourSectionDataUtil;
import com.minovel.util.TempUtil;
import com.minovel.widget.RotatView;

import java.util.ArrayList;

/**
 * 定制基础页面
 */
public class SevenDayDetailActivity extends BaseActionBarActivity implements
        DataSendDelegate, AdapterView.OnItemClickListener, CommValue, SeekBar.OnSeekBarChangeListener, RotatView.DegreeListener, View.OnTouchListener, OnActionBarClickListener {
    public long DELAY_TIME = 3000;
    private SevenProgramFourSectionDataUtil sevenProgramFifteenDataUtil;
    private SevenProgramDataUtil sevenProgramDataUtil;

    /**
     * Encoded program string from the intent; its first four characters choose which decoder is
     * built.
     */
    private String mData;
    /**
     * Indices of the selected days; element 0 is the day whose lists are shown and edited, and
     * when there are several entries the other days are made to follow it on save.
     */
    private ArrayList<Integer> mDate;
    /**
     * Index of the edited point within the day; point 0 has midnight as its start bound.
     */
    private int mPosition;
    private RotatView mRotatView;

    private TextView mTemptext;
    private String mType;
    /**
     * Per-day lists indexed as list.get(day).get(point); stored hours above 24 carry an offset of
     * 24, and temperatures are kept in encoded form.
     */
    private ArrayList<ArrayList<Integer>> mHourlist;
    private ArrayList<ArrayList<Integer>> mMinutelist;
    private ArrayList<ArrayList<Integer>> mTemplist;
    private TextView mSetTv;
    private TextView mStartTv;
    private TextView mEndTv;
    private SeekBar mSeekbar;
    /**
     * Scratch time fields: getTime and getChangeTime write them as a side effect, and the save in
     * onStopTrackingTouch reads them.
     */
    private int hour;
    private int minute;
    /**
     * Start bound, current point and end bound as minutes since midnight; seek bar progress is
     * measured from startValue.
     */
    private int startValue;
    private int setValue;
    private int endValue;
    /**
     * Time the point had when the screen opened, kept because the bound lookups overwrite hour and
     * minute.
     */
    private int sethour;
    private int setminute;
    /**
     * Temperature in degrees shown by the dial; onDegree changes it and onTouch writes it to the
     * lists on release.
     */
    private float mSetTemp;
    private RelativeLayout rllayout;


    /**
     * requestWindowFeature is called before setContentView because Android rejects it once content
     * has been added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sevendaydetail);
        super.onCreate(savedInstanceState);

    }

    /**
     * Writes to the views found in initView, so it must run after it. Example: with points at
     * 06:00, 07:00 and 08:30 and mPosition 1, startValue is 360, setValue 420 and endValue 510, so
     * the seek bar gets max 150 and progress 60.
     */
    @Override
    protected void initData() {
        mData = getIntent().getStringExtra("DATA");
        mType = getIntent().getStringExtra("TYPE");
        mPosition = getIntent().getIntExtra("POSSION", 0);
        mDate = getIntent().getIntegerArrayListExtra("DATE");
        // mData needs at least four characters or substring throws; a "0404" prefix selects the
        // four-section decoder.
        if (mData.substring(0, 4).equals("0404")) {
            sevenProgramFifteenDataUtil = new SevenProgramFourSectionDataUtil(mData);
            mHourlist = sevenProgramFifteenDataUtil.getHourlist();
            mMinutelist = sevenProgramFifteenDataUtil.getMinutelist();
            mTemplist = sevenProgramFifteenDataUtil.getTemplist();
        } else {
            sevenProgramDataUtil = new SevenProgramDataUtil(mData);
            mHourlist = sevenProgramDataUtil.getHourlist();
            mMinutelist = sevenProgramDataUtil.getMinutelist();
            mTemplist = sevenProgramDataUtil.getTemplist();
        }
        // getTime leaves this point's own time in hour and minute, which are copied here before
        // the bound lookups below replace them.
        String time = getTime(mPosition);
        sethour = hour;
        setminute = minute;
        // stored value is (temperature + 20) * 2
        mSetTemp = mTemplist.get(mDate.get(0)).get(mPosition) / 2.0F - 20.0F;
        mSetTv.setText(time);
        // The first point has no predecessor, so its lower bound is midnight, 0 minutes.
        if (mPosition == 0) {
            mStartTv.setText("00:00");
            startValue = getValue(0, 0);
        } else {
            String starttime = getTime(mPosition - 1);
            // hour and minute now hold the previous point's time, already reduced by 24 if it was
            // stored with the offset.
            startValue = getValue(hour, minute);
            mStartTv.setText(starttime);
        }
        Log.e("initData", "mType:" + mType);
        // The last index depends on the type: 6 for 0707 and 2107, 3 for 0404, 5 otherwise. The
        // last point is bounded by 23:59, which getValue turns into 1439.
        if (mType.equals("0707") || mType.equals("2107")) {
            if (mPosition == 6) {
                mEndTv.setText("23:59");
                endValue = getValue(23, 59);
            } else {
                String endtime = getTime(mPosition + 1);
                endValue = getValue(hour, minute);
                mEndTv.setText(endtime);
            }
        } else if (mType.equals("0404")) {
            if (mPosition == 3) {
                mEndTv.setText("23:59");
                endValue = getValue(23, 59);
            } else {
                String endtime = getTime(mPosition + 1);
                endValue = getValue(hour, minute);
                mEndTv.setText(endtime);
            }
        } else {
            if (mPosition == 5) {
                mEndTv.setText("23:59");
                endValue = getValue(23, 59);
            } else {
                String endtime = getTime(mPosition + 1);
                endValue = getValue(hour, minute);
                mEndTv.setText(endtime);
            }
        }
        mSeekbar.setMax(endValue - startValue);
        setValue = getValue(sethour, setminute);
        Log.e("endValue:" + endValue, "startValue:" + startValue + "setValue:" + setValue);
        // Only 0707, 0706 and 0404 show the temperature and wire the dial's degree and touch
        // listeners; other types leave the dial without them, so no temperature change is saved
        // from this screen.
        if (mType.equals("0707") || mType.equals("0706")) {
            rllayout.setGravity(Gravity.TOP);
            mTemptext.setText(mSetTemp + "");
            mRotatView.setDegree(TempUtil.getInstance().getDegreee(mSetTemp));
            mRotatView.setOnDegreeChange(SevenDayDetailActivity.this);
            mRotatView.setOnTouchListener(SevenDayDetailActivity.this);
        } else if (mType.equals("2107")) {
            rllayout.setGravity(Gravity.CENTER);
        } else if (mType.equals("0404")) {
            mTemptext.setText(mSetTemp + "");
            mRotatView.setDegree(TempUtil.getInstance().getDegreee(mSetTemp));
            mRotatView.setOnDegreeChange(SevenDayDetailActivity.this);
            mRotatView.setOnTouchListener(SevenDayDetailActivity.this);
            rllayout.setGravity(Gravity.CENTER);
        } else {
            rllayout.setGravity(Gravity.CENTER);
        }

        // Setting progress before the listener is attached keeps this initial value from running
        // the snapping logic in onProgressChanged.
        mSeekbar.setProgress(setValue - startValue);
        mSeekbar.setOnSeekBarChangeListener(this);
        // The bound lookups left a neighbour's time in hour and minute; a release without a move
        // saves these, so they go back to the point's own time.
        hour = sethour;
        minute = setminute;
    }

    /**
     * Returns the point's time as HH:MM and leaves it in hour and minute. A stored hour above 24
     * has 24 removed: 25 with minute 5 gives "01:05", while 24 itself is kept.
     */
    private String getTime(int position) {
        hour = mHourlist.get(mDate.get(0)).get(position);
        minute = mMinutelist.get(mDate.get((0))).get(position);
        if (hour > 24) {
            hour = hour - 24;
        }
        String hourText = "";
        String minuteText = "";
        if (hour < 10) {
            hourText = "0" + hour;
        } else {
            hourText = hour + "";
        }

        if (minute < 10) {
            minuteText = "0" + minute;
        } else {
            minuteText = minute + "";
        }

        return hourText + ":" + minuteText;
    }

    @Override
    protected void initView() {
        setTitles("");
        setBackBtnVisible();
        setActionBarClickListener(this);
        mRotatView = (RotatView) findViewById(R.id.rv_handle);
        mRotatView.setRotatDrawableResource(R.drawable.img_temp_handle);
        mTemptext = (TextView) findViewById(R.id.tv_temp);
        mSetTv = (TextView) findViewById(R.id.set_tv);
        mStartTv = (TextView) findViewById(R.id.start_tv);
        mEndTv = (TextView) findViewById(R.id.end_tv);
        mSeekbar = (SeekBar) findViewById(R.id.sevenday_seekbar);
        rllayout = (RelativeLayout) findViewById(R.id.sevenday_seekbarlayout);
    }

    /**
     * setPackage limits delivery to this app's own receivers; the list screen registers for this
     * action and forwards DATA to the device.
     */
    private void sendMessageChangeRailcusData(String data) {
        Intent mIntent = new Intent();
        mIntent.setAction("com.smarthome.action_change_railcusdata");
        mIntent.setPackage(getPackageName());
        mIntent.putExtra("DATA", data);
        sendBroadcast(mIntent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("position:", position + "");

    }

    /**
     * Turns progress back into a time, keeps the point off its neighbours' times and snaps
     * progress down to a multiple of the type's step. setProgress with a new value calls this
     * method again, and only a call whose progress is already a multiple updates the label. For
     * example, if addValue were 10, with start 360 and progress 25 the remainder 5 sets progress
     * to 20, and the second call shows 06:20 and leaves hour 6 and minute 20 for the save.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Section section = new Section();
        int addValue;
        if (mType.equals("0404")) {
            addValue = section.getTypeValue("0404");
        } else {
            addValue = section.getTypeValue("2107");
        }
        int currentvalue = startValue + progress;
        String time = getChangeTime(currentvalue);
        int timeValue = getValue(hour, minute);
        // A point other than the first may not take the previous point's time, so it is moved one
        // minute later.
        if (timeValue == startValue && mPosition != 0) {
            progress = progress + 1;
            time = getChangeTime(startValue + progress);
        }
        // Likewise, a point other than the last is moved one minute earlier instead of landing on
        // the next point's time; the endValue check skips this when the end bound is 0.
        if (timeValue == endValue && mPosition != mHourlist.get(mDate.get(0)).size() - 1 && endValue != 0) {
            progress = progress - 1;
            time = getChangeTime(startValue + progress);
        }
        Log.e("onProgressChanged", "currentvalue:" + timeValue + "--startValue:" + startValue);
        int remainder = progress % addValue;
        if (remainder == 0) {
            mSetTv.setText(time);
            Log.e("progress0", ":" + progress + "startValue:" + startValue);
        }
        seekBar.setProgress(progress - remainder);
        Log.e("progress!0", ":" + progress + "addValue:" + addValue);
    }


    /**
     * Splits minutes since midnight into the hour and minute fields, so 450 gives 7 and 30;
     * DateUtil.getTime builds the text.
     */
    private String getChangeTime(int currvalue) {
        hour = currvalue / 60;
        minute = currvalue % 60;
        Log.e("hour", ":" + hour + "minute:" + minute);
        return DateUtil.getTime(hour, minute);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves the time left in hour and minute into the first selected day at mPosition, then
     * re-encodes and broadcasts the whole program.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Adds the 24-hour offset back if the point was stored with it and hour does not carry it
        // yet (it does after a release without a move), so that marker survives the edit.
        if ((mHourlist.get(mDate.get(0)).get(mPosition)) > 24 && hour <= 24) {
            hour = hour + 24;
        }
        if (mDate.size() == 1) {
            mHourlist.get(mDate.get(0)).set(mPosition, hour);
            mMinutelist.get(mDate.get(0)).set(mPosition, minute);
        } else {
            mHourlist.get(mDate.get(0)).set(mPosition, hour);
            mMinutelist.get(mDate.get(0)).set(mPosition, minute);
            // Each selected day receives the first day's list objects themselves, so afterwards
            // those days share one list of each kind and a later change to one shows in all; index
            // 0 is set to itself, which changes nothing.
            for (int i = 0; i < mDate.size(); i++) {
                mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
                mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
                mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
            }
        }

        String data = "";
        // The encoder is picked by mType while initData picked the decoder by the data prefix, so
        // this relies on mType being 0404 exactly when the data began with 0404, because only that
        // util exists.
        if (mType.equals("0404")) {
            sevenProgramFifteenDataUtil.setHourlist(mHourlist);
            sevenProgramFifteenDataUtil.setMinutelist(mMinutelist);
            sevenProgramFifteenDataUtil.setTemplist(mTemplist);
            data = sevenProgramFifteenDataUtil.getSevenDayCusData();
        } else {
            sevenProgramDataUtil.setHourlist(mHourlist);
            sevenProgramDataUtil.setMinutelist(mMinutelist);
            sevenProgramDataUtil.setTemplist(mTemplist);
            data = sevenProgramDataUtil.getSevenDayCusData();
        }
        // The encoded string leaves by broadcast; this screen never talks to the device itself.
        sendMessageChangeRailcusData(data);

    }

    /**
     * Saves the dial temperature when the finger lifts. Returning false leaves the event
     * unconsumed, so the RotatView still handles each touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            // Encodes degrees back into stored form; the cast truncates, so 22.5 gives 85 and 22.3
            // gives 84.
            int value = (int) ((mSetTemp + 20.0) * 2.0);


            // The multi-day copy works as in onStopTrackingTouch, leaving the selected days
            // sharing the first day's lists.
            if (mDate.size() == 1) {
                mTemplist.get(mDate.get(0)).set(mPosition, value);
            } else {
                mTemplist.get(mDate.get(0)).set(mPosition, value);
                for (int i = 0; i < mDate.size(); i++) {
                    mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
                    mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
                    mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
                }
            }

            String data = "";
            if (mType.equals("0404")) {
                sevenProgramFifteenDataUtil.setHourlist(mHourlist);
                sevenProgramFifteenDataUtil.setMinutelist(mMinutelist);
                sevenProgramFifteenDataUtil.setTemplist(mTemplist);
                data = sevenProgramFifteenDataUtil.getSevenDayCusData();
            } else {
                sevenProgramDataUtil.setHourlist(mHourlist);
                sevenProgramDataUtil.setMinutelist(mMinutelist);
                sevenProgramDataUtil.setTemplist(mTemplist);
                data = sevenProgramDataUtil.getSevenDayCusData();
            }
            sendMessageChangeRailcusData(data);

        }

        return false;
    }

    /**
     * Follows the dial as it turns and only updates the shown value; nothing is stored until
     * onTouch sees the release.
     */
    @Override
    public void onDegree(float degree) {
        mSetTemp = TempUtil.getInstance().getTemp(degree);
        mTemptext.setText(mSetTemp + "");
    }

    @Override
    public void BackButtonClick() {
        finish();
    }

    @Override
    public void MenuButtonClick() {

    }

    @Override
    public void notifyTcpPacketSendSucceed(Object obj) {

    }

    /**
     * Minutes since midnight, so 23:59 gives 1439; the parameters shadow the hour and minute
     * fields.
     */
    private int getValue(int hour, int minute) {
        return hour * 60 + minute;
    }
}
