/*
 * Lists the program for the days picked on the previous screen and sends edits to the device.
 * startActivity stores the device and day parameters in static fields, and initData reads them to
 * fetch the SmartDevice and its program string. A receiver registered in initData takes the
 * encoded program broadcast by the detail screen and passes it to the device with this activity as
 * the delegate. On success the delegate callback stores the returned program, and both outcomes
 * report through the handler.
 */
package com.minovel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.minovel.adapter.SevendayLisAdapter;
import com.minovel.ecovolt.R;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.util.ToastUtil;

import java.util.ArrayList;

/**
 * sevenDay
 */

public class SevenDayLisActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DataSendDelegate, OnActionBarClickListener {

    private SevendayLisAdapter mAdapter;
    /**
     * Static, so startActivity sets these before launch and every instance shares them; a later
     * call replaces the values.
     */
    private static ArrayList<Integer> mDate;
    private ListView mLv;
    private static String mDeviceMac;
    private static String mSlaveid;
    private static String mCustype;
    private SmartDevice mSmartDevice;
    private String mProdata;
    private SevenDayCusDataBroadCastReceiver sevenDayCusDataBroadCastReceiver;

    @Override
    public void BackButtonClick() {
        finish();
    }

    /**
     * The values travel in static fields, not intent extras, so the launched intent carries only
     * the target class.
     */
    public static void startActivity(Context context, String mDeviceMac, String mSlaveid, String mCustype, ArrayList<Integer> mDate) {
        Intent mIntent = new Intent();
        SevenDayLisActivity.mDate = mDate;
        SevenDayLisActivity.mDeviceMac = mDeviceMac;
        SevenDayLisActivity.mSlaveid = mSlaveid;
        SevenDayLisActivity.mCustype = mCustype;
        mIntent.setClass(context, SevenDayLisActivity.class);
        context.startActivity(mIntent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sevendaylis);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {


    }

    @Override
    protected void initView() {
        setTitles("");
        setBackBtnVisible();
        setActionBarClickListener(this);
        mLv = (ListView) findViewById(R.id.sevendaycus_list);
        mLv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    @Override
    protected void initData() {
        // The null check registers the receiver at most once per instance; onDestroy unregisters
        // it.
        if (sevenDayCusDataBroadCastReceiver == null) {
            sevenDayCusDataBroadCastReceiver = new SevenDayCusDataBroadCastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("com.smarthome.action_change_railcusdata");
            // From Android 13 the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(sevenDayCusDataBroadCastReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(sevenDayCusDataBroadCastReceiver, mFilter);
            }
        }
        mSmartDevice = DeviceManager.getDevice(mDeviceMac, mSlaveid);
        mProdata = mSmartDevice.getProgramData();

        mAdapter = new SevendayLisAdapter(this, mProdata, mDate, "03");
        mLv.setAdapter(mAdapter);

    }

    @Override
    protected void onResume() {
        // Redraws the list each time the screen returns, for example from the detail screen; it
        // needs mAdapter to have been built by initData.
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    class SevenDayCusDataBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.smarthome.action_change_railcusdata")) {
                String data = intent.getStringExtra("DATA");
                // program is given this activity as its DataSendDelegate, whose callbacks below
                // report the result.
                mSmartDevice.program(data, SevenDayLisActivity.this);

            }
        }
    }


    /**
     * This is created on the main thread, so device callbacks post here to touch the UI:
     * WHAT_REFRESH_SHOW after a success, WHAT_REFRESH_TIMEOUT after a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_REFRESH_TIMEOUT:
                    ToastUtil.showToast(getApplicationContext(), R.string.failed);
                    mAdapter.notifyDataSetChanged();
                    break;
                case WHAT_REFRESH_SHOW:
                    ToastUtil.showToast(getApplicationContext(), R.string.success);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    public void MenuButtonClick() {

    }

    //更新数据
    @Override
    public void notifyTcpPacketSendSucceed(Object obj) {
        Log.e("SevenDayLisActivity", "notifyTcpPacketSendSucceed");
        // The response is cast to String and its first six characters are dropped before the rest
        // is stored as the program; a response shorter than six characters makes substring throw.
        String data = (String) obj;
        mAdapter.setListData(data.substring(6));
        mSmartDevice.setProgramData(data.substring(6));
        // The list is redrawn through the handler, together with a success toast.
        handler.sendEmptyMessage(WHAT_REFRESH_SHOW);

    }

    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
        // A failure shows a toast and refreshes the list through the handler.
        Log.e("SevenDayLisActivity", "notifyTcpPacketFailed");
        handler.sendEmptyMessage(WHAT_REFRESH_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData.
        unregisterReceiver(sevenDayCusDataBroadCastReceiver);
    }


}
