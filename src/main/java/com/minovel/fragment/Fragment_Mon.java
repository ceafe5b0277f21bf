/*
 * Day page with index 0: once the activity exists it builds a HubCusHolder over its layout and
 * forwards every click, with that index, to HubBtnClickUtil. When MonData holds more than 24
 * entries, two extra bottom rows are made visible. The other lifecycle callbacks only log their
 * names under the index.
 */
package com.minovel.fragment;

import android.app.Activity;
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

public class Fragment_Mon extends Fragment implements View.OnClickListener {


    private ArrayList<ImageView> imgbtnList;
    private View view;
    private HubCusHolder hubCusHolder;
    /**
     * Day index 0, used as the log tag and passed to HubCusHolder and HubBtnClickUtil.
     */
    private final int TAG = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG + "", "onAttach");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG + "", "onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hub_cus_mon, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG + "", "onActivityCreated");
        // initview looks views up through getActivity().findViewById, which finds this fragment's
        // views only after onCreateView has returned and the view is attached, so it runs here.
        initview();
    }

    private void initview() {

        hubCusHolder = new HubCusHolder(getActivity(), getActivity()
                .findViewById(R.id.layout_hub_cus_mon_48), this, TAG);

        // More than 24 entries reveals both bottom rows; nothing here hides them again.
        if (HubCusDataUtil.MonData.size() > 24) {
            getActivity().findViewById(R.id.layout_hub_cus_mon_botton1)
                    .setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.layout_hub_cus_mon_botton2)
                    .setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG + "", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG + "", "onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG + "", "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG + "", "onStop");

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.d(TAG + "", "onDestroy");

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG + "", "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG + "", "onDetach");
    }

    @Override
    public void onClick(View v) {
        // Passes the holder that initview last built; the field stays null until onActivityCreated
        // has run.
        HubBtnClickUtil.btnclick(v, TAG, getActivity(), hubCusHolder);

    }

}
