/*
 * Day page with index 5: after the activity is created it builds a HubCusHolder over its layout
 * and forwards every click, with that index, to HubBtnClickUtil. Two bottom rows appear when
 * MonData has more than 24 entries.
 */
package com.minovel.fragment;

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

public class Fragment_Sat extends Fragment implements View.OnClickListener {

	private ArrayList<ImageView> imgbtnList;
	private HubCusHolder hubCusHolder;
	/**
	 * Day index, also used as the log tag.
	 */
	private final int TAG=5;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG+"", "onCreate");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hub_cus_sat, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG+"", "onActivityCreated");
		initview();
	}
	/**
	 * Runs from onActivityCreated because views are found through the activity, which sees them
	 * only once this fragment's view is attached.
	 */
	private void initview() {
		hubCusHolder=new HubCusHolder(getActivity(), getActivity().findViewById(R.id.layout_hub_cus_sat_48), this,TAG);
		
		if (HubCusDataUtil.MonData.size()>24) {
			getActivity().findViewById(R.id.layout_hub_cus_sat_botton1).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.layout_hub_cus_sat_botton2).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View v) {
		HubBtnClickUtil.btnclick(v, TAG,getActivity(),hubCusHolder);
	}

}
