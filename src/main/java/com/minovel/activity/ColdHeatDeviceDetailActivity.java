/*
 * Drives a detail screen for one cold/heat device: it shows room and set temperature on a rotary
 * dial, lets the user pick operating and manual/auto modes, toggle power and calibrate the device
 * clock's time zone. The caller passes the device through static fields that startActivity sets,
 * and initData then loads the device from DeviceManager after initView has bound the views. User
 * changes are written onto the device object and sent with commit; send results come back as
 * handler messages that show toasts. Broadcasts and server data refresh the UI, and listeners are
 * detached around programmatic widget updates so that those updates do not send commands back to
 * the device.
 */
package com.minovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.minovel.ecovolt.Etopapplication;
import com.minovel.ecovolt.R;
import com.minovel.holder.DetaioSetHolder;
import com.minovel.interfaces.CommValue;
import com.minovel.interfaces.DetailTaskCallBack;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.interfaces.OnAlertItemClickListener;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.ColdHeatDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.TimezoneUtil;
import com.minovel.manager.DBDeviceManager;
import com.minovel.util.ActivityDataUtil;
import com.minovel.util.SharedPreUtil;
import com.minovel.util.TempUtil;
import com.minovel.util.ToastUtil;
import com.minovel.widget.AlertView;
import com.minovel.widget.RotatView;
import com.minovel.widget.SwitchButton;

import java.util.HashMap;

/**
 * The activity is itself the callback for the dial, the touch events, both radio groups, the alert
 * dialogs, the power switch and the action bar; the SeekBar callbacks are left empty.
 */
public class ColdHeatDeviceDetailActivity extends BaseActionBarActivity
		implements RotatView.DegreeListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		RadioGroup.OnCheckedChangeListener, DetailTaskCallBack, CommValue,
		OnAlertItemClickListener, SwitchButton.OnCheckedChangeListener,
		OnActionBarClickListener {

	private TextView tv_temp, tv_devicemanager, tv_roomTemp, tv_softcode, tv_softversion;
	private View ly_version;

	/**
	 * Static, so startActivity can set it before an instance exists; every open instance shares
	 * it, and the last startActivity call wins.
	 */
	protected static String mDeviceMac;
	protected static String mSlaveid;
	/**
	 * Loaded in initData; getModeTpt and getManualModeTpt cast it to ColdHeatDevice without
	 * checking, so those paths require that type.
	 */
	protected SmartDevice mDevice;
	private TempUtil mTempUtil;
	/**
	 * Single source for the displayed set temperature: the dial, mode picks and server data write
	 * it, and onTouch commits it on release.
	 */
	private float up_temp;// 设置温度物理量
	/**
	 * True between ACTION_DOWN and ACTION_UP; while set, onloadsusccess ignores server
	 * temperatures so the dial is not moved under the user's finger.
	 */
	private boolean isTouch = false;// 用户拖动标志
	private DetaioSetHolder detaioSetHolder;
	private Intent intent;

	private RadioButton button;
	/**
	 * Index 0 to 4 shared by getRadioButton, getModeTpt and getModeIcon; 5 makes rgcheak skip
	 * checking a radio button.
	 */
	public static int currentModeId;
	public static int currentManualModeId;
	/**
	 * Read from ActivityDataUtil in initData; 4 and 1 pick different mode codes for the party
	 * button and, for 1, the fallback icon.
	 */
	private int modeCheack;// 判断用户选择派对模式还是自定义模式
	public static String unique;
	private ImageView iv_mode;
	DrawerLayout mDrawerLayout;
	
	private Button btn_tc;
	private AlertView mAlertTimeZone;
	private AlertView mBtnAlertTimeZone;
	private boolean isOpen;
	/**
	 * Signed zone taken from the first two hex characters of device data in the receiver; compared
	 * with curtimeZone to decide on the calibration dialog.
	 */
	private int dvtimezone;
	private int curtimeZone;
	private String devicetimezone;
	private int oldTimezone;
	/**
	 * Set once the user confirms a calibration; from then on the receiver offers no more automatic
	 * dialogs for this instance.
	 */
	private boolean isChangeTime = false;
	/**
	 * Mirrors the per-device preference under key mac + "DIALOG"; false means the dialog shows
	 * only when the phone zone differs from the stored one.
	 */
	private boolean isShowTimeZoneDialog = true;
	private HeatDeviceBroadCastReceiver heatDeviceBroadCastReceiver;

	@Override
	public void BackButtonClick() {
		this.finish();
	}

	@Override
	public void MenuButtonClick() {
		// Same drawer toggle as the btn_more menu item in onOptionsItemSelected.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			mDrawerLayout.closeDrawers();
		} else {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	
	private void showTimeZoneDialog() {
		// The dialog reports to onAlertItemClick, which tells it apart from the other dialogs by
		// comparing against mAlertTimeZone.
		mAlertTimeZone = new AlertView(getString(R.string.time_calibration),
				getString(R.string.timezone_dialog_hint),
				getString(R.string.cancel),
				new String[] { getString(R.string.confirm) }, null, this,
				AlertView.Style.Alert, this);
		mAlertTimeZone.show();
	}

	public static void startActivity(Context context, String deviceMac,
			String slaveId) {
		Intent intent = new Intent();
		// The device is handed over through static fields, not intent extras, so the intent
		// carries only the target class.
		mDeviceMac = deviceMac;
		mSlaveid = slaveId;
		intent.setClass(context, ColdHeatDeviceDetailActivity.class);
		context.startActivity(intent);
	}

	private DBDeviceManager deviceManager;

	private DBDeviceManager getDeviceManage() {
		// Lazy creation; initData calls this first, so later code such as onAlertItemClick can use
		// the field directly.
		if (deviceManager == null) {
			deviceManager = new DBDeviceManager(this);
			Log.e("MainActivity", "getDeviceManage");
		}

		return deviceManager;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		// The layout is set before super.onCreate, so the views already exist for anything the
		// base class does during its own onCreate.
		super.onCreate(savedInstanceState);
		Etopapplication.getinstance().addActivity(this);
	}

	/**
	 * Re-reads set temperature, room temperature, mode and power from mDevice after a data-change
	 * broadcast and redraws them.
	 */
	private void renovateUI() {
		up_temp = mDevice.getTptSetting();
		tv_roomTemp.setText(mDevice.getInnerTpt() + getString(R.string.temp));
		// The mode code's second character is the index, e.g. "03" gives 3; a device that is not a
		// ColdHeatDevice yields "00", so 0.
		currentModeId = Integer.parseInt(getDeviceMode().substring(1, 2));
		Log.e("initData", "mode" + currentModeId);
		setModeTemp();
		Log.e("initData", "getTptSetting" + mDevice.getTptSetting());

		rgcheak();
		if (getManualOrAuto().equals("00")) {
			

		}
		// Clearing the toggle listener around setOpen keeps this programmatic update from reaching
		// onCheckedChanged, which would flip power and commit.
		detaioSetHolder.setToggleListner(null);
		detaioSetHolder.setOpen(mDevice.getPowerOn());
		detaioSetHolder.setToggleListner(this);
	}

	/**
	 * Manual/auto code of the device, or "00" when the device is not a ColdHeatDevice.
	 */
	private String getManualOrAuto() {
		if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getManualOrAutoMode();
		}
		return "00";
	}

	/**
	 * Operating mode code, with the same "00" fallback for other device types.
	 */
	private String getDeviceMode() {
		if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getMode();
		}
		return "00";
	}
	
	private String getDeviceManualMode(){
		if (mDevice instanceof ColdHeatDevice) {
			return ((ColdHeatDevice) mDevice).getManualOrAutoMode();
		}
		return "00";
	}

	/**
	 * Defaults only; initData replaces them with the device's own limits.
	 */
	public static float maxSetTemp = 35;
	public static float minSetTemp = 5;

	public static String title;
	public static String address;

	protected void initData() {
		getDeviceManage();
		// Slave ids may arrive with dashes, e.g. "00-00" becomes "0000", and the receiver compares
		// incoming slave codes against this stripped form.
		mSlaveid = mSlaveid.replace("-", "");
		// "0000" marks the master device, listed in the database under its bare mac; slaves are
		// listed under mac + slave id.
		if (mSlaveid.equals("0000")) {
			setTitles(deviceManager.getListinfo(mDeviceMac).name);
		} else {
			setTitles(deviceManager.getListinfo(mDeviceMac + mSlaveid).name);
		}
		setBackBtnVisible();
		
		setMenuVisible();
		setActionBarClickListener(this);
		// Registered here and unregistered in onDestroy; the receiver drives both UI refresh and
		// the time-zone check.
		heatDeviceBroadCastReceiver = new HeatDeviceBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		filter.addAction("smartdevice.list.change");
		registerReceiver(heatDeviceBroadCastReceiver, filter);
		// Sends QuerySumerTime with false and an empty string; the calibration path in
		// onAlertItemClick sends true with a time-zone string.
		DeviceManager.getDevice(mDeviceMac, mSlaveid).QuerySumerTime(false, "");
		mDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
		// 初始温度
		up_temp = mDevice.getTptSetting();
		detaioSetHolder.setColdAndHeatHide();
		detaioSetHolder.showManualAuto();

		mTempUtil = new TempUtil();

		maxSetTemp = mDevice.getMaxTptSetting();
		minSetTemp = mDevice.getMinTptSetting();
		modeCheack = ActivityDataUtil.getModeCheack(mDevice);
		// Gives TempUtil the device's temperature range so getTemp and getDegreee can convert
		// between dial angle and temperature.
		mTempUtil
				.setDistance(mDevice.getMaxTptSetting(),
						mDevice.getMinTptSetting());
		Log.e("initData", " " + maxSetTemp + "minSetTemp" + minSetTemp
				+ "mDeviceMac:" + mDeviceMac + "mSlaveMac:" + mSlaveid
				+ " modeCheack:" + modeCheack);

		tv_roomTemp.setText(mDevice.getInnerTpt() + getString(R.string.temp));
		
		tv_softcode.setText(mDevice.getDeviceEntity().getSoftcode());
		tv_softversion.setText(mDevice.getDeviceEntity().getSoftversion());
		// The version panel stays hidden until tv_devicemanager has been tapped enough times.
		ly_version.setVisibility(View.GONE);

		currentModeId = Integer.parseInt(getDeviceMode().substring(1, 2));
		// Same second-character rule as the mode, e.g. "01" gives 1.
		currentManualModeId = Integer.parseInt(getDeviceManualMode().substring(1, 2));
		Log.e("initData", "currentModeId:" + currentModeId + " currentManualModeId\ufffd\ufffd" + currentManualModeId);
		setModeTemp();
		Log.e("initData", "getTptSetting" + mDevice.getTptSetting());
		// rgcheak must run before rgManualcheak; both install the radio listeners that initView
		// left null.
		rgcheak();
		rgManualcheak();
		if (getManualOrAuto().equals("00")) {
			Log4j.e("Manual");
		} else {
			Log4j.e("Auto");
		}
		// The initial power state is set before the toggle listener is attached, so it sends no
		// command.
		detaioSetHolder.setOpen(mDevice.getPowerOn());
		detaioSetHolder.setToggleListner(this);
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {

	        // Same drawer toggle as MenuButtonClick; the item still goes on to the base class
	        // afterwards.
	        switch (item.getItemId()) {
	            case R.id.btn_more:
	            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
	                mDrawerLayout.closeDrawers();
	            }else {
	                mDrawerLayout.openDrawer(Gravity.RIGHT);
	            }
	            break;
	        }
	        return super.onOptionsItemSelected(item);
	    }	

	protected void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		tv_roomTemp = (TextView) findViewById(R.id.tv_room_temp);// 房间温度

		ly_version = findViewById(R.id.ly_version);
		tv_temp = (TextView) findViewById(R.id.tv_temp);// 中间大小文字
		tv_devicemanager = (TextView) findViewById(R.id.tv_devicemanager);// 底下更多
		tv_softcode = (TextView) findViewById(R.id.tv_softcode);// 版本硬件码
		tv_softversion = (TextView) findViewById(R.id.tv_softversion);// 版本软件码

		rotatView = (RotatView) findViewById(R.id.rv_handle);// 温度调试盘
		iv_mode = (ImageView) findViewById(R.id.iv_mode);// 中间模式图标
		tv_devicemanager.setOnClickListener(this);
		rotatView.setOnDegreeChange(this);// 设置监听
		rotatView.setOnTouchListener(this);
	    btn_tc = (Button) findViewById(R.id.btn_tc);
	    btn_tc.setOnClickListener(this);
		rotatView.setRotatDrawableResource(R.drawable.img_temp_handle);
		// The holder wraps layout_set and receives this activity as its callback for the radio
		// groups and toggle.
		detaioSetHolder = new DetaioSetHolder(this, this
				.findViewById(R.id.layout_set), this);
		// Radio listeners stay off until rgcheak and rgManualcheak have checked the current modes,
		// so the initial selection sends no command.
		detaioSetHolder.setRgListener(null);
		detaioSetHolder.setManualRgListener(null);
	}

	/**
	 * Handles both the mode group and the manual/auto group; each pick stores the mode's preset
	 * temperature, sets the mode code and commits the whole device state.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e("onCheckedChanged", "click" + (button != null ? button.getId() : -1));
		// button is null until rgcheak has run once, so checks made before then are ignored.
		if (button != null && group.getId() == R.id.rg_set) {
			if (checkedId == R.id.rb_comfirt) {
				currentModeId = 0;
				mDevice.setTptSetting(getModeTpt(0));
				setDeviceMode("00");
				up_temp = getModeTpt(0);
				Log.e("rb_comfirt", "00");
			}
			if (checkedId == R.id.rb_green) {
				currentModeId = 1;
				mDevice.setTptSetting(getModeTpt(1));
				up_temp = getModeTpt(1);
				setDeviceMode("01");
				Log.e("rb_green", "01");
			}
			// The party button sends "02" when modeCheack is 4 and "03" when it is 1; for any
			// other modeCheack the party pick changes nothing but still commits.
			if ((checkedId == R.id.rb_party) && (modeCheack == 4)) {
				Log.e("onCheckedChanged", "checkedId=" + modeCheack);
				currentModeId = 2;
				mDevice.setTptSetting(getModeTpt(2));
				up_temp = getModeTpt(2);
				setDeviceMode("02");
				Log.e("rb_party", "02" + "up_temp:" + up_temp);
			} else if (checkedId == R.id.rb_party && modeCheack == 1) {
				currentModeId = 2;
				mDevice.setTptSetting(getModeTpt(2));
				up_temp = getModeTpt(2);
				setDeviceMode("03");
				Log.e("onCheckedChanged", "currentModeId=" + currentModeId);

			}
			if (checkedId == R.id.rb_out) {
				currentModeId = 3;
				mDevice.setTptSetting(getModeTpt(3));
				up_temp = getModeTpt(3);
				setDeviceMode("03");
				Log.e("rb_out", "03");
			}
			if (checkedId == R.id.rb_custom) {
				currentModeId = 4;
				mDevice.setTptSetting(getModeTpt(4));
				up_temp = getModeTpt(4);
				setDeviceMode("04");
				Log.e("rb_hand", "04");
			}

			// 模式更新
			setModeTemp();
			// Success or failure reaches the UI thread through handler, which shows a toast.
			mDevice.commit(new DataSendDelegate() {

				@Override
				public void notifyTcpPacketSendSucceed(Object arg0) {
					handler.sendEmptyMessage(WHAT_MODE_CHANGE_SUCCESS);
				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus arg0) {
					handler.sendEmptyMessage(WHAT_MODE_CHANGE_FAILED);
				}
			});
			// The icon follows the new index through getModeIcon.
			Drawable mDrawable = getResources().getDrawable(
					getModeIcon(currentModeId));// 更换图片
			iv_mode.setImageDrawable(mDrawable);
		}
		
		// Manual/auto picks write the manual mode code; the temperature comes from
		// getManualModeTpt.
		if (button != null && group.getId() == R.id.manualorauto_rg_set) {
			if (checkedId == R.id.manualorauto_rb_party) {
				currentManualModeId = 0;
				mDevice.setTptSetting(getManualModeTpt(0));
				setDeviceManualMode("00");
				up_temp = getManualModeTpt(0);
				Log.e("rb_comfirt", "00");
			}
			if (checkedId == R.id.manualorauto_rb_custom) {
				currentManualModeId = 1;
				mDevice.setTptSetting(getManualModeTpt(1));
				up_temp = getManualModeTpt(1);
				setDeviceManualMode("01");
				Log.e("manualorauto_rg_set", "01" + ":" + up_temp);
			}

			// 模式更新
			setModeTemp();
			mDevice.commit(new DataSendDelegate() {

				@Override
				public void notifyTcpPacketSendSucceed(Object arg0) {
					handler.sendEmptyMessage(WHAT_MODE_CHANGE_SUCCESS);
				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus arg0) {
					handler.sendEmptyMessage(WHAT_MODE_CHANGE_FAILED);
				}
			});
			// The icon still follows currentModeId, not the manual index.
			Drawable mDrawable = getResources().getDrawable(
					getModeIcon(currentModeId));// 更换图片
			iv_mode.setImageDrawable(mDrawable);
		}
	}

	private void setDeviceMode(String mode) {
		if (mDevice instanceof ColdHeatDevice) {
			((ColdHeatDevice) mDevice).setMode(mode);
		}
	}
	
	/** 
	 * 设置手自动手动进入内部的不同模式
	 */
	private void setDeviceManualMode(String mode) {
		if (mDevice instanceof ColdHeatDevice) {
			((ColdHeatDevice) mDevice).setManualOrCustomMode(mode);
		}
	}
	
	/**
	 * Index 0 takes the comfort preset when currentModeId is 0 and the save-energy preset
	 * otherwise; 1 and any other value take the program preset.
	 */
	private float getManualModeTpt(int mode) {
		switch (mode) {
		case 0:
			if(currentModeId == 0)
				return ((ColdHeatDevice) mDevice).getComfortableModeTpt();
			else
				return ((ColdHeatDevice) mDevice).getSaveEnergyModeTpt();
		case 1:
			return ((ColdHeatDevice) mDevice).getProgramModeTpt();
		default:
			return ((ColdHeatDevice) mDevice).getProgramModeTpt();
		}
	}

	/**
	 * Maps a mode index to its stored preset; an unknown index falls back to the comfort preset.
	 */
	private float getModeTpt(int mode) {
		switch (mode) {
		case 0:
			return ((ColdHeatDevice) mDevice).getComfortableModeTpt();
		case 1:
			return ((ColdHeatDevice) mDevice).getSaveEnergyModeTpt();
		case 2:
			return ((ColdHeatDevice) mDevice).getEntertainmentModeTpt();
		case 3:
			return ((ColdHeatDevice) mDevice).getOutsideModeTpt();
		case 4:
			return ((ColdHeatDevice) mDevice).getProgramModeTpt();
		default:
			return ((ColdHeatDevice) mDevice).getComfortableModeTpt();
		}
	}

	/**
	 * Only opens the confirmation; the actual removal happens in onAlertItemClick.
	 */
	private void delete() {
		// 通过确认对话框删除
		doUserDeviceDel(mDevice.getDeviceEntity().getMac());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_tc:
		     Log4j.e("curtimeZone:"+curtimeZone+"|dvtimezone:"+dvtimezone);
		     // The button offers calibration only when the phone zone differs from the device zone
		     // taken from the last broadcast.
		     if(curtimeZone == dvtimezone){
		     ToastUtil.showToast(this,getString(R.string.btn_timezone_same));
		   
		     } else{
		     showBtnTimeZoneDialog();}
             break;
		case R.id.tv_custom:
			String programData = mDevice.getProgramData();
			if(programData == null)
			{
				ToastUtil.showToast(context, "programData is null");
				return;
			}
			// programData needs at least four characters: the first four pick the editor screen
			// and the rest must be non-empty for any screen to open.
			String instStr = programData.substring(0, 4);
			String parameter = programData.substring(4);
			Log.e("tv_custom", parameter);
			if (instStr.equals("0506") && parameter.length() != 0) {
				CustomSetListActivity.startActivity(context, mDeviceMac,
						mSlaveid, instStr);
			} else if ((instStr.equals("0118") && parameter.length() != 0)
					|| (instStr.equals("0A30") && parameter.length() != 0)) {
				HubCustomActivity.startActivity(this, mDeviceMac, mSlaveid);
			}

			else if (instStr.equals("FFFF") || parameter.length() == 0) {
				ToastUtil.showToast(context, "Program data is empty");
			} else if (instStr.equals("0204") && parameter.length() != 0) {
				CustomSetListActivity.startActivity(context, mDeviceMac,
						mSlaveid, instStr);
			}
			else if (instStr.equals("0706") && parameter.length() != 0) {
				SevendayActivity.startActivity(context, mDeviceMac, mSlaveid,
						instStr);
			} else if (instStr.equals("0404") && parameter.length() != 0) {
				SevendayActivity.startActivity(context, mDeviceMac, mSlaveid,
						instStr);
			} else if (instStr.equals("0704") && parameter.length() != 0) {
				SevendayActivity.startActivity(context, mDeviceMac, mSlaveid,
						instStr);
			}
			break;
		case R.id.tv_del:
			delete();
			break;
		case R.id.tv_devicemanager:
			// Hidden version panel: taps one to ten only count up, and the eleventh shows the
			// panel and resets the count.
			if (mVersionTimes < 10) {
				mVersionTimes++;
				break;
			}
			// A slave shows the master's software codes, read from device "0000" of the same mac.
			if (!mSlaveid.equals("0000")) {
				tv_softcode.setText(DeviceManager.getDevice(mDeviceMac, "0000")
						.getDeviceEntity().getSoftcode());
				tv_softversion.setText(DeviceManager
						.getDevice(mDeviceMac, "0000").getDeviceEntity()
						.getSoftversion());
			}
			mVersionTimes = 0;
			ly_version.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_fast:
			Log.e("tv_fast", "modeCheack:" + modeCheack);
			 FastSetActivity.startActivity(this,mDeviceMac, mSlaveid);
			break;
		case R.id.tv_modify:
			intent = new Intent(this, ModifyActivity.class);
			intent.putExtra("DEVICEMAC", mDeviceMac);
			intent.putExtra("DEVICESLAVEID", mSlaveid);
			startActivity(intent);
			break;
		}

	}
	
	/**
	 * Same dialog as showTimeZoneDialog, but its confirmation does not change the stored dialog
	 * preference.
	 */
	private void showBtnTimeZoneDialog() {
		mBtnAlertTimeZone = new AlertView(getString(R.string.time_calibration),
		getString(R.string.btn_timezone_dialog_hint),
		getString(R.string.cancel),
		new String[] { getString(R.string.confirm) }, null, this,
		AlertView.Style.Alert, this);
		mBtnAlertTimeZone.show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initData.
		unregisterReceiver(heatDeviceBroadCastReceiver);
		Etopapplication.getinstance().removeActivity(this);
		super.onDestroy();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Commits the dial only once per drag: ACTION_DOWN records the start temperature and
		// ACTION_UP sends up_temp if it changed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouch = true;
			down_temp = up_temp;
			break;
		case MotionEvent.ACTION_UP:
			isTouch = false;
			// No command is sent when the drag did not change the value, or when down_temp is 0.
			if (down_temp == 0 || up_temp == down_temp) {
				break;
			}
			mDevice.changeTptSetting(up_temp);
			mDevice.commit(new DataSendDelegate() {

				@Override
				public void notifyTcpPacketSendSucceed(Object arg0) {

					handler.sendEmptyMessage(WHAT_TEMP_CHANGE_SUCCESS);
				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus arg0) {
					handler.sendEmptyMessage(WHAT_TEMP_CHANGE_FAILED);
				}
			});
			break;
		}
		// Returning false leaves the event unconsumed, so the dial's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onDegree(float degree) {
		// Runs as the dial turns; the text is redrawn through handler, and the value is committed
		// in onTouch on release.
		up_temp = mTempUtil.getTemp(degree);// 转盘角度对应的温度
		handler.sendEmptyMessage(WHAT_REFRESH_TEMP);// 更新温度
	}

	private RadioButton manualButton;

	/**
	 * Selects the radio button for currentModeId with the listener detached, so the check sends no
	 * command, then refreshes the mode icon.
	 */
	private void rgcheak() {
		// 自动登陆时候用户选择了模式时候显示
		if (currentModeId != 5) {
			detaioSetHolder.setRgListener(null);// 取消监听回调
			// Assigning button here is what enables the guard in onCheckedChanged.
			button = (RadioButton) detaioSetHolder.group
					.findViewById(getRadioButton(currentModeId));
			button.setChecked(true);
			detaioSetHolder.setRgListener(this);
		}
		Drawable mDrawable = getResources().getDrawable(
				getModeIcon(currentModeId));// 更换图片
		iv_mode.setVisibility(View.VISIBLE);
		iv_mode.setImageDrawable(mDrawable);

	}

	private void rgManualcheak() {
		// 自动登陆时候用户选择了模式时候显示
		if (currentManualModeId != 5) {
			detaioSetHolder.setRgListener(null);// 取消监听回调
			detaioSetHolder.setManualRgListener(null);
			manualButton = (RadioButton) detaioSetHolder.manualOrAutoGroup
					.findViewById(getManualRadioButton(currentManualModeId));
			manualButton.setChecked(true);
			detaioSetHolder.setRgListener(this);
			detaioSetHolder.setManualRgListener(this);
		}
		// The icon is chosen from currentModeId, not the manual index.
		Drawable mDrawable = getResources().getDrawable(
				getModeIcon(currentModeId));// 更换图片
		iv_mode.setVisibility(View.VISIBLE);
		iv_mode.setImageDrawable(mDrawable);

	}

	void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	public void setModeTemp() {
		tv_temp.setText(up_temp + getString(R.string.temp));// 更新文字
		// The dial angle comes from TempUtil using the range set in initData.
		rotatView.setDegree(mTempUtil.getDegreee(up_temp));// 更新图片
	}

	/**
	 * Index 2 uses the party icon unless modeCheack is 1; 2 with modeCheack 1, and any index above
	 * 4, fall to icon_hand.
	 */
	public int getModeIcon(int checkedId) {
		if (checkedId == 0) {// 舒适
			return R.drawable.icon_confirt;
		} else if (checkedId == 1) {// 节能
			return R.drawable.icon_green;
		} else if (checkedId == 2 && modeCheack != 1) {// 派对
			return R.drawable.icon_party;// 用户选择了派对模式
		} else if (checkedId == 3) {
			return R.drawable.icon_out;
		} else if (checkedId == 4) {
			return R.drawable.icon_custom;// 用户选择了自定义模式
		}

		else {
			return R.drawable.icon_hand;
		}
	}

	private AlertView mAlertDelete;
	private int mVersionTimes = 0;

	/**
	 * The removal itself runs in onAlertItemClick once mAlertDelete is confirmed.
	 */
	private void doUserDeviceDel(String dvmac) {
		mAlertDelete = new AlertView(getString(R.string.device_del),
				getString(R.string.delete_conrirm),
				getString(R.string.cancel),
				new String[] { getString(R.string.confirm) }, null, this,
				AlertView.Style.Alert, this);
		mAlertDelete.show();
	}

	private RotatView rotatView;

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Applies a server snapshot: each key that is present updates room temperature, set
	 * temperature, mode and power; absent keys leave the UI unchanged.
	 */
	@Override
	public void onloadsusccess(HashMap<String, String> dataFromServer) {
		String room = dataFromServer.get("INDOOR");// 室温
		String humimity = dataFromServer.get("HUMIDITY");// 湿度
		String tempStr = dataFromServer.get("TEMPERATURE"); // 设置温度
		String modeStr = dataFromServer.get("MODE"); // 模式
		String cutSwitch = dataFromServer.get("SWITCH");
		if (room != null) {
			tv_roomTemp.setText(room + getString(R.string.temp));// 设置房间温度
		}
		Log.e("onloadsusccess", "" + tempStr);

		// A server temperature is applied only while the user is not dragging; closing the wait
		// dialog is tied to it.
		if (tempStr != null && !isTouch) {
			closeDialog(); // 更新温度才关闭dialog

			up_temp = Float.parseFloat(tempStr);
			tv_temp.setText(up_temp + getString(R.string.temp));// 更新文字
			setModeTemp(); // 更新View
			Log.e("temperature", "WHAT_REFRESH_TEMP");
		} else {
			// The key is dropped from the caller's map both when it is missing and when a drag is
			// in progress.
			dataFromServer.remove("TEMPERATURE");
		}
		if( modeStr != null) {
			// MODE is parsed as a plain integer, e.g. "02" gives index 2.
			currentModeId = Integer.parseInt(modeStr);
			Log.e("parseInt", "" + currentModeId);
			rgcheak();
		}
		if(cutSwitch != null){
			// SWITCH "1" means on and any other number means off; the toggle listener is detached
			// around setOpen.
			if (Integer.parseInt(cutSwitch) == 1) {
				isOpen = true;
			} else {
				isOpen = false;

			}
			detaioSetHolder.setToggleListner(null);
			detaioSetHolder.setOpen(isOpen);
			detaioSetHolder.setToggleListner(this);
		}
		Log.e("onloadsusccess", "indoor" + room + "humidity" + humimity
				+ "temperature" + tempStr + "mode" + modeStr + "cutswitch"
				+ cutSwitch);
	}

	@Override
	public void onAlertItemClick(Object object, int position) {
		// position -1 takes the cancel branches; any other value confirms.
		if (object.equals(mAlertDelete) && position != -1) {
			// The master is removed from both the in-memory manager and the database, while a
			// slave is removed through its device object.
			if (mSlaveid.equals("0000")) {
				DeviceManager.deleteDevice(mDeviceMac, mSlaveid);
				deviceManager.deleteDevice(mDeviceMac);
			} else {
				mDevice.deleteSlaveSmartDevice();
			}
			sendDeleteBroadcast();
		} else if(object.equals(mAlertTimeZone) && position != -1) {
            // The phone's zone string is joined with the two hex characters last received from the
            // device and sent with QuerySumerTime(true, ...).
            String timeZoneInfo = TimezoneUtil.getTimeZone()+devicetimezone;
            isChangeTime = true;
            isShowTimeZoneDialog = true;
            SharedPreUtil.putBooleanValue(this, mDeviceMac+"DIALOG", isShowTimeZoneDialog);
            DeviceManager.getDevice(mDeviceMac, mSlaveid).QuerySumerTime(true, timeZoneInfo);
        } else if(object.equals(mAlertTimeZone) && position == -1) {
            // Cancelling the automatic dialog stores the current phone zone, so the receiver asks
            // again only after the zone changes.
            isShowTimeZoneDialog = false;
            SharedPreUtil.putBooleanValue(this, mDeviceMac+"DIALOG", isShowTimeZoneDialog);
            SharedPreUtil.putIntValue(this, mDeviceMac+"TIMEZONE",curtimeZone);
        } else if(object.equals(mBtnAlertTimeZone) && position != -1) {
            String timeZoneInfo = TimezoneUtil.getTimeZone()+devicetimezone;
            isChangeTime = true;
            DeviceManager.getDevice(mDeviceMac, mSlaveid).QuerySumerTime(true, timeZoneInfo);
        } else if(object.equals(mBtnAlertTimeZone) && position == -1) {

        }
	}

	private void sendDeleteBroadcast() {
		// finish only schedules teardown, so the broadcast on the next line still goes out.
		this.finish();
		sendBroadcast(new Intent(" .delete"));
	}

	@Override
	public void onCheckedChanged(SwitchButton v, boolean isChecked) {
		// Power is toggled from the device's own state, not from isChecked, and the result toast
		// comes through handler.
		if (mDevice.getPowerOn()) {
			mDevice.setPowerOn(false);
		} else {
			mDevice.setPowerOn(true);
		}
		mDevice.commit(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object arg0) {
				handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_SUCCESS);
			}

			@Override
			public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus arg0) {
				handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_FAILED);
			}
		});
	}

	/**
	 * The handler is created with the activity, so it runs on the UI thread, and send callbacks
	 * post here to show toasts for the temperature, mode and power changes; WHAT_REFRESH_TEMP
	 * redraws the dial text and WHAT_SHOW_DIALOG shows the sync dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_REFRESH_TEMP:// 温度更新
				tv_temp.setText(up_temp + getString(R.string.temp));
				break;
			case WHAT_TEMP_CHANGE_SUCCESS: // 温度更新成功
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_TEMP_CHANGE_FAILED: // 温度更新失败
				ToastUtil.showToast(context, R.string.failed);
				break;
			case WHAT_MODE_CHANGE_SUCCESS: // 模式更新成功
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_MODE_CHANGE_FAILED: // 模式更新失败
				ToastUtil.showToast(context, R.string.failed);
				break;
			case WHAT_SWITCH_CHANGE_SUCCESS: // 开关成功
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_SWITCH_CHANGE_FAILED: // 开关失败
				ToastUtil.showToast(context, R.string.failed);
				break;
			case WHAT_SHOW_DIALOG: // 等待dialog
				showDialogs(R.string.sync_data);
				break;
			}
		}
	};

	/**
	 * Set temperature captured at ACTION_DOWN, compared with up_temp on ACTION_UP.
	 */
	private float down_temp;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Index 0 maps to the party button; 1 and any other value map to the custom button.
	 */
	public int getManualRadioButton(int checked) {
		switch (checked) {
		case 0:
			return R.id.manualorauto_rb_party;
		case 1:
			return R.id.manualorauto_rb_custom;
		default:
			return R.id.manualorauto_rb_custom;
		}
	}
	
	/**
	 * Indices 4, 5 and above all map to rb_custom.
	 */
	public int getRadioButton(int checked) {
		switch (checked) {
		case 0:
			return R.id.rb_comfirt;
		case 1:
			return R.id.rb_green;
		case 2:
			return R.id.rb_party;
		case 3:
			return R.id.rb_out;
		default:
			return R.id.rb_custom;
		}

	}

	/**
	 * Handles two actions: a data change for this exact mac and slave code triggers renovateUI,
	 * and a list change carries the device time-zone data.
	 */
	private class HeatDeviceBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("smartdevice.data.change")) {
				String mac = intent.getStringExtra("mac");
				String slaveCode = intent.getStringExtra("slaveCode");
				// Both ids must match; slaveCode is compared with the dash-free form of mSlaveid.
				if (mac.equals(mDeviceMac)
						&& slaveCode.equals(mSlaveid.replace("-", ""))) {
					String dataType = intent.getStringExtra("datatype");
					// Datatypes "00" and "01" both trigger a full refresh; any other type is
					// ignored.
					if (dataType.equals("00")) {
						Log.e("DeviceDetaile", "smartBroadCastReceiver:datachange");

						renovateUI();
					}
					if (dataType.equals("01")) {
						Log.e("DeviceDetaile", "smartBroadCastReceiver:datachange");
						renovateUI();
					}
				}
			}
			if (action.equals("smartdevice.list.change")) {
				String timeZone = intent.getStringExtra("DATA");// 获取设备时区
				devicetimezone = timeZone.substring(0, 2);
				// The hex byte is read as a signed value, e.g. "F8" gives 248, and since 248 >=
				// 244 it becomes -8, while "08" stays 8.
				dvtimezone = Integer.parseInt(devicetimezone, 16);
				if (dvtimezone >= 244) {
					dvtimezone = dvtimezone - 256;
				}
				curtimeZone = TimezoneUtil.getCurTimeZone();
				// 10000 is returned when no zone was stored for this mac; the dialog flag defaults
				// to true.
				oldTimezone = SharedPreUtil.getIntValue(ColdHeatDeviceDetailActivity.this, mDeviceMac+"TIMEZONE", 10000);
				isShowTimeZoneDialog = SharedPreUtil.getBooleanValue(ColdHeatDeviceDetailActivity.this, mDeviceMac+"DIALOG", true);
				Log4j.e("curtimeZone:"+curtimeZone+"isShowTimeZoneDialog:"+isShowTimeZoneDialog+"oldTimezone:"+oldTimezone);
				// With the flag on, the dialog shows whenever phone and device zones differ; with
				// it off, it shows only when the phone zone differs from the stored one and is not
				// 10000.
				if(!isChangeTime) {
					if(isShowTimeZoneDialog) {
						if(curtimeZone == dvtimezone) {
						} else {
							showTimeZoneDialog();
						}
					} else {
						if(curtimeZone == 10000) {
						} else {
							if(curtimeZone == oldTimezone) {
							} else {
								showTimeZoneDialog();
							}
		
						}
					}
				}
			}

		}
	}
}
