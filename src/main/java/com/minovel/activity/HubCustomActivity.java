/*
 * Shows a seven-tab (Monday to Sunday) schedule editor for one hub slave device and pushes the
 * edited program back to it. startActivity must run first: it stores the device mac, slave id and
 * application context in static fields that onCreate, initData and the receiver read later.
 * initData takes the device's program data, drops its first four hex characters and turns each
 * following two-character hex byte into a binary string. It hands that list to HubCusDataUtil
 * together with a send callback. The confirm button or menu item pushes the data, and the callback
 * reports the outcome through the handler as a toast. A broadcast receiver forwards data-change
 * notices for this device to the day fragments.
 */
package com.minovel.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.fragment.Fragment_Fri;
import com.minovel.fragment.Fragment_Mon;
import com.minovel.fragment.Fragment_Sat;
import com.minovel.fragment.Fragment_Sun;
import com.minovel.fragment.Fragment_Thu;
import com.minovel.fragment.Fragment_Tue;
import com.minovel.fragment.Fragment_Wed;
import com.minovel.interfaces.CommValue;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.util.HubCusDataUtil;
import com.minovel.util.ToastUtil;
import com.minovel.widget.FragmentTabHost;

import java.util.ArrayList;

public class HubCustomActivity extends FragmentActivity implements DataSendDelegate, CommValue, View.OnClickListener {
    /**
     * Static, so every instance shares them and the most recent startActivity call decides which
     * device any open instance works on.
     */
    protected static String mSlaveid;
    protected static String mDeviceMac;
    private SmartDevice mDevice;
    private HubCusDataUtil mHubCusDataUtil;
    private HubCusDataBroadCastReceiver hubcusDataBroadCastReceiver;
    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not pin this screen in memory.
     */
    private static Context mContext;
    private String mProgramData;

    /**
     * WHAT_CUS_CHANGE_SUCCESS and WHAT_CUS_CHANGE_FAILED come from the send callbacks built in
     * initData. Toasts use the static application context kept by startActivity, not this activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CUS_CHANGE_SUCCESS:
                    ToastUtil.showToast(mContext, R.string.success);
                    break;
                case WHAT_CUS_CHANGE_FAILED:
                    ToastUtil.showToast(mContext, R.string.failed);
                    break;
            }
        }

    };


    private Menu menu;

    /**
     * The intent carries no extras; the device identity travels only through the statics written
     * here, so launching this class by any other route leaves them as the last call set them.
     */
    public static void startActivity(Context context, String devicemac, String slaveid) {
        Intent intent = new Intent();
        mDeviceMac = devicemac;
        mSlaveid = slaveid;
        mContext = context.getApplicationContext();
        intent.setClass(context, HubCustomActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getActionBar();
        setTitle(R.string.back);
        ((TextView) findViewById(R.id.textview_title)).setText(getString(R.string.custom_set));

        findViewById(R.id.btn_modify_ok).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_modify_ok).setOnClickListener(this);

        findViewById(R.id.iv_back_qr).setOnClickListener(this);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup has to precede every addTab call, so it runs before the initTabItem calls below.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                switch (tabId) {
                    case "home":
                        break;
                    case "video":
                        break;
                }
            }
        });

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        hubcusDataBroadCastReceiver = new HubCusDataBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smartdevice.data.change");
        registerReceiver(hubcusDataBroadCastReceiver, intentFilter);

        // The tag becomes the tab id, and the call order fixes the tab order from Monday to
        // Sunday; the indicator shows only the icon.
        initTabItem("Mon", null, R.drawable.hub_tab_mon, Fragment_Mon.class);
        initTabItem("Tue", null, R.drawable.hub_tab_tue, Fragment_Tue.class);
        initTabItem("Wed", null, R.drawable.hub_tab_wed, Fragment_Wed.class);
        initTabItem("Thu", null, R.drawable.hub_tab_thu, Fragment_Thu.class);
        initTabItem("Fri", null, R.drawable.hub_tab_fri, Fragment_Fri.class);
        initTabItem("Sat", null, R.drawable.hub_tab_sat, Fragment_Sat.class);
        initTabItem("Sun", null, R.drawable.hub_tab_sun, Fragment_Sun.class);

        //初始化UI
        initView();
        //初始化数据
        initData();

    }

    @SuppressLint("InflateParams")
    private void initTabItem(String tag, String text, int iconId, Class<?> fragmentCls) {
        //获取自定义的tabitem view
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_panel, null);
        //显示tabitem图标
        ((ImageView) view.findViewById(R.id.tab_icon)).setImageResource(iconId);
        //根据tag创建Tab并设置view
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(view);
        //添加tab
        mTabHost.addTab(tabSpec, fragmentCls, null);
    }

    /**
     * Forwards device data changes to the day fragments by re-broadcasting them as an intent with
     * no extras.
     */
    class HubCusDataBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("smartdevice.data.change")) {
                String mac = intent.getStringExtra("mac");
                String slave = intent.getStringExtra("slaveCode");
                String datatype = intent.getStringExtra("datatype");
                // The slave code in the broadcast carries no hyphens, so they are stripped from
                // the stored id before comparing; for example "00-1A" matches "001A".
                if (mac.equals(mDeviceMac) && slave.equals(mSlaveid.replace("-", ""))) {
                    // Only data type "03" triggers a fragment refresh; other types for this device
                    // are dropped.
                    if (datatype.equals("03")) {
                        Intent i = new Intent("COM.FRAGMENT_DATA_CHANGE");
                        sendBroadcast(i);

                    }
                }
            }


        }
    }

    private FragmentTabHost mTabHost;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.btn_modify_ok:
                // initData builds mHubCusDataUtil; it stays null when the device had no program
                // data, and nothing is pushed. The item then still falls through to super.
                if (mHubCusDataUtil != null) {
                    mHubCusDataUtil.PushHubCusData();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * These two methods do nothing; the pushes in this class report back through the anonymous
     * delegate built in initData.
     */
    @Override
    public void notifyTcpPacketSendSucceed(Object commandId) {

    }

    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {

    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(hubcusDataBroadCastReceiver);
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    protected void initView() {
    }

    protected void initData() {
        // Depends on startActivity having set mDeviceMac and mSlaveid before this activity was
        // created.
        mDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
        mProgramData = mDevice.getProgramData();
        // When the device has no program data, mHubCusDataUtil stays null and both confirm paths
        // push nothing.
        if (mProgramData == null) {
            return;
        }
        // Drops a four-character prefix, so the data is expected to hold at least four characters
        // followed by an even number of hex digits.
        mProgramData = mProgramData.substring(4, mProgramData.length());
        Log.e("programData", ":" + mProgramData + "  mProgramDatalen" + mProgramData.length());
        // When the data holds only the prefix, the user is told to wait for the slave's schedule
        // and no util is built.
        if (mProgramData.length() == 0) {
            ToastUtil.showToast(mContext, R.string.waitslavecusdata);
            return;
        }
        ArrayList<String> totalDatalist = new ArrayList<>();
        // Consumes two hex characters per pass; for example "A5FF" yields "A5" then "FF", and the
        // loop ends when the string is empty.
        while (mProgramData.length() > 0) {
            String rawData = mProgramData.substring(0, 2);
            int byteValue = Integer.parseInt(rawData, 16);
            // Leading zeros are not padded, so "A5" gives 165 and "10100101", while "03" gives 3
            // and just "11".
            String binaryString =  Integer.toBinaryString(byteValue);
            mProgramData = mProgramData.substring(2, mProgramData.length());
            totalDatalist.add(binaryString);
            Log.e("rawData:", rawData);
            Log.e("parseInt:", ":" + byteValue);
            Log.e("binaryString:", ":" + binaryString);
        }
        Log.e("totalDatalist:", ":" + totalDatalist.size());
        // Both callbacks post to the handler, which was created with the activity, so the toasts
        // are shown on that handler's thread.
        mHubCusDataUtil = new HubCusDataUtil(totalDatalist, mDevice, new DataSendDelegate() {
            @Override
            public void notifyTcpPacketSendSucceed(Object obj) {
                String data = (String) obj;
                // On success the reply, minus its first six characters, becomes the device's
                // stored program data, so a later initData reads the pushed schedule.
                mDevice.setProgramData(data.substring(6));
                handler.sendEmptyMessage(WHAT_CUS_CHANGE_SUCCESS);
            }

            @Override
            public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
                handler.sendEmptyMessage(WHAT_CUS_CHANGE_FAILED);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_qr:
                finish();
                break;
            case R.id.btn_modify_ok:
                // Same guard as the menu path: with no program data there is nothing to push.
                if (mHubCusDataUtil != null) {
                    mHubCusDataUtil.PushHubCusData();
                }
                break;
        }
    }
}
