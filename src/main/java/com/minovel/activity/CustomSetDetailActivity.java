/*
 * Lets the user edit one slot of a device's stored program: its start time with a seek bar and its
 * temperature with a rotating dial. initData pulls the program hex string from the device and
 * strips a 4-character header. It splits the body into a time block and a temperature block whose
 * layout depends on the custom type ("0506" or "0204"), and decodes them into hour, minute and
 * temperature lists. setSection then uses the section and position extras to pick one slot, derive
 * its allowed time range from its neighbours, and set up the dial and seek bar. Releasing the seek
 * bar or the dial re-encodes the edited value, splices it into the body at the slot's offset and
 * sends header plus body to the device, whose successful reply is stored back on the device.
 */
package com.minovel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.minovel.ecovolt.R;
import com.minovel.interfaces.CommValue;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.model.Section;
import com.minovel.util.DateUtil;
import com.minovel.util.ProgramDataUtil;
import com.minovel.util.TempUtil;
import com.minovel.util.ToastUtil;
import com.minovel.widget.RotatView;

import java.util.ArrayList;

/**
 * 自定义各时间温段 详细设置
 */
public class CustomSetDetailActivity extends BaseActionBarActivity
        implements RotatView.DegreeListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, CommValue, DataSendDelegate, OnActionBarClickListener {
    /**
     * Static, so these values are shared by every instance of the activity and rewritten by each
     * initData; mSection picks the group (0, 1 or 2) and mPosition the slot within it.
     */
    private static int mSection;
    private static int mPosition;
    protected static String mDeviceMac;
    protected static String mSlaveid;
    protected static String mCustype;
    private RotatView iv_handler;
    private TextView tv_start, tv_end, tv_temp;
    private TextSwitcher tv_set_temp;
    private SeekBar sb_time;
    /**
     * up_temp holds the temperature from the dial's last onDegree and is what ACTION_UP encodes;
     * cuttemp is the slot's stored temperature in degrees, raw/2 - 20.
     */
    private float up_temp, down_temp, cuttemp;
    private int endhour,endminute,starthour,startminute,sethour,setminute;
    /**
     * Times as minutes since midnight (hour*60+minute); startValue and endValue bound the seek bar
     * and addValue is the step size. hour and minute are overwritten by every getTime call and
     * later read as the time to push.
     */
    private int startValue = 0, endValue = 0, currentValue = 0, addValue = 1,hour,minute;
    private Section sect;
    /**
     * Decoded start hour and minute of every slot in stored order, filled by initData.
     */
    private ArrayList<Integer> hourlist=new ArrayList<>();
    private ArrayList<Integer> minutelist=new ArrayList<>();
    private SmartDevice mDevice;
    /**
     * mProgramData holds the body without its first four characters, which are kept in
     * mProgramDatatop and put back in front before each send.
     */
    private String mProgramData,mProgramDatatop,mPushHex,mPushProgramData,resultbytes;
    /**
     * Layout of the body for the current type: "0506" has 3 groups of 6 slots, "0204" 3 groups of
     * 4.
     */
    private int slotsPerGroup;
    private int groupCount;
    /**
     * Character widths used to find a slot in the hex body: timelen per time slot, templen per
     * temperature, and the total lengths of the time and temperature blocks.
     */
    private int timelen=0,timetotallen=0,temptotallen=0,templen=0;
    /**
     * Start and end character offsets of the slot being rewritten, set just before each
     * ChangeProgramData call.
     */
    private int mPushour,mPushminute,mPushstart,mPushend;
    private int pushtemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, since Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        tv_start = (TextView) findViewById(R.id.tv_start_time);
        tv_end = (TextView) findViewById(R.id.tv_end_time);
        sb_time = (SeekBar) findViewById(R.id.sb_time);
        sb_time.setOnSeekBarChangeListener(this);
        iv_handler = (RotatView) findViewById(R.id.rv_handle);
        iv_handler.setOnDegreeChange(this);
        iv_handler.setOnTouchListener(this);
        // Sets up the TextSwitcher that shows the chosen time while the seek bar is dragged.
        initText();
        iv_handler.setRotatDrawableResource(R.drawable.img_temp_handle);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        setTitles("");
        setBackBtnVisible();
        setActionBarClickListener(this);
    }

    private void initText() {
        tv_set_temp = (TextSwitcher) findViewById(R.id.tv_set_temp);


        // Both views the switcher alternates between come from this factory, so old and new text
        // share one look.
        tv_set_temp.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView tv = new TextView(context);
                tv.setTextSize(18);
                tv.setSingleLine(true);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(10, 10, 10, 10);
                tv.setTextColor(Color.GRAY);
                return tv;
            }
        });
        // New text slides in from below while the old text slides out upward.
        Animation def_in = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
        Animation def_out = AnimationUtils.loadAnimation(this, R.anim.out_to_up);
        tv_set_temp.setInAnimation(def_in);
        tv_set_temp.setOutAnimation(def_out);

    }
    @Override
    protected void initData() {
        // Stored into static fields, so a later instance overwrites them; -1 is the default when
        // section or position is absent.
        mDeviceMac = getIntent().getStringExtra(INTENT_MAC);
        mSlaveid = getIntent().getStringExtra(INTENT_SLAVEID);
        mCustype= getIntent().getStringExtra(INTENT_CUSTYPE);
        mSection = getIntent().getIntExtra(INTENT_SECTION, -1);
        mPosition = getIntent().getIntExtra(INTENT_POS, -1);
        // Looked up by the MAC and slave id held in CustomSetListActivity's static fields.
        mDevice = DeviceManager.getDevice(CustomSetListActivity.mDeviceMac, CustomSetListActivity.mSlaveid);
        mProgramData = mDevice.getProgramData();
        // The first four characters are a header that is not decoded here; it is saved so each
        // send can put it back in front of the edited body.
        mProgramDatatop = mProgramData.substring(0,4);
        mProgramData = mProgramData.substring(4,mProgramData.length());
        ArrayList<Integer> templist = new ArrayList<>();
        ArrayList<String> timelist = new ArrayList<>();

        // Default split of two thirds times, one third temperatures; each type branch below sets
        // its own split.
        String timestr = mProgramData.substring(0,(mProgramData.length()/3)*2);
        String tempstr =mProgramData.substring((mProgramData.length()/3)*2,mProgramData.length());
        Log.e("timestr", ":"+timestr);
        Log.e("tempstr", ":"+tempstr);
        String hh, mm, strtime;
        int timeminute,timehour;
        // "0506" stores each slot time as two hex bytes, hour then minute, 4 characters per slot,
        // in the first two thirds of the body, matching timetotallen 72 and temptotallen 36 in
        // onTouch. Example: "0715" gives hour 7, minute 21, shown as "07:21".
        if(mCustype.equals("0506")){
            groupCount = 3;
            slotsPerGroup = 6;
            timestr = mProgramData.substring(0, (mProgramData.length()/3)*2);
            tempstr = mProgramData.substring((mProgramData.length()/3)*2,mProgramData.length());
            // Each pass consumes 4 characters, so the time block length must be a multiple of 4 or
            // substring throws on the last pass.
            while (timestr.length()>0){
                timehour=Integer.parseInt(timestr.substring(0,2),16);
                String timestrTemp = timestr.substring(2,timestr.length());
                timeminute=Integer.parseInt(timestrTemp.substring(0,2),16);
                timestr=timestrTemp.substring(2,timestrTemp.length());
                Log.e("timeminute", ":" + (timehour*60+timeminute));
                hh = (timehour < 10 ? "0" + timehour : timehour + "");
                hourlist.add(timehour);
                mm = (timeminute < 10 ? "0" + timeminute : timeminute + "");
                minutelist.add(timeminute);
                strtime = hh + ":" + mm;
                timelist.add(strtime);
            }
            }
        else if(mCustype.equals("0204")){
            groupCount = 3;
            slotsPerGroup = 4;
            timestr = mProgramData.substring(0, (mProgramData.length()/2));
            tempstr = mProgramData.substring((mProgramData.length()/2),mProgramData.length());
            while (timestr.length()>0){
                String hourstr=timestr.substring(0,2);
                timestr=timestr.substring(2,timestr.length());
                timeminute= Integer.parseInt(hourstr, 16)*15;
                hh = (timeminute / 60 < 10 ? "0" + timeminute / 60 : timeminute / 60 + "");
                hourlist.add(timeminute / 60);
                mm = (timeminute % 60 < 10 ? "0" + timeminute % 60 : timeminute % 60 + "");
                minutelist.add(timeminute % 60);
                strtime = hh + ":" + mm;
                Log.e("time", ":" + strtime);
                timelist.add(strtime);
            }
            }

        // Every temperature is one hex byte; it is kept raw here and converted to degrees (raw/2 -
        // 20) in setSection.
        while (tempstr.length() > 0) {
            String tempHex = tempstr.substring(0,2);
            Log.e("temptotal", ":" + tempHex);
            final int tempValue = Integer.parseInt(tempHex, 16);
            templist.add(tempValue);
            Log.e("temp", ":" + tempValue);
            tempstr = tempstr.substring(2,tempstr.length());
        }
        // With no temperatures a failure dialog is shown and setSection is skipped, leaving the
        // bar and dial unset.
        if (templist.size() == 0) {
            showDialogs(getString(R.string.request_failed));
            return;
        }
        if(templist.size()!=0){
            setSection(templist,hourlist,minutelist);
        }

    }


    @Override
    public void onClick(View v) {

    }




    /**
     * Picks the slot at flat index mSection*slotsPerGroup + mPosition and shows its time and
     * temperature. Start is the previous slot's time, or 00:00 for the first slot of a group; end
     * is one minute before the next slot's time, or 23:59 when the slot is last in its group.
     */
    private void setSection(ArrayList<Integer> templist,ArrayList<Integer> hourlist, ArrayList<Integer> minutelist) {

        switch (mSection) {
        case 0:
                    sethour=hourlist.get(mPosition);
                    setminute=minutelist.get(mPosition);
                    hour = sethour;
                    minute = setminute;
                    Log.e("hour",":"+hour+"minute:"+minute);
                    Log.e("section0", "position"+mPosition+"sethour" + sethour+"setminute" + setminute);
                    // For a slot that is last in its group (mPosition % slotsPerGroup ==
                    // slotsPerGroup-1) the else branch sets 23:59.
                    if (mPosition != slotsPerGroup-1&&mPosition%slotsPerGroup!=slotsPerGroup-1) {
                        endhour=hourlist.get(mPosition +1);
                        endminute=minutelist.get(mPosition +1);
                        // One minute before the next slot: 08:00 becomes 07:59 by borrowing an
                        // hour, 08:30 becomes 08:29.
                        if(endminute==0){
                        endminute=59;
                        endhour=endhour-1;
                        }else{
                            endminute=endminute-1;
                        }

                    } else {
                        endhour=23;
                        endminute=59;
                    }
                    if (mPosition != 0 &&mPosition%slotsPerGroup!=0) {
                        starthour=hourlist.get(mPosition -1);
                        startminute=minutelist.get(mPosition -1);
                    } else {
                        starthour=0;
                        startminute=0;
                    }
                    // Stored byte to degrees: raw 44 gives 44/2 - 20 = 2.0, raw 81 gives 20.5.
                    cuttemp = (float) templist.get(mPosition) / 2 - 20;
                Log.e("possion1", "endhour"+endhour+"endminute"+endminute+"hour"+sethour+"minute"+setminute+ "section" + mSection + "position" + mPosition );
                    break;
        case 1:
            // Group 1 starts slotsPerGroup entries into the lists, so for "0506" position 2 reads
            // index 8.
            sethour=hourlist.get(mPosition+slotsPerGroup);
            setminute=minutelist.get(mPosition+slotsPerGroup);
            hour = sethour;
            minute = setminute;
            Log.e("hour",":"+hour+"minute:"+minute);
            Log.e("", "position"+mPosition+"sethour" + sethour+"setminute" + setminute);
            if (mPosition != slotsPerGroup&&mPosition%slotsPerGroup!=slotsPerGroup-1) {
                endhour=hourlist.get(mPosition +slotsPerGroup+1);
                endminute=minutelist.get(mPosition +slotsPerGroup+1);
                if(endminute==0){
                    endminute=59;
                    endhour=endhour-1;
                }else{
                    endminute=endminute-1;
                }
            } else {
                endhour=23;
                endminute=59;
            }
            if (mPosition != 0 &&mPosition%slotsPerGroup!=0) {
                starthour=hourlist.get(mPosition +slotsPerGroup-1);
                startminute=minutelist.get(mPosition +slotsPerGroup-1);
            } else {
                starthour=0;
                startminute=0;
            }
            cuttemp = (float) templist.get(mPosition+slotsPerGroup) / 2 - 20;
            Log.e("possion1", "endhour"+endhour+"endminute"+endminute+"hour"+sethour+"minute"+setminute+ "section" + mSection + "position" + mPosition +6);
            break;
        case 2:
            // Group 2 is offset by two groups; for "0204" position 1 reads index 9.
            sethour=hourlist.get(mPosition+slotsPerGroup*2);
            setminute=minutelist.get(mPosition+slotsPerGroup*2);

            hour = sethour;
            minute = setminute;
            Log.e("hour",":"+hour+"minute:"+minute);
            Log.e("", "position"+mPosition+"sethour" + sethour+"setminute" + setminute);
            if (mPosition != slotsPerGroup&&mPosition%slotsPerGroup!=slotsPerGroup-1) {
                endhour=hourlist.get(mPosition +slotsPerGroup*2+1);
                endminute=minutelist.get(mPosition +slotsPerGroup*2+1);
                if(endminute==0){
                    endminute=59;
                    endhour=endhour-1;
                }else{
                    endminute=endminute-1;
                }
            } else {
                endhour=23;
                endminute=59;
            }
            if (mPosition != 0 &&mPosition%slotsPerGroup!=0) {
                starthour=hourlist.get(mPosition +slotsPerGroup*2-1);
                startminute=minutelist.get(mPosition +slotsPerGroup*2-1);
            } else {
                starthour=0;
                startminute=0;
            }
            cuttemp = (float) templist.get(mPosition+slotsPerGroup*2) / 2 - 20;
            Log.e("possion3", "endhour"+endhour+"endminute"+endminute+"hour"+sethour+"minute"+setminute+ "section" + mSection + "position" + mPosition+12);
            break;

    }
        // TempUtil maps the temperature to a dial angle so the handle starts at the stored value.
        iv_handler.setDegree(TempUtil.getInstance().getDegreee(cuttemp));
        tv_temp.setText(cuttemp+getString(R.string.temp) );
        tv_start.setText(DateUtil.getTime(starthour, startminute));
        tv_end.setText(DateUtil.getTime(endhour, endminute));
        // The seek bar works in minutes relative to the slot start. Example: start 06:00 (360),
        // end 07:59 (479), slot 07:00 (420) gives max 119 and progress 60.
        startValue=getValue(starthour, startminute);
        endValue=getValue(endhour, endminute);
        sb_time.setMax(endValue-startValue);
        sb_time.setProgress(getValue(sethour, setminute)-startValue);
        Log.e("max", ":" + (endValue-startValue));
        Log.e("Progress", ":" + "hour"+sethour+"minute"+setminute+ "startValue"+startValue+(getValue(sethour, setminute)-startValue));
    }

    /**
     * Besides formatting, this writes the hour and minute fields, which onProgressChanged reads
     * back and onStopTrackingTouch later sends. Example: 445 gives hour 7, minute 25.
     */
    public String getTime(int timevalue) {
        hour = timevalue/60;
        minute =timevalue%60;
        Log.e("hour",":"+hour+"minute:"+minute);
        return DateUtil.getTime(hour, minute);
    }

    @Override
    public void onDegree(float degree) {
        up_temp = TempUtil.getInstance().getTemp(degree);
        tv_temp.setText(up_temp + getString(R.string.temp) );
    }

    @Override
    public void BackButtonClick() {
        finish();
    }

    @Override
    public void MenuButtonClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the dial view once the activity is destroyed.
        if (iv_handler != null) {
            iv_handler = null;
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        sect=new Section();
        // addValue is the step in minutes for this type, from Section.getTypeValue; a zero step
        // would make the int modulo below throw ArithmeticException.
        addValue = sect.getTypeValue(mCustype);
        // This call also sets hour and minute, which currentValue reads back.
        String str = getTime(startValue + progress);
        currentValue=getValue(hour, minute);
        // Landing on the start time, which is the previous slot's time, moves one minute forward
        // except at position 0; getTime runs again so hour and minute follow.
        if (currentValue==startValue&&mPosition!=0) {
            progress=progress+1;
            str=getTime(startValue + progress);
        }
        // Likewise, landing on the end moves one minute back, except at position 5 or when the end
        // is 00:00.
        if (currentValue==endValue&&mPosition!=5&&endValue!=0) {
            progress=progress-1;
            str=getTime(startValue + progress);

        }
        Log.e("onProgressChanged", "currentvalue:"+currentValue+"--startValue:"+startValue );
        // The label changes only on exact multiples of the step.
        if (progress % addValue == 0) {
            tv_set_temp.setText(str);
            Log.e("progress0", ":" + progress + "startValue:"+startValue);
        }

        // Snaps the bar down to a multiple of the step: with step 15, progress 37 becomes 30.
        seekBar.setProgress(progress - progress % addValue);

        Log.e("progress!0", ":" + progress+"addValue:"+addValue);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // hour and minute hold the time last produced by getTime during onProgressChanged.
        mPushminute=minute;
        mPushour=hour;
        if(mCustype.equals("0506")){
            // Each type has its own encoder; timelen is the character width of one encoded time, 4
            // or 2.
            mPushHex = ProgramDataUtil.TimeInt2Hex0506(mPushour, mPushminute);
            timelen=4;
        }
        else if(mCustype.equals("0204")){
            mPushHex = ProgramDataUtil.TimeInt2Hex0204(mPushour, mPushminute);
            timelen=2;
        }
        Log.e("onStopTrackingTouch:", "pushminute:" + mPushminute+"pushHex:"+mPushHex);
        switch (mSection){
            case 0:
                // Offset of the slot in the time block is (mSection*slotsPerGroup + mPosition) *
                // timelen. Example "0506", section 1, position 2: 2*4 + 1*4*6 = 32, end 36. Any
                // other mSection leaves the previous offsets in place.
                mPushstart=mPosition*timelen+mSection*timelen*slotsPerGroup;
                mPushend= mPosition*timelen+mSection*timelen*slotsPerGroup+timelen;
                Log.e("mposition:"+mPosition, "pushstart:" + mPushstart+"pushend:"+mPushend);
                break;
            case 1:
                mPushstart=mPosition*timelen+mSection*timelen*slotsPerGroup;
                mPushend= mPosition*timelen+mSection*timelen*slotsPerGroup+timelen;
                Log.e("mposition:"+mPosition, "pushstart:" + mPushstart+"pushend:"+mPushend);
                break;
            case 2:
                mPushstart=mPosition*timelen+mSection*timelen*slotsPerGroup;
                mPushend= mPosition*timelen+mSection*timelen*slotsPerGroup+timelen;
                Log.e("mposition:"+mPosition, "pushstart:" + mPushstart+"pushend:"+mPushend);
                break;
        }
        // The offsets count from the start of the body, since mProgramData has no header; the
        // header is added only to the copy that is sent.
        mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData,mPushstart,mPushend,mPushHex);
        mPushProgramData = mProgramDatatop+ mProgramData;
        Log.e("onStopTrackingTouch", "mPushProgramData:" + mPushProgramData);
        // The outcome comes back through this activity's notifyTcpPacketSendSucceed or
        // notifyTcpPacketFailed.
        mDevice.program(mPushProgramData, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        intent.putExtra("RESULTPGDATA", mProgramData);
        setResult(RESULT_OK, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    private int getValue(int hour, int minute) {
        return hour * 60 + minute;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Layout sizes per type: every temperature is 2 characters and sits after the whole time
        // block, 72 characters for "0506" and 24 for "0204".
        if(mCustype.equals("0506")){
            templen=2;
            timetotallen =72;
            temptotallen=36;
        }
        else if(mCustype.equals("0204")){
            templen=2;
            timetotallen =24;
            temptotallen=24;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // down_temp keeps the dial value at press time.
                down_temp = up_temp;
                break;
            case MotionEvent.ACTION_UP:
                // Inverse of the display formula raw/2 - 20: 21.5 degrees becomes (21.5+20)*2 =
                // 83, and the int cast drops any fraction.
                pushtemp=(int) ((up_temp+20)*2);
                mPushHex = ProgramDataUtil.TempInt2Hex(pushtemp);
                switch (mSection){
                    case 0:
                        // Offset is timetotallen + mSection*temptotallen/groupCount +
                        // mPosition*templen, with the division done after the multiply. Example
                        // "0506", section 2, position 3: 6 + 72 + 72/3 = 102, end 104.
                        mPushstart=mPosition*templen+timetotallen+mSection*temptotallen/groupCount;
                        mPushend=mPosition*templen+timetotallen+mSection*temptotallen/groupCount+templen;
                        Log.e("position:"+mPosition, "pushtemp:" + pushtemp);
                        break;
                    case 1:
                        mPushstart=mPosition*templen+timetotallen+mSection*temptotallen/groupCount;
                        mPushend=mPosition*templen+timetotallen+mSection*temptotallen/groupCount+templen;
                        Log.e("position:"+mPosition, "pushtemp:" + pushtemp);
                        break;
                    case 2:
                        mPushstart=mPosition*templen+timetotallen+mSection*temptotallen/groupCount;
                        mPushend=mPosition*templen+timetotallen+mSection*temptotallen/groupCount+templen;
                        Log.e("position:"+mPosition, "pushtemp:" + pushtemp);
                        break;
            }
                Log.e("ACTION_UP", "pushtemp:" + pushtemp+"mPushHex:"+mPushHex);

                mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData,mPushstart,mPushend,mPushHex);
                mPushProgramData = mProgramDatatop+ mProgramData;
                Log.e("onTouch", "mPushProgramData:" + mPushProgramData);
                mDevice.program(mPushProgramData, this);
                break;

        }
        // Returning false leaves the event unconsumed, so the dial's own touch handling still runs
        // and keeps rotating it.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button returns the same result as a key press.
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("RESULTPGDATA", mProgramData);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
        // A toast appears for these four statuses only; any other status shows nothing.
        if (status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            ToastUtil.showToast(context, "fail" + status);
        } else if (status == AbstractSmartDevice.DeviceStatus.START) {
            ToastUtil.showToast(context, "fail" + status);
        } else if (status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            ToastUtil.showToast(context, "fail" + status);
        } else if (status == AbstractSmartDevice.DeviceStatus.FAIL) {
            ToastUtil.showToast(context, "fail" + status);
        }
    }

    @Override
    public void notifyTcpPacketSendSucceed(Object bytes) {
        // The cast requires a String reply; everything after its first six characters is stored as
        // the device's program data.
        resultbytes= (String) bytes;
        mDevice.setProgramData(resultbytes.substring(6));
        Log.e("", "data:" + resultbytes);
    }

}
