/*
 * Lets the user view and edit a device's weekly program on a time ruler and send it back to the
 * device, with one int array per day from Monday to Sunday. startActivity stores the device MAC
 * and slave id in static fields before launching. initData then loads the device's program string,
 * parses it into Cus48DataUtil's static per-day arrays and checks today's box. The checked boxes
 * pick which days are edited, and the ruler shows the first checked day. The send button copies
 * the ruler's data onto every checked day, serializes the result and sends it; the
 * DataSendDelegate callbacks report the outcome through a Handler.
 */
package com.minovel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.interfaces.CommValue;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.Log4j;
import com.minovel.util.CursorCheckUtil;
import com.minovel.util.Cus48DataUtil;
import com.minovel.util.ToastUtil;
import com.minovel.widget.EtopTimeRulerView;

import java.util.ArrayList;
import java.util.Calendar;

public class CusorActivity extends Activity implements CommValue,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		EtopTimeRulerView.OnPossionChangedListener, DataSendDelegate {
	private EtopTimeRulerView trvTime;

	private TextView tv_title;
	private ImageView mBtn_confortable;
	private ImageView mBtn_economic;

	private Button circularButton;
	private CheckBox mCk_Mon, mCk_Tue, mCk_Wed, mCk_Thur, mCk_Fri, mCk_Sat,
			mCk_Sun;
	private LinearLayout mGroup;

	/**
	 * Local references to Cus48DataUtil's per-day arrays, index 0 Monday to 6 Sunday.
	 */
	private int[] MonData, TueData, WedData, ThurData, FriData, SatData,
			SunData;
	private String[] dateArray;

	/**
	 * The application context, set by startActivity and used for the toasts shown from the handler.
	 */
	private static Context mContext;

	/**
	 * Set by startActivity before launch and read by initData, so launching any other way leaves
	 * them null or stale; a later startActivity call overwrites them.
	 */
	protected static String mDeviceMac;
	protected static String mSlaveid;

	// get device data
	private SmartDevice mDevice;

	private int[] RulerData;
	private ArrayList<CheckBox> mCkBoxList = new ArrayList<CheckBox>();
	/**
	 * Checked state per day index; it must already hold seven entries before any box changes,
	 * because isdayChecked writes to fixed positions with set.
	 */
	private ArrayList<Boolean> mCkList = new ArrayList<Boolean>();
	/**
	 * Indices of the checked days; isdayChecked rebuilds it in ascending order. An empty list
	 * blocks sending and mode changes.
	 */
	private ArrayList<Integer> mCurrentCkList = new ArrayList<Integer>();
	private String mProgramData;
	private CursorCheckUtil mCheckUtil;
	/**
	 * -1 means no mode, 0 comfortable and 1 economic; the value is passed to the ruler as its
	 * indicator status.
	 */
	private int currentIndicatorStatus = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cusor);
		initView();
		initData();
	}

	private void initView() {
		circularButton = (Button) findViewById(R.id.circularButton);
		circularButton.setOnClickListener(this);
		findViewById(R.id.iv_back_qr).setOnClickListener(this);
		trvTime = (EtopTimeRulerView) findViewById(R.id.trv_time);
		tv_title = (TextView) findViewById(R.id.textview_title);

		mBtn_confortable = (ImageView) findViewById(R.id.btn_confortable);
		mBtn_economic = (ImageView) findViewById(R.id.btn_economic);
		mBtn_economic.setOnClickListener(this);
		mBtn_confortable.setOnClickListener(this);

		mCk_Mon = (CheckBox) findViewById(R.id.ck_Mon);
		mCk_Tue = (CheckBox) findViewById(R.id.ck_Tue);
		mCk_Wed = (CheckBox) findViewById(R.id.ck_Wed);
		mCk_Thur = (CheckBox) findViewById(R.id.ck_Thur);
		mCk_Fri = (CheckBox) findViewById(R.id.ck_Fri);
		mCk_Sat = (CheckBox) findViewById(R.id.ck_Sat);
		mCk_Sun = (CheckBox) findViewById(R.id.ck_Sun);
		mCk_Mon.setOnCheckedChangeListener(this);
		mCk_Tue.setOnCheckedChangeListener(this);
		mCk_Wed.setOnCheckedChangeListener(this);
		mCk_Thur.setOnCheckedChangeListener(this);
		mCk_Fri.setOnCheckedChangeListener(this);
		mCk_Sat.setOnCheckedChangeListener(this);
		mCk_Sun.setOnCheckedChangeListener(this);

		dateArray = getResources().getStringArray(R.array.dayofweek);
		mCk_Mon.setText(dateArray[0]);
		mCk_Tue.setText(dateArray[1]);
		mCk_Wed.setText(dateArray[2]);
		mCk_Thur.setText(dateArray[3]);
		mCk_Fri.setText(dateArray[4]);
		mCk_Sat.setText(dateArray[5]);
		mCk_Sun.setText(dateArray[6]);

		mGroup = (LinearLayout) findViewById(R.id.ly_ck);
		trvTime.setOnPossinChangedListener(this);

		// mCkBoxList is still empty here, so this call records nothing; initData calls it again
		// once the list is filled.
		getCkboxData();
	}

	/**
	 * Needs at least one checked day and non-null ruler data, otherwise nothing is sent.
	 */
	private void changeProgramData() {

		int[] data = trvTime.getCurrentData();

		if (mCurrentCkList.size() == 0) {
			ToastUtil.showToast(this, "Please choose the date first.");
			return;
		}

		if (data == null)
			return;

		for (int i = 0; i < mCurrentCkList.size(); i++) {
			// Overwrites each checked day's array with the same ruler data; with Monday and
			// Wednesday checked, mCurrentCkList is [0, 2] and both days get these values.
			Cus48DataUtil.changeData(mCurrentCkList.get(i), data);
		}

		String programData = Cus48DataUtil.getProgramData();

		Log4j.e("PushProgramData:" + programData);

		// Passing this as the delegate makes the result arrive in notifyTcpPacketSendSucceed or
		// notifyTcpPacketFailed.
		mDevice.program(programData, this);

	}

	private void initData() {
		tv_title.setText(getResources().getString(R.string.uncheck));
		mDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
		mProgramData = mDevice.getProgramData();

		for (int i = 0; i < mGroup.getChildCount(); i++) {
			CheckBox ck = (CheckBox) mGroup.getChildAt(i);
			mCkBoxList.add(ck);
		}
		// Fills mCkList before setCheck runs, because checking a box fires isdayChecked, which
		// needs those entries to exist.
		getCkboxData();
		// Without program data, no box is checked and the ruler keeps its initial parts.
		if (mProgramData == null)
			return;

		Cus48DataUtil.setProgramData(mProgramData);

		MonData = Cus48DataUtil.MonData;
		TueData = Cus48DataUtil.TueData;
		WedData = Cus48DataUtil.WedData;
		ThurData = Cus48DataUtil.ThurData;
		FriData = Cus48DataUtil.FriData;
		SatData = Cus48DataUtil.SatData;
		SunData = Cus48DataUtil.SunData;

		// A Monday array of 48 entries selects scale index 4; any other length selects 3.
		if (MonData.length == 48) {
			trvTime.setScaleIndex(4);
		} else {
			trvTime.setScaleIndex(3);
		}
		// Checking today's box fires onCheckedChanged, which rebuilds the selection and title and
		// loads that day onto the ruler.
		setCheck();
		setRulerData(getDayOfWeek());
	}

	private void setCheck() {
		int dayOfWeek = getDayOfWeek();
		// Indexes by child position in ly_ck, so the day index addresses the boxes in their layout
		// order.
		mCkBoxList.get(dayOfWeek).setChecked(true);
	}

	/**
	 * Maps Calendar's Sunday-first numbering to a Monday-first index; Calendar.SUNDAY gives 6 and
	 * Calendar.MONDAY gives 0.
	 */
	public int getDayOfWeek() {
		int res = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		switch (res) {
		case Calendar.MONDAY:
			return 0;
		case Calendar.TUESDAY:
			return 1;
		case Calendar.WEDNESDAY:
			return 2;
		case Calendar.THURSDAY:
			return 3;
		case Calendar.FRIDAY:
			return 4;
		case Calendar.SATURDAY:
			return 5;
		case Calendar.SUNDAY:
			return 6;

		default:
			return 0;
		}

	}

	/**
	 * Re-reads the array from Cus48DataUtil so the ruler shows edits made by changeData. A day
	 * outside 0 to 6 leaves RulerData as it was, so the previous array is shown again.
	 */
	private void setRulerData(int day) {
		switch (day) {
		case 0:
			MonData = Cus48DataUtil.MonData;
			RulerData = MonData;
			break;
		case 1:
			TueData = Cus48DataUtil.TueData;
			RulerData = TueData;
			break;
		case 2:
			WedData = Cus48DataUtil.WedData;
			RulerData = WedData;
			break;
		case 3:
			ThurData = Cus48DataUtil.ThurData;
			RulerData = ThurData;
			break;
		case 4:
			FriData = Cus48DataUtil.FriData;
			RulerData = FriData;
			break;
		case 5:
			SatData = Cus48DataUtil.SatData;
			RulerData = SatData;
			break;
		case 6:
			SunData = Cus48DataUtil.SunData;
			RulerData = SunData;
			break;

		}
		trvTime.setTimePartList(RulerData);
	}

	/**
	 * Rebuilds mCkList from the boxes' current states, then appends the checked indices to
	 * mCurrentCkList without clearing it first.
	 */
	public void getCkboxData() {

		mCkList.clear();

		for (int i = 0; i < mCkBoxList.size(); i++) {
			boolean isCheck = mCkBoxList.get(i).isChecked();
			Log.e("checked" + i, ":" + isCheck);
			mCkList.add(isCheck);
		}

		for (int i = 0; i < mCkList.size(); i++) {
			Log.e("isDayCheck", "mCkList:" + String.valueOf(mCkList.get(i)));
			if (mCkList.get(i))
				mCurrentCkList.add(i);
		}

	}

	@Override
	public void onPossionChanged(int hourOfday) {
	}

	/**
	 * Stores the device keys and the application context statically before starting the activity,
	 * since initData and the handler read them from there.
	 */
	public static void startActivity(Context context, String mac, String slaveId) {

		Intent intent = new Intent();
		mDeviceMac = mac;
		mSlaveid = slaveId;
		mContext = context.getApplicationContext();
		intent.setClass(context, CusorActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back_qr:
			finish();
			break;
		case R.id.circularButton:
			changeProgramData();
			break;

		case R.id.btn_confortable:

			if (mCurrentCkList.size() == 0) {
				ToastUtil.showToast(this, getString(R.string.choose_date));
				return;
			}

			// Toggles comfortable mode: when the status is -1 or 1 it becomes 0; when it is
			// already 0 it returns to -1. The button images follow the new value.
			if (trvTime.getIndicatorStatus() != 0) {
				currentIndicatorStatus = 0;
				mBtn_confortable
						.setImageResource(R.drawable.btn_mode_confrim_select);
				mBtn_economic
						.setImageResource(R.drawable.btn_mode_economic_normal);

			} else {
				mBtn_confortable
						.setImageResource(R.drawable.btn_mode_confrim_normal);
				mBtn_economic
						.setImageResource(R.drawable.btn_mode_economic_normal);
				currentIndicatorStatus = -1;
			}

			trvTime.setIndicatorStatus(currentIndicatorStatus);

			break;
		case R.id.btn_economic:

			if (mCurrentCkList.size() == 0) {
				ToastUtil.showToast(this, getString(R.string.choose_date));
				return;
			}

			// Same toggle for economic mode, using status 1.
			if (trvTime.getIndicatorStatus() != 1) {
				mBtn_economic
						.setImageResource(R.drawable.btn_mode_economic_select);
				mBtn_confortable
						.setImageResource(R.drawable.btn_mode_confrim_normal);
				currentIndicatorStatus = 1;

			} else {
				currentIndicatorStatus = -1;
				mBtn_confortable
						.setImageResource(R.drawable.btn_mode_confrim_normal);
				mBtn_economic
						.setImageResource(R.drawable.btn_mode_economic_normal);

			}

			trvTime.setIndicatorStatus(currentIndicatorStatus);

			break;

		}

	}

	/**
	 * WHAT_CUS_CHANGE_SUCCESS reports a successful send and clears the mode selection;
	 * WHAT_CUS_CHANGE_FAILED reports a failure and only shows a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_CUS_CHANGE_SUCCESS:
				ToastUtil.showToast(mContext, R.string.success);
				currentIndicatorStatus = -1;
				mBtn_confortable
						.setImageResource(R.drawable.btn_mode_confrim_normal);
				mBtn_economic
						.setImageResource(R.drawable.btn_mode_economic_normal);
				trvTime.setIndicatorStatus(currentIndicatorStatus);
				break;
			case WHAT_CUS_CHANGE_FAILED:
				ToastUtil.showToast(mContext, R.string.failed);
				break;
			}

		}
	};

	@Override
	public void onCheckedChanged(CompoundButton ck, boolean isCheck) {
		int id = ck.getId();
		isdayChecked(id, isCheck);
	}

	/**
	 * Maps the checkbox id to its day index, from 0 for Monday to 6 for Sunday, then derives the
	 * selection from mCkList.
	 */
	private void isdayChecked(int id, boolean isCheck) {

		switch (id) {
		case R.id.ck_Fri:
			mCkList.set(4, isCheck);
			break;
		case R.id.ck_Mon:
			mCkList.set(0, isCheck);
			break;
		case R.id.ck_Sat:
			mCkList.set(5, isCheck);
			break;
		case R.id.ck_Sun:
			mCkList.set(6, isCheck);
			break;
		case R.id.ck_Thur:
			mCkList.set(3, isCheck);
			break;
		case R.id.ck_Tue:
			mCkList.set(1, isCheck);
			break;
		case R.id.ck_Wed:
			mCkList.set(2, isCheck);
			break;

		default:
			break;
		}

		mCurrentCkList.clear();
		for (int i = 0; i < mCkList.size(); i++) {
			Log.e("isDayCheck", "mCkList:" + String.valueOf(mCkList.get(i)));
			if (mCkList.get(i))
				mCurrentCkList.add(i);
		}

		// With no day left, the title, ruler and mode are reset; setDayByWeekTitle(0) first writes
		// Monday's name and the uncheck string then replaces it.
		if (mCurrentCkList.size() == 0) {
			setDayByWeekTitle(0);
			trvTime.initTimePart();
			tv_title.setText(getResources().getString(R.string.uncheck));
			mBtn_confortable
					.setImageResource(R.drawable.btn_mode_confrim_normal);
			mBtn_economic
					.setImageResource(R.drawable.btn_mode_economic_normal);
			currentIndicatorStatus = -1;
			trvTime.setIndicatorStatus(currentIndicatorStatus);
		} else if (mCurrentCkList.size() == 1) {
			setDayByWeekTitle(mCurrentCkList.get(0));
			setRulerData(mCurrentCkList.get(0));
		} else if (mCurrentCkList.size() > 1) {
			setDayByWeekTitle(mCurrentCkList.get(0));
			setRulerData(mCurrentCkList.get(0));
		}

	}

	/**
	 * Adds the multiselect suffix whenever more than one day is checked.
	 */
	private void setDayByWeekTitle(int i) {
		if (mCurrentCkList.size() > 1) {
			tv_title.setText(dateArray[i] + " "
					+ getResources().getString(R.string.multiselect));
		} else {
			tv_title.setText(dateArray[i]);
		}

	}

	@Override
	public void notifyTcpPacketSendSucceed(Object o) {

		// Treats the response as a String, drops its first six characters and stores the rest as
		// the device's program data.
		String res = (String) o;
		String program = res.substring(6);

		mDevice.setProgramData(program);

		// Posting to the handler runs the UI updates on the thread that created it, the main
		// thread on which the activity is constructed.
		handler.sendEmptyMessage(WHAT_CUS_CHANGE_SUCCESS);

	}

	@Override
	public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
		handler.sendEmptyMessage(WHAT_CUS_CHANGE_FAILED);
	}
}
