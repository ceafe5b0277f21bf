/*
 * Screen for pairing a device, either by sending the phone's current Wi-Fi name and a typed
 * password through AddDeviceUtil or by scanning a QR code. Each resume reads the connected SSID
 * into the name label and acquires a full wake lock, which pause releases. Wi-Fi pairing needs
 * coarse location permission, and starts AddDeviceUtil together with a progress dialog. Broadcasts
 * picked up by the inner receiver then drive that dialog through the Handler. On the success
 * broadcast, the device MAC, type and code are forwarded to the home page and the screen closes. A
 * scanned code is split into the same three values and broadcast within the app package, and this
 * screen's own receiver also hears that broadcast and answers by finishing.
 */
package com.minovel.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minovel.ecovolt.Etopapplication;
import com.minovel.ecovolt.R;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.library.util.AddDeviceUtil;
import com.minovel.library.util.Log4j;
import com.minovel.util.ToastUtil;
import com.minovel.widget.SelfDialog;
import com.minovel.widget.SelfDialog.onNoOnclickListener;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddDeviceActivity extends BaseActionBarActivity implements OnActionBarClickListener,
		EasyPermissions.PermissionCallbacks {
	private TextView mWifiSsidTv;
	private EditText mWifiPwdEdit;

	/**
	 * Registered in initData and unregistered in onDestroy, so it listens for the whole life of
	 * the screen.
	 */
	private smartBroadCastReceiver mSmartBroadCastReceiver;
	private WifiManager mWifimanager;
	/**
	 * Passed to startActivityForResult when opening the scanner and matched again in
	 * onActivityResult.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;

	private Button mAirstartbtn;

	private Button mQrcodebtn;

	private SelfDialog mSelfDialog;
	private String mWifiSsid;
	private String mWifiCapab;
	private AddDeviceUtil mAddDeviceUtil;

	/**
	 * Filled either from the extras of the Wi-Fi success broadcast or from a parsed QR string,
	 * then copied into the outgoing broadcasts.
	 */
	private String mDeviceMac;
	private String mDeviceType;
	private String mDeviceVCode;

	private static final String[] LOCATION_AND_CONTACTS = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_CONTACTS };

	/**
	 * Both are set in onCreate; the lock is acquired in onResume and released in onPause, so it is
	 * held only while the screen is in the foreground.
	 */
	private PowerManager powerManager = null;
	private WakeLock wakeLock = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the camera request code is handled; any other code falls through and does nothing.
		switch (requestCode) {
		case RC_CAMERA_PERM:
			// If the camera is still denied nothing happens; if granted, the scanner opens exactly
			// as in cameraTask.
			if (!hasCameraPermission()) {
				break;
			}
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, QrCodeScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			break;
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so the label follows a network change made while the screen was
		// in the background.
		getWifiInfo();
		if (null == mWifiSsid) {
			mWifiSsidTv.setText(getString(R.string.wifi_select));
		} else {
			mWifiSsidTv.setText(mWifiSsid);
		}
		// wakeLock is created in onCreate, which always runs before the first onResume, so it is
		// non-null here.
		wakeLock.acquire();

	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@SuppressLint("WifiManagerLeak")
	private String getWifiInfo() {
		mWifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The platform returns a known SSID wrapped in double quotes; they are stripped below.
		mWifiSsid = mWifimanager.getConnectionInfo().getSSID();
		// This placeholder is returned when the SSID is not available; it is treated as no
		// network, so the label shows the select prompt.
		if ("<unknown ssid>".equals(mWifiSsid)) {
			mWifiSsid = null;
		}
		if (mWifiSsid != null) {
			mWifiSsid = mWifiSsid.replace("\"", "");
			// mWifiCapab is refreshed only when there is an SSID; otherwise it keeps its earlier
			// value.
			mWifiCapab = getCapabilities(mWifimanager, mWifiSsid);
		}
		return mWifiSsid;
	}

	/**
	 * Walks the last scan results, and the first result whose SSID equals the name exactly
	 * supplies the capabilities. It returns null when the list is empty or nothing matches. The
	 * comparison is against an unquoted name, which is why getWifiInfo strips the quotes first.
	 */
	public static String getCapabilities(WifiManager mWifiManager, String SSID) {
		String capabilities = null;
		List<ScanResult> list = mWifiManager.getScanResults();
		if (list.size() > 0) {
			for (ScanResult scan : list) {
				if (scan.SSID.equals(SSID)) {
					capabilities = scan.capabilities;
					break;
				}
			}
		}
		return capabilities;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and the layout is set before
		// super.onCreate so that the base class's initActionbar and initView can find their views.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_device);
		super.onCreate(savedInstanceState);
		// Registered with the application instance here and removed again in onDestroy.
		Etopapplication.getinstance().addActivity(this);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_airstart:
			AddDevice();
			break;
		case R.id.btn_qrcode:
			qr_Add();
			break;
		default:
			break;
		}
	}

	private void qr_Add() {
		cameraTask();
	}

	private boolean hasCameraPermission() {
		return EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA);
	}

	private boolean hasCoarsePermission() {
		return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Opens the scanner when the camera is allowed, otherwise asks for it; the annotation lets
	 * EasyPermissions run this method again after a grant with that request code.
	 */
	@AfterPermissionGranted(RC_CAMERA_PERM)
	public void cameraTask() {
		if (hasCameraPermission()) {
			Intent intent = new Intent();
			intent.setClass(AddDeviceActivity.this, QrCodeScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), RC_CAMERA_PERM,
					Manifest.permission.CAMERA);
		}
	}

	/**
	 * Only asks for the permission and takes no follow-up action. It is called from initData, so
	 * the prompt appears as soon as the screen opens.
	 */
	public void coarseTask() {
		if (!hasCoarsePermission()) {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_coarse), RC_COARSE_PERM,
					Manifest.permission.ACCESS_COARSE_LOCATION);
		}
	}

	@AfterPermissionGranted(111)
	public void coarseTaskToAddDevice() {
		if (hasCoarsePermission()) {
			// A new AddDeviceUtil is built on each tap; context is the base-class field set in
			// onCreate.
			mAddDeviceUtil = new AddDeviceUtil(context, true);
			String ssid = mWifiSsidTv.getText().toString();
			String password = mWifiPwdEdit.getText().toString();
			Log.e("adddevice", ssid);
			mAddDeviceUtil.add(ssid, password);

			mSelfDialog = new SelfDialog(this);
			mSelfDialog.setTitle("Add Device");
			mSelfDialog.setMessage("Conneting Device");
			// Cancel stops the running pairing before closing the dialog.
			mSelfDialog.setNoOnclickListener(getString(R.string.cancel), new onNoOnclickListener() {
				@Override
				public void onNoClick() {
					mAddDeviceUtil.stop();
					mSelfDialog.dismiss();

				}
			});

			mSelfDialog.show();
			// Starts the bar at 0; later values arrive through the Handler from progress
			// broadcasts.
			mSelfDialog.setProgress(0);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_coarse), RC_COARSE_PERM,
					Manifest.permission.ACCESS_COARSE_LOCATION);
		}
	}

	private void AddDevice() {
		coarseTaskToAddDevice();
	}

	@Override
	protected void initView() {
		setTitles("Add Device");
		setBackBtnVisible();
		this.setActionBarClickListener(this);
		mWifiSsidTv = (TextView) findViewById(R.id.edt_ssid);
		mWifiPwdEdit = (EditText) findViewById(R.id.edt_psw);
		mAirstartbtn = (Button) findViewById(R.id.btn_airstart);
		mQrcodebtn = (Button) findViewById(R.id.btn_qrcode);
		setonclicklistener();

	}

	private void setonclicklistener() {
		mAirstartbtn.setOnClickListener(this);
		mQrcodebtn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		mSmartBroadCastReceiver = new smartBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.smarthome.action_add_device_qr_success");
		intentFilter.addAction("com.smarthome.action_add_device_ap_fail");
		intentFilter.addAction("com.smarthome.action_add_device_ap_success");
		intentFilter.addAction("ball.progress.change");
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mSmartBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSmartBroadCastReceiver, intentFilter);
		}
		coarseTask();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the progress percentage. For example, 45 shows the Wi-Fi message, 70 the
			// server message, 80 the config wait, 99 the error and 100 success; values of 30 or
			// less, and 81 to 98, only move the bar and keep the previous text.
			mSelfDialog.setProgress(msg.what);
			// progress ranges map to the connection stages shown in the dialog
			if (msg.what > 30 && msg.what < 60) {
				mSelfDialog.setMessages("Connected to wifi");
			} else if (msg.what >= 60 && msg.what < 80) {
				mSelfDialog.setMessages("The device is connected to the server");
			} else if (80 == msg.what) {
				mSelfDialog.setMessages("Wait Ap Config");
			} else if (99 == msg.what) {
				mSelfDialog.setMessages("Data error,Please try again after power off");
			} else if (100 == msg.what) {
				mSelfDialog.setMessages("success");
			}

		};

	};

	private class smartBroadCastReceiver extends BroadcastReceiver {
		public smartBroadCastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The checks are separate ifs, each comparing the action exactly, so exactly one block
			// runs for any registered action.
			String action = intent.getAction();

			// The dialog and the util are touched only if pairing was started, but the failure
			// toast is shown in every case.
			if (action.equals("com.smarthome.action_add_device_ap_fail")) {
				if (null != mSelfDialog) {
					mSelfDialog.dismiss();
					mAddDeviceUtil.stop();
				}

				ToastUtil.showToast(AddDeviceActivity.this, getString(R.string.fail));
			}

			// This action is also sent by sendMessageQRAddDeviceSuccess, so a successful scan on
			// this screen ends up closing it.
			if (action.equals("com.smarthome.action_add_device_qr_success")) {
				if (null != mSelfDialog) {
					mSelfDialog.dismiss();
					mAddDeviceUtil.stop();
				}
				AddDeviceActivity.this.finish();
			}

			if (action.equals("com.smarthome.action_add_device_ap_success")) {
				mDeviceMac = intent.getStringExtra("smartdevice.mac");
				mDeviceType = intent.getStringExtra("smartdevice.type");
				mDeviceVCode = intent.getStringExtra("smartdevice.vcode");
				// The bar jumps to 100; after 2000 ms the dialog closes, pairing stops, the home
				// page is notified and the screen finishes.
				mSelfDialog.setProgress(100);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null != mSelfDialog) {
							mSelfDialog.dismiss();
							mAddDeviceUtil.stop();
							// Dropped so the finished session is not reused.
							mAddDeviceUtil = null;
							sendMessageHomePageAddDeviceSuccess();
							AddDeviceActivity.this.finish();

						}
					}
				}, 2000);

			}
			if (action.equals("ball.progress.change")) {
				// A missing extra counts as 0.
				int progress = intent.getIntExtra("PROGRESS", 0);
				handler.sendEmptyMessage(progress);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data Intent, as when the scanner is left without a result, is ignored.
		if (null == data) {
			return;
		}
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			String deviceInfo = data.getExtras().getString("result");
			// Dashes are removed before the length check. For a 30-character dash-free string, the
			// MAC is indices 0 to 11, the type is indices 13 to 20 and the code is indices 22 to
			// 29. Anything shorter than 22 gives a failure toast, and exactly 22 gives an empty
			// code.
			deviceInfo = deviceInfo.replace("-", "");
			if (deviceInfo.length() < 22) {
				ToastUtil.showToast(this, getString(R.string.fail));
				break;
			}
			mDeviceMac = deviceInfo.substring(0, 12);
			mDeviceType = deviceInfo.substring(13, 21);
			mDeviceVCode = deviceInfo.substring(22);
			sendMessageQRAddDeviceSuccess();
			break;
		default:
			break;
		}
	}

	private void sendMessageQRAddDeviceSuccess() {
		Intent intent = new Intent();
		intent.setAction("com.smarthome.action_add_device_qr_success");
		intent.putExtra("smartdevice.mac", mDeviceMac);
		intent.putExtra("smartdevice.type", mDeviceType);
		intent.putExtra("smartdevice.vcode", mDeviceVCode);
		// setPackage limits delivery to this app, which lets the not-exported receiver on newer
		// platforms still receive it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	private void sendMessageHomePageAddDeviceSuccess() {
		Intent intent = new Intent();
		// Uses a different action from the ones registered in initData, so this screen's own
		// receiver ignores it.
		intent.setAction("com.smarthome.action_add_device_ap_success_homepage");
		intent.putExtra("smartdevice.mac", mDeviceMac);
		intent.putExtra("smartdevice.type", mDeviceType);
		intent.putExtra("smartdevice.vcode", mDeviceVCode);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in initData; the receiver is unregistered exactly once, at
		// destroy.
		unregisterReceiver(mSmartBroadCastReceiver);
		Etopapplication.getinstance().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		Log4j.e("onBackPressed");
		if (mSelfDialog != null) {
			// Pairing is stopped only if its dialog was ever created, meaning
			// coarseTaskToAddDevice had started it.
			mAddDeviceUtil.stop();
		}
		super.onBackPressed();
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void BackButtonClick() {
		// The toolbar back arrow finishes the screen directly instead of going through
		// onBackPressed.
		AddDeviceActivity.this.finish();
	}

	@Override
	public void MenuButtonClick() {

	}
}
