/*
 * Home screen that lists the user's smart devices in an expandable list, with multi-devices and
 * heat devices as groups and slave devices as their children. Device records are read from the
 * local database and turned into SmartDevice instances through SmartDeviceFactory. Each one is
 * registered in DeviceManager and started, and reMakeListView then rebuilds the two adapter lists
 * from DeviceManager. A broadcast receiver keeps the list current as devices are added, deleted or
 * change state. A long-press opens an action sheet leading to rename, delete and QR-share dialogs,
 * whose callbacks read the selection that the long-press stored in fields.
 */
package com.minovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.minovel.adapter.DeviceListAdapter;
import com.minovel.ecovolt.R;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.interfaces.OnAlertItemClickListener;
import com.minovel.interfaces.OnDismissListener;
import com.minovel.library.data.PacketManager;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.CommonHeatDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.device.MultiSmartDevice;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.device.SmartDeviceFactory;
import com.minovel.library.util.Log4j;
import com.minovel.manager.DBDeviceManager;
import com.minovel.model.Listinfo;
import com.minovel.model.MyBitMap;
import com.minovel.util.ToastUtil;
import com.minovel.widget.AlertView;
import com.minovel.xlistview.XExpandableListView;
import com.google.zxing.WriterException;
import com.mining.zxing.encoding.EncodingHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements list, dialog and action-bar callbacks, so this one instance handles all of them and
 * tells dialogs apart by comparing the source object with the dialog fields.
 */
public class HomeActivity extends BaseActionBarActivity implements ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener, OnAlertItemClickListener,
		OnDismissListener, OnActionBarClickListener {
	private DBDeviceManager deviceManager; // 声明数据库管理
	private XExpandableListView mlistView;
	/**
	 * True when the last long-press hit a group row and false for a child row; rename and delete
	 * use it to choose between mMyDeviceList and mChildpDataList.
	 */
	private boolean ISGROUPCLICK;
	private View lv_empty;
	private Listinfo listinfo;
	private ArrayList<String> deviceinfo;
	private DeviceListAdapter mAdapter;// Device 列表适配器

	/**
	 * Static, so the pending-exit state is shared across instances; a timer clears it 2 seconds
	 * after the first back press.
	 */
	private static Boolean isExit = false; // 退出判断
	/**
	 * Groups and their child lists; index i of mChildpDataList holds the children of group i.
	 * These list objects are handed to the adapter in initView and afterwards only cleared and
	 * refilled in place.
	 */
	private List<SmartDevice> mMyDeviceList;
	protected ArrayList<ArrayList<SmartDevice>> mChildpDataList;

	private AlertView mAlertAddSlaveDevice; // 添加子设备弹出框
	private AlertView mAlertDelete; // 设备删除弹出框
	private AlertView mAlertShowMore; // 设备列表弹出窗口
	private AlertView mAlertModify; // 设备名称设置弹出框
	private AlertView mAlertShareQrCode; // 分享设备弹出框
	private AlertView mAlertWaitProgress; // 添加子设备等待搜索子设备弹出框

	private EditText mModifyEdit; // 设备名称设置输入框
	private InputMethodManager mInputMethodManager;
	/**
	 * Group and child index of the current selection, set by a long-press or, for the group only,
	 * by the device.addslave broadcast; mChildPosition is -1 after a group long-press.
	 */
	private int mGroupPosition;
	private int mChildPosition;
	private ImageView mShareQrIv;
	private SmartDeviceBroadCastReceiver mSmartDeviceAddedReceiver;
	/**
	 * Cache keyed by URL, read through get and written through add.
	 */
	private Map<String, MyBitMap> bitmaps = new HashMap<String, MyBitMap>();
	/**
	 * Set when a pull-to-refresh starts and cleared by the first delayed reload, so overlapping
	 * pulls lead to a single reload.
	 */
	private boolean onRefresh = false;
	private Handler handler = new Handler(); // for delay loop

	/**
	 * 获取设备数据库管理实例
	 */
	private DBDeviceManager getDeviceManage() {
		// Creates the database manager on first use and reuses it afterwards.
		if (deviceManager == null) {
			deviceManager = new DBDeviceManager(this);
			Log.e("MainActivity", "getDeviceManage");
		}
		return deviceManager;
	}

	@Override
	public void MenuButtonClick() {
		startActivity(new Intent(context, AddDeviceActivity.class));
	}

	/**
	 * Builds a device of the given type through the factory and gives it its MAC and vcode. It
	 * then registers the device in DeviceManager under its MAC and slave id, starts it and
	 * rebuilds the list. An unknown type yields null and nothing happens.
	 */
	private void newInstanceSmartDevice(String MAC, String deviceType, String deviceVcode) {

		SmartDevice mSmartDevice = SmartDeviceFactory.getSmartDeviceInstance(deviceType, this);
		if (mSmartDevice == null) {
			return;
		}

		mSmartDevice.setDeviceEntity(deviceType, MAC, deviceVcode);
		DeviceManager.putDevice(MAC, mSmartDevice, mSmartDevice.getDeviceEntity().getSlaveid());
		mSmartDevice.start();
		reMakeListView();
	}

	/**
	 * Rebuilds both lists from every device in DeviceManager, in the map's key order. A
	 * MultiSmartDevice becomes a group unless its type is 0, and its slave list becomes a child
	 * list only when its type is 513. A HeatDevice is listed only with slave id "00-00", paired
	 * with an empty child list. Other device kinds are left out.
	 */
	private void reMakeListView() {
		mMyDeviceList.clear();
		mChildpDataList.clear();
		Map<String, SmartDevice> smartDevices = DeviceManager.getAllSmartDevices();
		Log.e("smartDevices.size", ":" + smartDevices.size());
		for (String mac : smartDevices.keySet()) {

			SmartDevice mSmartDevice = smartDevices.get(mac);
			String slaveid = mSmartDevice.getDeviceEntity().getSlaveid();

			Log.e("reMakeListView", "devicetype" + mSmartDevice.getDeviceType());

			if (mSmartDevice instanceof MultiSmartDevice) {
				List<SmartDevice> slaveDeviceList = ((MultiSmartDevice) mSmartDevice).getSmartDevices();
				if (mSmartDevice.getDeviceType() != 0)
					mMyDeviceList.add(mSmartDevice);

				if (mSmartDevice.getDeviceType() == 513)
					mChildpDataList.add((ArrayList<SmartDevice>) slaveDeviceList);

				Log.e("slaveDeviceListsize", "size:" + slaveDeviceList.size());
			} else if (mSmartDevice instanceof HeatDevice) {
				if (slaveid.equals("00-00")) {
					ArrayList<SmartDevice> slaveDeviceList = new ArrayList<SmartDevice>();
					mChildpDataList.add(slaveDeviceList);
					mMyDeviceList.add(mSmartDevice);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, since requesting window
		// features after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		super.onCreate(savedInstanceState);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public MyBitMap get(String url) {
		return bitmaps.get(url);
	}

	/**
	 * Replaces any existing entry for the URL.
	 */
	public void add(String url, MyBitMap bitmap) {
		if (bitmaps.containsKey(url)) {
			bitmaps.remove(url);
		}
		bitmaps.put(url, bitmap);
	}

	@Override
	protected void initData() {
		setTitles(getString(R.string.app_name));
		setMenuAdd();
		setActionBarClickListener(this);

		// The lists are emptied first. Devices are then re-added one by one, and each
		// newInstanceSmartDevice call rebuilds the list and notifies the adapter.
		mMyDeviceList.clear();
		mChildpDataList.clear();

		// Registers the receiver only on the first call.
		rigisterBrodcast();

		deviceinfo = deviceManager.getDeviceinfo();
		if (deviceinfo != null) {
			Log.e("deviceinfo", ":" + deviceinfo.size());
			for (int i = 0; i < deviceinfo.size(); i++) {
				String mac = deviceinfo.get(i);
				Listinfo listinfo = deviceManager.getListinfo(mac);
				// Entries whose mac is empty or 13 or more characters long are skipped. A
				// 12-character MAC passes, while a 12-character MAC joined with a slave id such as
				// "00-01" (17 characters) does not.
				if (!TextUtils.isEmpty(listinfo.mac) && listinfo.mac.length() < 13) {
					newInstanceSmartDevice(listinfo.mac, listinfo.type, listinfo.vcode);
					Log.e("initData", "vcode" + listinfo.vcode);
				}
			}
		} else {
			mAdapter.SetDeviceList(mMyDeviceList, mChildpDataList);
			mAdapter.notifyDataSetChanged();
		}
		// Collapses every group, so the list starts closed after each reload.
		collapseGroup();

	}

	/**
	 * The null check keeps repeated initData calls from registering the receiver twice. From API
	 * level 33 the call accepts an export flag, and RECEIVER_NOT_EXPORTED keeps broadcasts from
	 * other apps out.
	 */
	private void rigisterBrodcast() {
		if (mSmartDeviceAddedReceiver == null) {
			mSmartDeviceAddedReceiver = new SmartDeviceBroadCastReceiver();
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction("com.smarthome.action_add_device_ap");
			mIntentFilter.addAction("com.smarthome.action_add_device_ap_fail");
			mIntentFilter.addAction("com.smarthome.action_add_device_ap_success");
			mIntentFilter.addAction("com.smarthome.action_add_device_qr_success");
			mIntentFilter.addAction("com.smarthome.device_added");
			mIntentFilter.addAction("smartdevice.status.change");
			mIntentFilter.addAction("device.addslave");
			mIntentFilter.addAction("device.added");
			mIntentFilter.addAction("smartdevice.data.change");
			mIntentFilter.addAction(" .delete");
			mIntentFilter.addAction("com.smarthome.action_add_device_ap_success_homepage");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mSmartDeviceAddedReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mSmartDeviceAddedReceiver, mIntentFilter);
			}
		}
	}

	@Override
	protected void initView() {

		setTitles("");
		deviceManager = getDeviceManage();

		mlistView = (XExpandableListView) findViewById(R.id.listView);
		mlistView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mlistView.setPullLoadEnable(false);
		mlistView.setGroupIndicator(null);

		mlistView.setXListViewListener(new XExpandableListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Closes the refresh header at once and stops connections, then resumes them and
				// reloads after 1000 ms. Example: two pulls 300 ms apart post two runnables. The
				// first clears onRefresh and reloads; the second finds the flag false and does
				// nothing.
				mlistView.stopRefresh();
				mlistView.setRefreshTime(System.currentTimeMillis());
				// 停止获取数据
				StopConnectDevice();
				onRefresh = true;
				// 延时处理数据
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (onRefresh) {
							onRefresh = false;
							StratConnectDevice();
							initData();
						}
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
			}
		});
		lv_empty = findViewById(R.id.lv_empty);
		lv_empty.setOnClickListener(this);
		// Tapping the empty view opens AddDeviceActivity through onClick.
		mlistView.setEmptyView(lv_empty);
		mlistView.setOnGroupClickListener(this);
		mlistView.setOnChildClickListener(this);
		mlistView.setOnItemLongClickListener(this);

		// These lists must exist before the adapter is built with them, and initData depends on
		// them as well.
		mChildpDataList = new ArrayList<ArrayList<SmartDevice>>();
		mMyDeviceList = new ArrayList<SmartDevice>();
		mAdapter = new DeviceListAdapter(context, mMyDeviceList, mChildpDataList, deviceManager);
		mlistView.setAdapter(mAdapter);
	}

	private void collapseGroup() {
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mlistView.collapseGroup(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.img_add) {
			Intent mIntent = new Intent(context, AddDeviceActivity.class);
			startActivity(mIntent);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_empty:
			startActivity(new Intent(context, AddDeviceActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Action sheet built from more_array; onAlertItemClick maps item 0 to rename, 1 to delete and
	 * 2 to QR share.
	 */
	private void showMoreInfo() {
		mAlertShowMore = new AlertView(getString(R.string.more_operation), null, getString(R.string.cancel), null,
				getResources().getStringArray(R.array.more_array), this, AlertView.Style.ActionSheet, this);
		mAlertShowMore.show();

	}

	void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a QR code of "mac,type,vcode" for the device at mGroupPosition, 600 pixels per side.
	 * If encoding fails, the bitmap stays null and the image view is cleared.
	 */
	private void shareDevice() {
		mAlertShareQrCode = new AlertView(getString(R.string.qr_code), null, null, null, null, this, AlertView.Style.Alert, this);
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertview_form, null);
		mShareQrIv = (ImageView) extView.findViewById(R.id.alert_qr_image);
		mShareQrIv.setVisibility(View.VISIBLE);
		Bitmap qrBitmap = null;
		Listinfo listinfo = deviceManager.getListinfo(mMyDeviceList.get(mGroupPosition).getDeviceEntity().getMac());
		try {
			qrBitmap = EncodingHandler
					.createQRCode(listinfo.mac + "," + listinfo.type + "," + listinfo.vcode, 600);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		mShareQrIv.setImageBitmap(qrBitmap);

		mAlertShareQrCode.addExtView(extView);
		mAlertShareQrCode.show();
	}

	/**
	 * Opens the rename dialog prefilled with the stored name. A group is looked up by its MAC and
	 * a child by its MAC followed directly by its slave id, which is the same key used when the
	 * new name is saved.
	 */
	private void doUserDeviceEdit() {
		mAlertModify = new AlertView(getString(R.string.modify_alias), null, getString(R.string.cancel), null,
				new String[] { getString(R.string.confirm) }, this, AlertView.Style.Alert, this);

		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertview_form, null);
		Listinfo listinfo;
		if (ISGROUPCLICK) {
			listinfo = deviceManager.getListinfo(mMyDeviceList.get(mGroupPosition).getDeviceEntity().getMac());
		} else {
			listinfo = deviceManager.getListinfo(mChildpDataList.get(mGroupPosition).get(mChildPosition).getDeviceEntity().getMac() + mChildpDataList.get(mGroupPosition).get(mChildPosition).getDeviceEntity().getSlaveid());
		}
		mModifyEdit = (EditText) extView.findViewById(R.id.etName);
		mModifyEdit.setHint(R.string.modify_alias_hint);
		mModifyEdit.setVisibility(View.VISIBLE);
		mModifyEdit.setText(listinfo.name);
		// While the field has focus and the input method is active, the dialog is raised by 120 so
		// the keyboard does not cover it.
		mModifyEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				boolean isOpen = mInputMethodManager.isActive();
				if (isOpen && hasFocus) {
					mAlertModify.setMarginBottom(120);
				} else {
					mAlertModify.setMarginBottom(0);
				}
			}

		});
		mAlertModify.addExtView(extView);
		mAlertModify.show();

	}

	/**
	 * Confirmation dialog whose confirm is handled in onAlertItemClick; its dismissal reaches
	 * onDismiss, which ignores it.
	 */
	private void doUserDeviceDel() {
		mAlertDelete = new AlertView(getString(R.string.device_del), getString(R.string.delete_conrirm),
				getString(R.string.cancel), new String[] { getString(R.string.confirm) }, null, this, AlertView.Style.Alert, this)
				.setCancelable(true).setOnDismissListener(this);
		mAlertDelete.show();
	}

	/**
	 * Asks before searching for slaves of the device at mGroupPosition; confirming starts the
	 * search and shows the wait dialog.
	 */
	public void addSlaveDevice() {
		mAlertAddSlaveDevice = new AlertView(getString(R.string.add_slave_device), getString(R.string.add_slave_conrirm),
				getString(R.string.cancel), new String[] { getString(R.string.confirm) }, null, this, AlertView.Style.Alert, this);
		mAlertAddSlaveDevice.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in rigisterBrodcast, so it stops calling into this
		// activity once it is destroyed.
		unregisterReceiver(mSmartDeviceAddedReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single back press closes the first showing dialog in this order: rename, more, QR,
		// delete, add-slave, wait. Only when none is showing does the press count toward exit. The
		// method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && (event.getRepeatCount() == 0)) {
			if (mAlertModify != null && mAlertModify.isShowing()) {
				mAlertModify.dismiss();
			} else if (mAlertShowMore != null && mAlertShowMore.isShowing()) {
				mAlertShowMore.dismiss();
			} else if (mAlertShareQrCode != null && mAlertShareQrCode.isShowing()) {
				mAlertShareQrCode.dismiss();
			} else if (mAlertDelete != null && mAlertDelete.isShowing()) {
				mAlertDelete.dismiss();
			} else if (mAlertAddSlaveDevice != null && mAlertAddSlaveDevice.isShowing()) {
				mAlertAddSlaveDevice.dismiss();
			} else if (mAlertWaitProgress != null && mAlertWaitProgress.isShowing()) {
				mAlertWaitProgress.dismiss();
			} else {
				exitBy2Click(); // 调用双击退出函数
			}
		}
		return false;
	}

	/**
	 * The first back press sets isExit, shows a hint and schedules a reset after 2000 ms. A second
	 * press before then finishes the activity and ends the process. Example: presses at 0 ms and
	 * 1500 ms exit, while presses at 0 ms and 2500 ms only show the hint twice.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, getString(R.string.double_click), Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			System.exit(0);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// A MultiSmartDevice returns false, letting the list expand or collapse its children.
		// Other groups return true, so they never expand and instead act on connection status.
		// Connected opens DeviceDetailActivity with dashes stripped from the slave id ("00-00"
		// becomes "0000"), offline shows a notice, and any other status shows the connecting
		// message.
		SmartDevice mSmartDevice = mMyDeviceList.get(groupPosition);
		AbstractSmartDevice.DeviceStatus mStatus = mSmartDevice.getStatus();
		if (mSmartDevice instanceof MultiSmartDevice) {
			return false;
		} else {
			if (mStatus == AbstractSmartDevice.DeviceStatus.START) {
				ToastUtil.showToast(context, R.string.connection);
			} else if (mStatus == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
				DeviceDetailActivity.startActivity(
						context,
						mSmartDevice.getDeviceEntity().getMac(),
						mSmartDevice.getDeviceEntity().getSlaveid().replace("-", ""));
			} else if (mStatus == AbstractSmartDevice.DeviceStatus.OFFLINE) {
				ToastUtil.showToast(context, R.string.outline);
			} else {
				ToastUtil.showToast(context, R.string.connection);
			}
		}

		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// Always returns true. A connected HeatDevice or CommonHeatDevice opens
		// DeviceDetailActivity, and any other connected child opens ColdHeatDeviceDetailActivity,
		// both with the slave id unchanged; other statuses only show a toast.
		SmartDevice mSmartDevice = mChildpDataList.get(groupPosition).get(childPosition);
		AbstractSmartDevice.DeviceStatus mStatus = mSmartDevice.getStatus();
		if (mStatus == AbstractSmartDevice.DeviceStatus.START) {
			ToastUtil.showToast(context, R.string.connection);
		} else if (mStatus == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
			if (mSmartDevice instanceof HeatDevice || mSmartDevice instanceof CommonHeatDevice) {
				DeviceDetailActivity.startActivity(
						context,
						mSmartDevice.getDeviceEntity().getMac(),
						mSmartDevice.getDeviceEntity().getSlaveid());
			} else {
				ColdHeatDeviceDetailActivity.startActivity(
						context,
						mSmartDevice.getDeviceEntity().getMac(),
						mSmartDevice.getDeviceEntity().getSlaveid());
			}
		} else if (mStatus == AbstractSmartDevice.DeviceStatus.OFFLINE) {
			ToastUtil.showToast(context, R.string.outline);
		} else {
			ToastUtil.showToast(context, R.string.connection);
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The flat position is recomputed from the row view's coordinates and unpacked into group
		// and child indexes, and a group row unpacks to child -1. Both branches show the same
		// sheet and differ only in ISGROUPCLICK. Returning true consumes the long-press so no
		// click follows.
		int itemPosition = mlistView.pointToPosition((int) view.getX(), (int) view.getY());
		if (itemPosition != AdapterView.INVALID_POSITION) {
			long packedPosition = mlistView.getExpandableListPosition(itemPosition);
			mChildPosition = ExpandableListView.getPackedPositionChild(packedPosition);
			mGroupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
			if (mChildPosition == AdapterView.INVALID_POSITION) {
				ISGROUPCLICK = true;
				showMoreInfo();
			} else {
				ISGROUPCLICK = false;
				showMoreInfo();
			}
		}

		return true;
	}

	@Override
	public void onAlertItemClick(Object o, int position) {
		// Dispatches by which dialog fired, comparing o with each dialog field; for delete, rename
		// and add-slave, a position of -1 is ignored.
		if (o.equals(mAlertShowMore)) {
			switch (position) {
			case 0:// 设备名称
				mAlertShowMore.dismissImmediately();
				doUserDeviceEdit();
				break;
			case 1:// 删除设备
				mAlertShowMore.dismissImmediately();
				doUserDeviceDel();
				break;
			case 2:// 二维码
				mAlertShowMore.dismissImmediately();
				shareDevice();
				break;
			default:
				break;
			}
		} else if (o.equals(mAlertDelete)) {
			if (position != -1) {
				// A group is removed from the database first and then from DeviceManager together
				// with its connection, while a child removes itself through
				// deleteSlaveSmartDevice. initData then rebuilds the list from the database.
				if (ISGROUPCLICK) {
					deviceManager.deleteDevice(mMyDeviceList.get(mGroupPosition).getDeviceEntity().getMac());// 首先删除数据库中的数据
					DeviceManager.deleteDevice(mMyDeviceList.get(mGroupPosition).getDeviceEntity().getMac(), mMyDeviceList.get(mGroupPosition).getDeviceEntity().getSlaveid());// 主动删除网关连接
				} else {
					mChildpDataList.get(mGroupPosition).get(mChildPosition).deleteSlaveSmartDevice();
				}
				initData();
				showToast(getString(R.string.device_del) + "...");
				mAdapter.notifyDataSetChanged();
			}

		} else if (o.equals(mAlertModify)) {
			if (position != -1) {
				closeKeyboard();
				// The trimmed text is saved under the MAC for a group, or the MAC plus slave id
				// for a child, and the list is then reloaded to show it.
				if (ISGROUPCLICK) {
					deviceManager.updatadvname(mMyDeviceList.get(mGroupPosition).getDeviceEntity().getMac(), mModifyEdit
							.getText().toString().trim());
				} else {
					deviceManager.updatadvname(mChildpDataList.get(mGroupPosition).get(mChildPosition).getDeviceEntity().getMac() + mChildpDataList.get(mGroupPosition).get(mChildPosition).getDeviceEntity().getSlaveid(), mModifyEdit
							.getText().toString().trim());
				}
				showToast(getString(R.string.modify) + "...");
				initData();
			}
		} else if (o.equals(mAlertAddSlaveDevice)) {
			if (position != -1) {
				// Starts the slave search on the selected group device and shows a wait dialog
				// whose dismissal reaches onDismiss.
				mAlertAddSlaveDevice.dismissImmediately();
				mMyDeviceList.get(mGroupPosition).addSlaveSmartDevice();
				mAlertWaitProgress = new AlertView(getString(R.string.add_slave_device), null,
						getString(R.string.cancel), null, null, this, AlertView.Style.Alert, this).setOnDismissListener(this);
				LayoutInflater inflater = LayoutInflater.from(this);
				ViewGroup extView = (ViewGroup) inflater.inflate(R.layout.alertview_boxloder, null);
				mAlertWaitProgress.addExtView(extView);
				mAlertWaitProgress.show();
			}
		}
	}

	@Override
	public void onDismiss(Object o) {
		// Only the wait dialog is acted on here: dismissing it cancels the slave search on the
		// device at mGroupPosition.
		if (o.equals(mAlertWaitProgress)) { // 搜索子设备时若点击取消事件则发送取消搜索
			mMyDeviceList.get(mGroupPosition).cancelAddSlaveSmartDevice();
		}
	}

	private void closeKeyboard() {
		// Needs mModifyEdit and mAlertModify from doUserDeviceEdit, and resets the dialog margin
		// raised by the focus listener.
		mInputMethodManager.hideSoftInputFromWindow(mModifyEdit.getWindowToken(), 0);
		mAlertModify.setMarginBottom(0);
	}

	private void StopConnectDevice() {
		// Clears the connection flag on every group device and then calls
		// PacketManager.removeDevicePackage; StratConnectDevice sets the flags back.
		for (int i = 0; i < mMyDeviceList.size(); i++) {
			mMyDeviceList.get(i).setConnectionStatus(false);
		}
		PacketManager.removeDevicePackage();
	}

	private void StratConnectDevice() {
		for (int i = 0; i < mMyDeviceList.size(); i++) {
			mMyDeviceList.get(i).setConnectionStatus(true);
		}
	}

	/**
	 * Add-success actions store the new device in the database and create it, and device_added
	 * rebuilds the list from DeviceManager. Status and data changes only refresh the adapter. "
	 * .delete" and device.added dismiss the wait dialog and reload from the database, and
	 * device.addslave asks to add slaves to the given group. The ap_fail action is received but
	 * does nothing.
	 */
	private class SmartDeviceBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.smarthome.action_add_device_ap_fail")) {

			} else if (action.equals("com.smarthome.action_add_device_ap_success") || action.equals("com.smarthome.action_add_device_qr_success") || action.equals("com.smarthome.action_add_device_ap_success_homepage")) {
				String MAC = intent.getStringExtra("smartdevice.mac");
				String deviceType = intent.getStringExtra("smartdevice.type");
				String deviceVcode = intent.getStringExtra("smartdevice.vcode");
				String deviceTypeName = "device";
				// deviceType must hold a decimal integer for Integer.valueOf; the name stays
				// "device" when the type matches none of the cases.
				if (Integer.valueOf(deviceType) == AbstractSmartDevice.DeviceType.HeatType.getType()) {
					deviceTypeName = "HeatDevice";
				}else if (Integer.valueOf(deviceType) == 201) {
					deviceTypeName = "HostDevice";
				}else if (Integer.valueOf(deviceType) == AbstractSmartDevice.DeviceType.RadiatorType.getType()) {
					deviceTypeName = "Radiator";
				}else if (Integer.valueOf(deviceType) == AbstractSmartDevice.DeviceType.ColdHeatType.getType()) {
					deviceTypeName = "ColdHeatDevice";
				}

				listinfo = new Listinfo(MAC, deviceType, deviceVcode, deviceTypeName);
				deviceManager.insert(listinfo);
				Log.e("onReceive", "mac"+MAC+"type"+deviceType+"vcode"+deviceVcode);

				Log4j.e("ONRECEIVEACTION_ADD_DEVICE_AP_SUICCESS");
				newInstanceSmartDevice(MAC, deviceType, deviceVcode);

			} else if (action.equals("com.smarthome.device_added")) {
				Log4j.e("ONRECEIVEACTION_DEVICE_ADDED");
				mlistView.setVisibility(View.VISIBLE);
				lv_empty.setVisibility(View.GONE);
				reMakeListView();
			} else if (action.equals("smartdevice.status.change")) {
				Log4j.e("ONRECEIVEBROADCAST_SMARTDEVIE_STATUS_CHANGE");
				mlistView.setVisibility(View.VISIBLE);
				lv_empty.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			} else if (action.equals(" .delete") || action.equals("device.added")) {
				Log4j.e("ONRECEIVEBROADCAST_DETAIL_ADD_DEVICE");
				if (mAlertWaitProgress != null && mAlertWaitProgress.isShowing())
					mAlertWaitProgress.dismiss();
				initData();
				mAdapter.notifyDataSetChanged();
			} else if (action.equals("smartdevice.data.change")) {
				Log4j.e("ONRECEIVEBROADCAST_SMARTDEVICE_DATA_CHANGE");
				mAdapter.notifyDataSetChanged();
			} else if (action.equals("device.addslave")) {
				Log4j.e("ONRECEIVEBROADCAST_DETAIL_ADD_SLAVEDEVICE");
				// The group index comes from the GROUPOSITION extra, defaulting to 0, and is later
				// read by the add-slave dialog and onDismiss.
				mGroupPosition = intent.getIntExtra("GROUPOSITION", 0);
				addSlaveDevice();
			}
		}

	}

	/**
	 * Left empty, so the action-bar back button does nothing on this screen.
	 */
	@Override
	public void BackButtonClick() {
	}

}
