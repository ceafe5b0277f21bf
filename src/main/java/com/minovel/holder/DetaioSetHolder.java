/*
 * Looks up a settings screen's views: a mode RadioGroup, its five mode buttons, a manual/auto
 * RadioGroup with its label, and an on/off SwitchButton. Callers then attach listeners and hide or
 * show buttons to suit the device type. Each visibility method only hides or only shows, so
 * repeated calls accumulate and nothing here makes a hidden button visible again.
 */
package com.minovel.holder;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.widget.SwitchButton;

public class DetaioSetHolder extends BaseHolder {

	/**
	 * 模式的RadioGroup
	 */
	public RadioGroup group;

	public SwitchButton tg_isOpen;

	/**
	 * 以下是设备选项列表
	 */
	public RadioButton comBtn;
	public RadioButton greBtn;
	public RadioButton ptBtn;
	public RadioButton outBtn;
	public RadioButton cusBtn;

	/**
	 * 手动或自动RadioGroup
	 */
	public RadioGroup manualOrAutoGroup;

	/**
	 * manualOrAuto模式下应该隐藏或者显示的其它控件
	 */
	private TextView manualTv;

	public DetaioSetHolder(Context context, View view,
			View.OnClickListener listener) {
		super(context);
		group = (RadioGroup) view.findViewById(R.id.rg_set);
		manualOrAutoGroup = (RadioGroup) view
				.findViewById(R.id.manualorauto_rg_set);
		manualTv = ((TextView) view.findViewById(R.id.manualorauto_mode_text));

		comBtn = (RadioButton) view.findViewById(R.id.rb_comfirt);
		greBtn = (RadioButton) view.findViewById(R.id.rb_green);
		ptBtn = (RadioButton) view.findViewById(R.id.rb_party);
		outBtn = (RadioButton) view.findViewById(R.id.rb_out);
		cusBtn = (RadioButton) view.findViewById(R.id.rb_custom);

		tg_isOpen = (SwitchButton) view.findViewById(R.id.tb_device);

		// Five further views get the shared click listener through BaseHolder's setOnClick.
		setOnClick(view, listener, R.id.tv_custom, R.id.tv_fast,
				R.id.tv_modify, R.id.tv_del, R.id.tv_about);
	}

	public void setRgListener(RadioGroup.OnCheckedChangeListener listener) {
		group.setOnCheckedChangeListener(listener);
	}

	public void setManualRgListener(
			RadioGroup.OnCheckedChangeListener listener) {
		manualOrAutoGroup.setOnCheckedChangeListener(listener);
	}

	/**
	 * deviceType 1 hides comfort, green and out, leaving party and custom. 2 hides party and out,
	 * leaving comfort, green and custom. 3 hides only party. Any other value hides nothing.
	 */
	public void setHideRb(int deviceType) {
		switch (deviceType) {
		case 1:
			comBtn.setVisibility(View.GONE);
			greBtn.setVisibility(View.GONE);
			outBtn.setVisibility(View.GONE);
			break;
		case 2:
			ptBtn.setVisibility(View.GONE);
			outBtn.setVisibility(View.GONE);
			break;
		case 3:
			ptBtn.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 冷暖桌设置隐藏的模式
	 */
	public void setColdAndHeatHide() {
		// Of the five mode buttons, only comfort and green are left visible.
		ptBtn.setVisibility(View.GONE);
		outBtn.setVisibility(View.GONE);
		cusBtn.setVisibility(View.GONE);
	}

	/**
	 * 冷暖桌模式专有控件显示
	 */
	public void showManualAuto() {
		manualTv.setVisibility(View.VISIBLE);
		manualOrAutoGroup.setVisibility(View.VISIBLE);
	}

	public void setOpen(boolean isOpen) {
		tg_isOpen.setChecked(isOpen);
	}

	public void setToggleListner(SwitchButton.OnCheckedChangeListener listener) {
		tg_isOpen.setOnCheckedChangeListener(listener);
	}

}
