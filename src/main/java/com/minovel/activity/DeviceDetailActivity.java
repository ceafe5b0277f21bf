/*
 * Shows one thermostat's live state and sends the user's changes back to it. startActivity stores
 * the MAC and slave id in static fields. initData uses them to look up the device, configure the
 * settings holder and the temperature range, draw the state and register a receiver. It then asks
 * the device for its time zone. Device data broadcasts redraw the screen through renovateUI, and
 * the zone reply goes to onDeviceZone. Mode radios, the power switch and the dial write values
 * onto mDevice and commit them. Each commit's result comes back as a Handler message that shows a
 * toast on the UI thread.
 */
package com.minovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minovel.ecovolt.Etopapplication;
import com.minovel.ecovolt.R;
import com.minovel.holder.DetaioSetHolder;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.interfaces.OnAlertItemClickListener;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.ColdHeatDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.TimezoneUtil;
import com.minovel.manager.DBDeviceManager;
import com.minovel.model.Listinfo;
import com.minovel.util.ActivityDataUtil;
import com.minovel.util.SharedPreUtil;
import com.minovel.util.TempUtil;
import com.minovel.util.ToastUtil;
import com.minovel.widget.AlertView;
import com.minovel.widget.RotatView;
import com.minovel.widget.SwitchButton;

/**
 * The detail screen of any thermostat (HeatDevice, CommonHeatDevice, ColdHeatDevice), built like
 * ColdHeatDeviceDetailActivity on the same layout. Device values go through ActivityDataUtil; the
 * radio buttons of the modes the device lacks are hidden, and the manual/auto group is shown only
 * for a ColdHeatDevice.
 */
public class DeviceDetailActivity extends BaseActionBarActivity implements RotatView.DegreeListener,
        View.OnTouchListener, RadioGroup.OnCheckedChangeListener, OnAlertItemClickListener,
        SwitchButton.OnCheckedChangeListener, OnActionBarClickListener {

    /** The shown device's limits (5 to 35 until one is shown); FastSetActivity reads them. */
    public static float maxSetTemp = 35;
    public static float minSetTemp = 5;

    /** Set by startActivity, read by initData, as in the other detail screens. */
    private static String mDeviceMac;
    private static String mSlaveid;

    /**
     * handleMessage shows the success toast only for MSG_SUCCESS; any other what value shows the
     * failure toast.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_FAILED = 2;

    /** Radio button ids by mode id: 0 comfort, 1 energy saving, 2 party, 3 away, 4 program. */
    private static final int[] MODE_BUTTONS = { R.id.rb_comfirt, R.id.rb_green, R.id.rb_party,
            R.id.rb_out, R.id.rb_custom };

    private SmartDevice mDevice;
    private DBDeviceManager deviceManager;
    private DetaioSetHolder detaioSetHolder;
    private TempUtil mTempUtil;
    private DrawerLayout mDrawerLayout;
    private TextView tv_temp, tv_roomTemp, tv_softcode, tv_softversion;
    private View ly_version;
    private ImageView iv_mode;
    private RotatView rotatView;

    /**
     * Index into MODE_BUTTONS, taken from the last digit of the device's mode string. A value
     * outside 0..4 checks rb_custom and shows the hand icon.
     */
    private int currentModeId;
    /**
     * 0 when manualorauto_rb_party is checked, otherwise 1. It is read only for a ColdHeatDevice.
     */
    private int currentManualModeId;
    /**
     * The set temperature currently shown on the label and dial. During a drag it follows the
     * finger.
     */
    private float up_temp;
    /**
     * up_temp as it was at ACTION_DOWN. ACTION_UP compares against it, and ACTION_CANCEL restores
     * it.
     */
    private float down_temp;
    /**
     * While true, renovateUI leaves up_temp and the dial alone, so a data broadcast mid-drag does
     * not snap the dial back.
     */
    private boolean isTouch;
    private int mVersionTimes;

    private AlertView mAlertDelete;
    private AlertView mAlertTimeZone;
    private AlertView mBtnAlertTimeZone;
    /**
     * The first two hex characters of the zone reply. It stays null until a reply arrives, and the
     * btn_tc handler checks for that.
     */
    private String devicetimezone;
    /**
     * devicetimezone as signed hours: "F6" is 246, which is at least 0xF4, so it becomes 246 - 256
     * = -10; "08" stays 8.
     */
    private int dvtimezone;
    /**
     * Set once the user accepts either zone prompt. After that, onDeviceZone records the zone but
     * never prompts again in this screen.
     */
    private boolean isChangeTime;
    private DetailBroadCastReceiver receiver;

    /**
     * The target is passed through static fields, not Intent extras. A second call before initData
     * runs replaces the first target.
     */
    public static void startActivity(Context context, String mac, String slaveId) {
        mDeviceMac = mac;
        mSlaveid = slaveId;
        context.startActivity(new Intent(context, DeviceDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail);
        super.onCreate(savedInstanceState);
        Etopapplication.getinstance().addActivity(this);
    }

    @Override
    protected void initView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
        tv_roomTemp = (TextView) findViewById(R.id.tv_room_temp);
        tv_temp = (TextView) findViewById(R.id.tv_temp);
        tv_softcode = (TextView) findViewById(R.id.tv_softcode);
        tv_softversion = (TextView) findViewById(R.id.tv_softversion);
        ly_version = findViewById(R.id.ly_version);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        findViewById(R.id.tv_devicemanager).setOnClickListener(this);
        findViewById(R.id.btn_tc).setOnClickListener(this);
        rotatView = (RotatView) findViewById(R.id.rv_handle);
        rotatView.setRotatDrawableResource(R.drawable.img_temp_handle);
        rotatView.setOnDegreeChange(this);
        rotatView.setOnTouchListener(this);
        detaioSetHolder = new DetaioSetHolder(this, findViewById(R.id.layout_set), this);
    }

    @Override
    protected void initData() {
        // Dashes are removed so an id such as "00-00" becomes "0000". The "0000" master checks and
        // the MAC + slave database key then match.
        mSlaveid = mSlaveid.replace("-", "");
        deviceManager = new DBDeviceManager(this);
        // A master's database key is its MAC; a hub child's is MAC plus slave id.
        Listinfo listinfo = deviceManager.getListinfo(mSlaveid.equals("0000") ? mDeviceMac : mDeviceMac + mSlaveid);
        if (listinfo != null) {
            setTitles(listinfo.name);
        }
        setBackBtnVisible();
        setMenuVisible();
        setActionBarClickListener(this);

        mDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
        detaioSetHolder.setHideRb(ActivityDataUtil.getModeCheack(mDevice));
        if (mDevice instanceof ColdHeatDevice) {
            detaioSetHolder.setColdAndHeatHide();
            detaioSetHolder.showManualAuto();
        }
        // The range has to be in mTempUtil before renovateUI, because setModeTemp converts
        // temperatures to dial degrees through it.
        maxSetTemp = mDevice.getMaxTptSetting();
        minSetTemp = mDevice.getMinTptSetting();
        mTempUtil = new TempUtil();
        mTempUtil.setDistance(maxSetTemp, minSetTemp);
        // The version row stays hidden until the eleventh tap on tv_devicemanager.
        ly_version.setVisibility(View.GONE);
        renovateUI();

        receiver = new DetailBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdevice.data.change");
        filter.addAction("smartdevice.list.change");
        // From API 33, the receiver is registered as not exported, so broadcasts from other apps
        // do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // The reply (smartdevice.list.change) carries the device's zone.
        mDevice.QuerySumerTime(false, "");
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initData.
        unregisterReceiver(receiver);
        Etopapplication.getinstance().removeActivity(this);
        super.onDestroy();
    }

    /** Shows the device's values; the radio groups and the switch are set with their listeners off. */
    private void renovateUI() {
        tv_roomTemp.setText(mDevice.getInnerTpt() + getString(R.string.temp));
        // For example, "03" gives 3, which checks rb_out. "07" gives 7, which is out of range, so
        // rb_custom is checked while getModeIcon(7) gives icon_hand.
        currentModeId = lastDigit(ActivityDataUtil.getDeviceMode(mDevice));
        check(detaioSetHolder.group, currentModeId >= 0 && currentModeId < MODE_BUTTONS.length
                ? MODE_BUTTONS[currentModeId] : R.id.rb_custom);
        if (mDevice instanceof ColdHeatDevice) {
            currentManualModeId = lastDigit(((ColdHeatDevice) mDevice).getManualOrAutoMode());
            check(detaioSetHolder.manualOrAutoGroup,
                    currentManualModeId == 0 ? R.id.manualorauto_rb_party : R.id.manualorauto_rb_custom);
        }
        iv_mode.setVisibility(View.VISIBLE);
        iv_mode.setImageResource(getModeIcon(currentModeId));
        // The first call from initData always takes this branch, because isTouch starts false.
        if (!isTouch) {
            up_temp = mDevice.getTptSetting();
            setModeTemp();
        }
        // Without detaching the listener, setOpen could fire onCheckedChanged and commit the
        // device's own power state back to it.
        detaioSetHolder.setToggleListner(null);
        detaioSetHolder.setOpen(mDevice.getPowerOn());
        detaioSetHolder.setToggleListner(this);
    }

    /** Mode strings are two digits such as "03"; the last one is the id. */
    private static int lastDigit(String mode) {
        // Only the last character is parsed. An empty string throws
        // StringIndexOutOfBoundsException, and a non-digit last character throws
        // NumberFormatException.
        return Integer.parseInt(mode.substring(mode.length() - 1));
    }

    /**
     * group.check fires onCheckedChanged, which would commit a mode. Both group listeners are
     * detached around it, whichever group is being set.
     */
    private void check(RadioGroup group, int id) {
        detaioSetHolder.setRgListener(null);
        detaioSetHolder.setManualRgListener(null);
        group.check(id);
        detaioSetHolder.setRgListener(this);
        detaioSetHolder.setManualRgListener(this);
    }

    private void setModeTemp() {
        tv_temp.setText(up_temp + getString(R.string.temp));
        rotatView.setDegree(mTempUtil.getDegreee(up_temp));
    }

    /** The set temperature that the current mode (and, for a ColdHeatDevice, manual or auto) gives. */
    private float getModeTemp() {
        if (mDevice instanceof ColdHeatDevice) {
            return ActivityDataUtil.getManualModeTpt(mDevice, currentModeId, currentManualModeId);
        }
        return ActivityDataUtil.getCurrentModeTemp(mDevice, currentModeId);
    }

    private int getModeIcon(int mode) {
        switch (mode) {
        case 0:
            return R.drawable.icon_confirt;
        case 1:
            return R.drawable.icon_green;
        case 2:
            return R.drawable.icon_party;
        case 3:
            return R.drawable.icon_out;
        case 4:
            return R.drawable.icon_custom;
        default:
            return R.drawable.icon_hand;
        }
    }

    private DataSendDelegate toastResult() {
        return new DataSendDelegate() {
            @Override
            public void notifyTcpPacketSendSucceed(Object result) {
                handler.sendEmptyMessage(MSG_SUCCESS);
            }

            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                handler.sendEmptyMessage(MSG_FAILED);
            }
        };
    }

    /** Delegate callbacks come from the network thread; the toasts are shown on the UI thread. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            ToastUtil.showToast(DeviceDetailActivity.this,
                    msg.what == MSG_SUCCESS ? R.string.success : R.string.failed);
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rg_set) {
            for (int i = 0; i < MODE_BUTTONS.length; i++) {
                if (MODE_BUTTONS[i] == checkedId) {
                    currentModeId = i;
                }
            }
            // The inverse of lastDigit: id 2 becomes "02". If checkedId matched no button, the
            // previous currentModeId is sent again.
            ActivityDataUtil.setDeviceMode(mDevice, "0" + currentModeId);
        } else {
            // The manual/auto group, shown only for a ColdHeatDevice.
            currentManualModeId = checkedId == R.id.manualorauto_rb_party ? 0 : 1;
            ((ColdHeatDevice) mDevice).setManualOrCustomMode("0" + currentManualModeId);
        }
        // The new mode's preset temperature becomes the set temperature. It is sent in the same
        // commit as the mode change.
        up_temp = getModeTemp();
        mDevice.setTptSetting(up_temp);
        setModeTemp();
        iv_mode.setImageResource(getModeIcon(currentModeId));
        mDevice.commit(toastResult());
    }

    @Override
    public void onCheckedChanged(SwitchButton v, boolean isChecked) {
        mDevice.setPowerOn(isChecked);
        mDevice.commit(toastResult());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            isTouch = true;
            // The snapshot is taken from up_temp, not from the dial, so a broadcast during the
            // drag cannot shift the baseline.
            down_temp = up_temp;
            break;
        case MotionEvent.ACTION_UP:
            isTouch = false;
            // The new set temperature is sent once, when the finger lifts.
            if (up_temp != down_temp) {
                mDevice.changeTptSetting(up_temp);
                mDevice.commit(toastResult());
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            isTouch = false;
            // A cancelled gesture sends nothing. It puts the label and dial back to the pre-drag
            // value.
            up_temp = down_temp;
            setModeTemp();
            break;
        default:
            break;
        }
        // False lets RotatView turn with the finger.
        return false;
    }

    @Override
    public void onDegree(float degree) {
        // Only up_temp and the label change here; the dial has already moved under the finger.
        // ACTION_UP in onTouch sends whatever value this left.
        up_temp = mTempUtil.getTemp(degree);
        tv_temp.setText(up_temp + getString(R.string.temp));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_tc:
            // Before any zone reply arrives, or when the zones already match, only a toast is
            // shown.
            if (devicetimezone == null || TimezoneUtil.getCurTimeZone() == dvtimezone) {
                ToastUtil.showToast(this, getString(R.string.btn_timezone_same));
            } else {
                // This manual prompt differs from mAlertTimeZone in onAlertItemClick: accepting it
                // does not set the per-device DIALOG preference.
                mBtnAlertTimeZone = showAlert(R.string.time_calibration, R.string.btn_timezone_dialog_hint);
            }
            break;
        case R.id.tv_custom:
            openProgramEditor();
            break;
        case R.id.tv_fast:
            FastSetActivity.startActivity(this, mDeviceMac, mSlaveid);
            break;
        case R.id.tv_modify:
            Intent intent = new Intent(this, ModifyActivity.class);
            intent.putExtra("DEVICEMAC", mDeviceMac);
            intent.putExtra("DEVICESLAVEID", mSlaveid);
            startActivity(intent);
            break;
        case R.id.tv_del:
            mAlertDelete = showAlert(R.string.device_del, R.string.delete_conrirm);
            break;
        case R.id.tv_devicemanager:
            // The eleventh tap shows the version row; a hub child shows its hub's versions.
            if (mVersionTimes < 10) {
                mVersionTimes++;
                break;
            }
            mVersionTimes = 0;
            // Versions are read from the master entry even when the screen shows a hub child.
            SmartDevice master = DeviceManager.getDevice(mDeviceMac, "0000");
            tv_softcode.setText(master.getDeviceEntity().getSoftcode());
            tv_softversion.setText(master.getDeviceEntity().getSoftversion());
            ly_version.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /** The program header picks the editor, as in ColdHeatDeviceDetailActivity, but 0A30 and 0118 open CusorActivity. */
    private void openProgramEditor() {
        String programData = mDevice.getProgramData();
        // The first four characters are the program type, so at least five characters are needed.
        // An "FFFF" header counts as no program.
        if (programData == null || programData.length() <= 4 || programData.startsWith("FFFF")) {
            ToastUtil.showToast(this, "Program data is empty");
            return;
        }
        // A type not listed below opens nothing and shows no message.
        String type = programData.substring(0, 4);
        if (type.equals("0506") || type.equals("0204")) {
            CustomSetListActivity.startActivity(this, mDeviceMac, mSlaveid, type);
        } else if (type.equals("0A30") || type.equals("0118")) {
            CusorActivity.startActivity(this, mDeviceMac, mSlaveid);
        } else if (type.equals("0706") || type.equals("0707") || type.equals("0704") || type.equals("0404")) {
            SevendayActivity.startActivity(this, mDeviceMac, mSlaveid, type);
        }
    }

    /**
     * The alert has one confirm button, at position 0. Returning it lets onAlertItemClick tell the
     * alerts apart by identity.
     */
    private AlertView showAlert(int title, int message) {
        AlertView alert = new AlertView(getString(title), getString(message), getString(R.string.cancel),
                new String[] { getString(R.string.confirm) }, null, this, AlertView.Style.Alert, this);
        alert.show();
        return alert;
    }

    @Override
    public void onAlertItemClick(Object alert, int position) {
        // position -1 is the cancel button, so this branch runs only on confirm.
        if (alert == mAlertDelete && position != -1) {
            // A master leaves the SDK and the database; a hub child is deleted through its hub.
            if (mSlaveid.equals("0000")) {
                DeviceManager.deleteDevice(mDeviceMac, mSlaveid);
                deviceManager.deleteDevice(mDeviceMac);
            } else {
                mDevice.deleteSlaveSmartDevice();
            }
            finish();
            sendBroadcast(new Intent(" .delete"));
        } else if ((alert == mAlertTimeZone || alert == mBtnAlertTimeZone) && position != -1) {
            isChangeTime = true;
            if (alert == mAlertTimeZone) {
                // Accepting the automatic prompt keeps DIALOG true, so a later mismatch prompts
                // again even for the same phone zone.
                SharedPreUtil.putBooleanValue(this, mDeviceMac + "DIALOG", true);
            }
            // The second argument is the phone's zone string followed by the device's two hex zone
            // characters.
            mDevice.QuerySumerTime(true, TimezoneUtil.getTimeZone() + devicetimezone);
        } else if (alert == mAlertTimeZone) {
            // Not asked again for this device until the phone's zone changes.
            SharedPreUtil.putBooleanValue(this, mDeviceMac + "DIALOG", false);
            SharedPreUtil.putIntValue(this, mDeviceMac + "TIMEZONE", TimezoneUtil.getCurTimeZone());
        }
    }

    @Override
    public void BackButtonClick() {
        finish();
    }

    @Override
    public void MenuButtonClick() {
        // The settings drawer opens from the right; the menu icon toggles it.
        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
    }

    /**
     * The zone reply: its first byte is the device's zone in hours, F4 (-12) and up negative. The
     * phone's zone is offered when it differs, unless the user declined it for this zone before.
     */
    private void onDeviceZone(String data) {
        if (data == null || data.length() < 2) {
            return;
        }
        devicetimezone = data.substring(0, 2);
        dvtimezone = Integer.parseInt(devicetimezone, 16);
        if (dvtimezone >= 0xF4) {
            dvtimezone -= 256;
        }
        // No prompt while one is already showing, or after the user has accepted a change.
        if (isChangeTime || (mAlertTimeZone != null && mAlertTimeZone.isShowing())) {
            return;
        }
        int phoneZone = TimezoneUtil.getCurTimeZone();
        // Defaults are ask = true and 10000, which matches no real zone. Example: device 9, phone
        // 8, user declines → DIALOG false, TIMEZONE 8. The next reply with phone 8 stays silent;
        // with phone 7 it prompts again.
        boolean ask = SharedPreUtil.getBooleanValue(this, mDeviceMac + "DIALOG", true);
        int declinedZone = SharedPreUtil.getIntValue(this, mDeviceMac + "TIMEZONE", 10000);
        if (phoneZone != dvtimezone && (ask || phoneZone != declinedZone)) {
            mAlertTimeZone = showAlert(R.string.time_calibration, R.string.timezone_dialog_hint);
        }
    }

    private class DetailBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("smartdevice.data.change".equals(action)) {
                String type = intent.getStringExtra("datatype");
                // Only broadcasts for this exact MAC and slave id with datatype "00" or "01"
                // redraw the screen; others are ignored.
                if (mDeviceMac.equals(intent.getStringExtra("mac"))
                        && mSlaveid.equals(intent.getStringExtra("slaveCode"))
                        && ("00".equals(type) || "01".equals(type))) {
                    renovateUI();
                }
            } else if ("smartdevice.list.change".equals(action)) {
                // The zone reply is not filtered by MAC before it is applied.
                onDeviceZone(intent.getStringExtra("DATA"));
            }
        }
    }
}
