/*
 * Lets the user tick days and opens the program list for them, passing on the device address,
 * slave id and program type that startActivity stored in static fields.
 */
package com.minovel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;

import com.minovel.ecovolt.R;
import com.minovel.interfaces.OnActionBarClickListener;
import com.minovel.util.CheckUtil;
import com.minovel.util.ToastUtil;

import java.util.ArrayList;

/**
 * sevenday
 */

public class SevendayActivity extends BaseActionBarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnActionBarClickListener {

    protected static String mDeviceMac;
    protected static String mSlaveid;
    protected static String mCustype;
    private CheckUtil mCheckUtil;

    /**
     * Static fields rather than intent extras carry the values, so a later call replaces them for
     * every instance.
     */
    public static void startActivity(Context context, String mDeviceMac, String mSlaveid, String mCustype) {
        Intent mIntent = new Intent();
        SevendayActivity.mDeviceMac = mDeviceMac;
        SevendayActivity.mSlaveid = mSlaveid;
        SevendayActivity.mCustype = mCustype;
        mIntent.setClass(context, SevendayActivity.class);
        context.startActivity(mIntent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sevenday);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sevenday_rightbtn:
                // Holds the indices of the ticked days; with none ticked, a toast is shown and no
                // screen opens.
                ArrayList<Integer> ckboxIscheck = mCheckUtil.getCkboxIscheck();
                Log.e("ckboxIscheck:", ckboxIscheck.size() + "");
                if (ckboxIscheck.size() < 1) {
                    ToastUtil.showToast(this, "please check date");
                    return;
                }
                // These day indices become SevenDayLisActivity's mDate, which it hands to its list
                // adapter.
                SevenDayLisActivity.startActivity(context, mDeviceMac, mSlaveid, mCustype, ckboxIscheck);
                break;

        }

    }

    @Override
    protected void initView() {
        setTitles("");
        setBackBtnVisible();
        setActionBarClickListener(this);
        findViewById(R.id.sevenday_rightbtn).setOnClickListener(this);
        // mCheckUtil holds the day selection that onClick reads through getCkboxIscheck.
        mCheckUtil = new CheckUtil(this, SevendayActivity.this);
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    @Override
    public void BackButtonClick() {
        finish();
    }

    @Override
    public void MenuButtonClick() {

    }
}
