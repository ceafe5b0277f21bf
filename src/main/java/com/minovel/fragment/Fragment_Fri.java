/*
 * Day page with index 4 of a weekly schedule editor. It builds a HubCusHolder over the day's
 * layout and forwards every click to HubBtnClickUtil with that index. It also listens for a
 * "COM.FRAGMENT_DATA_CHANGE" broadcast and rebuilds the holder whenever one arrives. The receiver
 * is registered in onActivityCreated and unregistered in onDestroyView, so those two steps must
 * stay paired.
 */
package com.minovel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minovel.ecovolt.R;
import com.minovel.holder.HubCusHolder;
import com.minovel.util.HubBtnClickUtil;
import com.minovel.util.HubCusDataUtil;

import java.util.ArrayList;

public class Fragment_Fri extends Fragment implements View.OnClickListener {


    private ArrayList<ImageView> imgbtnList;
    private FriBroadCastReceiver friBroadCastReceiver;
    private HubCusHolder hubCusHolder;
    /**
     * Day index, used as the log tag and passed to HubCusHolder and HubBtnClickUtil.
     */
    private final int TAG = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG + "", "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG + "", "onCreateView");
        return inflater.inflate(R.layout.fragment_hub_cus_fri, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG + "", "onActivityCreated");
        // initview runs here, not in onCreateView, because it finds views through the activity,
        // which sees them only once this fragment's view is attached.
        initview();
        initdata();
    }

    private void initdata() {
        friBroadCastReceiver = new FriBroadCastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COM.FRAGMENT_DATA_CHANGE");

        getActivity().registerReceiver(friBroadCastReceiver, intentFilter);

    }

    @Override
    public void onDestroyView() {

        getActivity().unregisterReceiver(friBroadCastReceiver);

        super.onDestroyView();
    }

    private void initview() {
        hubCusHolder = new HubCusHolder(getActivity(), getActivity()
                .findViewById(R.id.layout_hub_cus_fri_48), this, TAG);

        // More than 24 entries in MonData shows the two bottom rows; this page checks MonData even
        // though its index is 4.
        if (HubCusDataUtil.MonData.size() > 24) {
            getActivity().findViewById(R.id.layout_hub_cus_fri_botton1)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.layout_hub_cus_fri_botton2)
                    .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        HubBtnClickUtil.btnclick(v, TAG, getActivity(), hubCusHolder);
    }

    class FriBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast replaces hubCusHolder with a new one built over the same layout.
            if (intent.getAction().equals("COM.FRAGMENT_DATA_CHANGE")) {
                initview();
            }
        }
    }

}
