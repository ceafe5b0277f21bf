/*
 * Shows a device's custom schedule as a sectioned list of times and temperatures. The static
 * startActivity stores the device MAC, slave id and schedule type in static fields. initData reads
 * those fields, so they must be set before the activity is created. initData fetches the device's
 * program hex string, and setAdapter splits it into a time part and a temperature part according
 * to the type. Tapping an item opens CustomSetDetailActivity for a result, and any returned
 * program string rebuilds the list. A receiver registered in onCreate reloads the data when the
 * matching device broadcasts a change of data type "03".
 */
package com.minovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.minovel.adapter.SectionedAdapter;
import com.minovel.ecovolt.R;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.util.ActivityDataUtil;
import com.minovel.util.Cus0506Util;
import com.minovel.util.SharedPreUtil;
import com.minovel.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class CustomSetListActivity extends BaseActionBarActivity implements
		OnActionBarClickListener {

	/**
	 * Written only by startActivity and shared by every instance; initData, setAdapter and the
	 * receiver all read these.
	 */
	protected static String mDeviceMac;
	protected static String mSlaveid;
	protected static String mCustype;

	private SectionedAdapter adapter;
	private SmartDevice mDevice;

	private String mProgramData;

	private PinnedHeaderListView headerListView;

	private boolean REQUESTIOK = false;
	private CusDataBroadCastReceiver cusDataBroadCastReceiver;
	private List<byte[]> currentByteList;

	/**
	 * Passes its arguments through static fields instead of Intent extras, so any later call
	 * overwrites what an open instance reads.
	 */
	public static void startActivity(Context context, String deviceMac,
			String slaveid,String custype) {
		Intent intent = new Intent();
		mDeviceMac = deviceMac;
		mSlaveid = slaveid;
		mCustype = custype;
		intent.setClass(context, CustomSetListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_set);
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		cusDataBroadCastReceiver = new CusDataBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(cusDataBroadCastReceiver, filter);
	}

	@Override
	protected void initView() {
		headerListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		headerListView.setOverScrollMode(PinnedHeaderListView.OVER_SCROLL_NEVER);
		setTitles("");
		setBackBtnVisible();
		setActionBarClickListener(this);
	}

	@Override
	protected void initData() {
		mDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
		mProgramData = ActivityDataUtil.getProgramData(mDevice);
		// Drops the first four hex characters; a string shorter than four throws
		// StringIndexOutOfBoundsException.
		mProgramData = mProgramData.substring(4, mProgramData.length());
		if (mCustype.equals("0506")) {
			Cus0506Util.getCusTemp(mProgramData);
			Cus0506Util.getCusTime(mProgramData);
		}
		Log.e("programData", ":"+mProgramData);
			setAdapter(mProgramData);
		SharedPreUtil.getStringValue(context, mDeviceMac
				+ "cus", "nofound");
		
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cusDataBroadCastReceiver);
		super.onDestroy();
	}

	public void setAdapter(String programData) {
		ArrayList<Integer> sections = new ArrayList<Integer>();
		ArrayList<String> items = new ArrayList<String>();
		String time = null;
		String temp = null;
		if (mCustype.equals("0506")) {
			// For "0506" each entry uses four time characters (hour, minute) and two temperature
			// characters, so time takes two thirds. For example, a length of 18 gives 12 time
			// characters (three entries) and 6 temperature characters. For "0204" both parts use
			// two characters per entry, so the string is split in half.
			time = programData.substring(0, (programData.length() / 3 * 2));
			temp = programData.substring((programData.length() / 3 * 2),
					programData.length());
		} else if (mCustype.equals("0204")) {
			time = programData.substring(0, (programData.length() / 2));
			temp = programData.substring((programData.length() / 2),
					programData.length());
		}
		Log.e("timestr", ":"+time);
		Log.e("tempstr", ":"+temp);
		if (mCustype.equals("0506")) {
			while (time.length() > 0) {
				// Hour and minute are each one hex byte: "06" then "1E" gives 6 and 30, shown
				// zero-padded as "06:30".
				int hour = Integer.parseInt(time.substring(0, 2), 16);
				time = time.substring(2, time.length());
				int minute = Integer.parseInt(time.substring(0, 2), 16);
				time = time.substring(2, time.length());
				Log.e("timeminute", ":"+((hour * 60) + minute));
				String hourText = hour < 10 ? "0" + hour : hour + "";
				String minuteText = minute < 10 ? "0" + minute : minute + "";
				String text = hourText + ":" + minuteText;
				items.add(text);
			}
		} else if (mCustype.equals("0204")) {
			while (time.length() > 0) {
				String quarterHex = time.substring(0, 2);
				time = time.substring(2, time.length());
				// Each byte counts quarter-hours: "1A" is 26, so 390 minutes, giving hour 6 and
				// minute 30, shown as "06:30".
				int minute = Integer.parseInt(quarterHex, 16) * 15;
				int hour = minute / 60;
				String hourText = hour < 10 ? "0" + hour : hour + "";
				minute = minute %60;
				String minuteText = minute < 10 ? "0" + minute : minute + "";
				String text = hourText + ":" + minuteText;
				Log.e("time", ":"+text);
				items.add(text);
			}
		}

		// Every two hex characters become one raw integer section value, so "2D" becomes 45; a
		// leftover single character makes substring throw.
		while (temp.length() > 0) {
			String tempHex = temp.substring(0, 2);
			Log.e("temptotal", ":"+tempHex);
			int tempValue = Integer.parseInt(tempHex, 16);
			temp = temp.substring(2, temp.length());
			sections.add(tempValue);
			Log.e("temp", ":"+tempValue);
		}
		// The first call builds the adapter and click listener. Later calls from onActivityResult
		// or the receiver reuse the adapter and only swap its lists.
		if (adapter == null) {
			Log.e("adapter", "setadapter"); 
			adapter = new SectionedAdapter(context, sections,items,mCustype);
			headerListView.setAdapter(adapter);
			headerListView
					.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

						@Override
						public void onSectionClick(AdapterView<?> adapterView,
								View view, int section, long id) {
						}

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int section, int position, long id) {
							// Section and position tell the detail screen which entry to edit; the
							// result comes back through onActivityResult with request code 0.
							Intent intent = new Intent(context,
									CustomSetDetailActivity.class);
							intent.putExtra(INTENT_SLAVEID, mSlaveid);
							intent.putExtra(INTENT_MAC, mDeviceMac);
							intent.putExtra(INTENT_CUSTYPE, mCustype);
							intent.putExtra(INTENT_SECTION, section);
							intent.putExtra(INTENT_POS, position);
							startActivityForResult(intent, 0);
						}
					});
		} else {
			adapter.setList(sections,items);
			adapter.notifyDataSetChanged();
		}
	}
	protected static void startActivity(
			PinnedHeaderListView.OnItemClickListener onItemClickListener, String deviceMac,
			String slaveId, int section, int position) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Unlike initData, no leading characters are removed here before the string is parsed.
			mProgramData = data.getStringExtra("RESULTPGDATA");
			Log.e("onActivityResult", "RESULT_OK");
			if (mProgramData != null) {
				Log.e("onActivityResult", "mProgramData");
				setAdapter(mProgramData);
			}
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void BackButtonClick() {
		finish();
	}

	@Override
	public void MenuButtonClick() {
	}

	class CusDataBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("smartdevice.data.change")) {
				String mac = intent.getStringExtra("mac");
				String slaveCode = intent.getStringExtra("slaveCode");
				String datatype = intent.getStringExtra("datatype");
				// The broadcast's slave code is compared against the stored slave id with its
				// hyphens removed.
				if (mac.equals(mDeviceMac)
						&& slaveCode.equals(mSlaveid.replace("-", ""))) {
					if (datatype.equals("03")) {
						Log.e(CustomSetListActivity.class.getSimpleName(),
								"CusDataBroadCastReceiver:datachange");
						// Re-reads the device's program; because the adapter already exists, the
						// current list is refreshed in place.
						initData();
					}
				}
			}

		}
	}

}
