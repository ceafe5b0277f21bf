/*
 * Fragment showing one day's custom schedule grid. Its fixed TAG of 2 serves both as the log tag
 * and as the day index, which HubCusHolder maps to HubCusDataUtil.WedData. onCreateView inflates
 * the layout and onActivityCreated builds the HubCusHolder. After that, each click goes to
 * HubBtnClickUtil.btnclick with the same TAG and holder.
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

public class Fragment_Wed extends Fragment implements View.OnClickListener
{
	private final int TAG = 2;

	private HubCusHolder hubCusHolder;

	private ArrayList<ImageView> imgbtnList;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG+"", "onCreate");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_hub_cus_wed, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG+"", "onActivityCreated");
		// initview finds its views through getActivity() rather than through the inflated view, so
		// it must run once the activity's content, including this fragment's layout, is attached.
		initview();
	}

	@Override
	public void onClick(View v)
	{
		// hubCusHolder stays null until onActivityCreated has run.
		HubBtnClickUtil.btnclick(v, TAG, getActivity(), hubCusHolder);
	}

	private void initview()
	{
		hubCusHolder = new HubCusHolder(getActivity(), getActivity().findViewById(R.id.layout_hub_cus_wed_48), this, TAG);
		// The two lower rows become visible only when HubCusDataUtil.MonData holds more than 24
		// entries. HubCusHolder fills rows 2 and 3 under a similar size test on its own day list.
		if (HubCusDataUtil.MonData.size() > 24) {
			getActivity().findViewById(R.id.layout_hub_cus_wed_botton1).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.layout_hub_cus_wed_botton2).setVisibility(View.VISIBLE);
		}
	}



}
