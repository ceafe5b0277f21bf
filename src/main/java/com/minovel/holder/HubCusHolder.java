/*
 * Binds one day's schedule grid by walking the given layout's direct children. Each direct
 * ImageView is wired to the click listener, and each other child is treated as a row of slot
 * images. For each slot image it reads that slot's "0" or "1" from the day's list, sets the
 * matching sun or moon drawable, wires the listener and appends the image to ImgbtnList, so the
 * list ends in slot order. Rows 2 and 3 (slots 24 to 47) are filled only when the day list has
 * more than 24 entries. mDateData is loaded as a side effect of getImageRes.
 */
package com.minovel.holder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.minovel.util.HubCusDataUtil;

import java.util.ArrayList;

public class HubCusHolder extends BaseHolder {

	private ArrayList<ImageView> ImgbtnList;
	private ArrayList<String> mDateData;
	public RadioGroup group;

	public ToggleButton tg_isOpen;
	public Context mContext;

	public HubCusHolder(Context context, View view,View.OnClickListener listener, int day) {
		super(context);
		this.mContext = context;
		ViewGroup viewgroup = (ViewGroup) view;
		// The index i also counts ImageView children, so rows are recognised by their position.
		// For example, a row at child index 1 gets slots 12 to 23 whatever sits before it.
		int childCount = viewgroup.getChildCount();
		ImgbtnList = new ArrayList<ImageView>();
		for (int i = 0; i < childCount; i++) {
			View child = viewgroup.getChildAt(i);
			
			// Children that are not ImageViews are cast to ViewGroup in the else branch, so each
			// of them must be one.
			if (child instanceof ImageView) {
				child.setOnClickListener(listener);
				Log.e("HubCusHolder", "button" + i);
			} else {
				// each row holds 12 hour slots
				ViewGroup row = (ViewGroup) child;
				int slotCount = row.getChildCount();
				Log.e("HubCusHolder", "else" + i);
				// Row 0 maps every child j straight to slot j. Rows 1 to 3 read exactly 12
				// children at offsets 12, 24 and 36, so row 1's child 3 becomes slot 15.
				// getChildAt returns null past the end, and null fails instanceof, so shorter rows
				// are skipped quietly.
				if (i == 0) {
					for (int j = 0; j < slotCount; j++) {
						View slotView = row.getChildAt(j);
						if (slotView instanceof ImageView) {
							int imgId = getImageRes(day, j);
							ImageView imgview = (ImageView) slotView;
							ImgbtnList.add(imgview);
							imgview.setImageResource(imgId);
							slotView.setOnClickListener(listener);
							Log.e("countj", "button" + j);
						}
					}
				} else if (i == 1) {
					for (int j = 12; j < 24; j++) {
						View slotView = row.getChildAt(j - 12);
						if (slotView instanceof ImageView) {

							int imgId = getImageRes(day, j);
							ImageView imgview = (ImageView) slotView;
							imgview.setImageResource(imgId);
							ImgbtnList.add(imgview);
							slotView.setOnClickListener(listener);
							Log.e("countj", "button" + j);
						}
					}
				} else if (i == 2 && mDateData.size() > 24) {
					for (int j = 24; j < 36; j++) {
						View slotView = row.getChildAt(j - 24);
						if (slotView instanceof ImageView) {

							int imgId = getImageRes(day, j);
							ImageView imgview = (ImageView) slotView;
							imgview.setImageResource(imgId);
							ImgbtnList.add(imgview);
							slotView.setOnClickListener(listener);
							Log.e("countj", "button" + j);
						}
					}
				} else if (i == 3 && mDateData.size() > 24) {
					for (int j = 36; j < 48; j++) {
						View slotView = row.getChildAt(j - 36);
						if (slotView instanceof ImageView) {

							int imgId = getImageRes(day, j);
							ImageView imgview = (ImageView) slotView;
							imgview.setImageResource(imgId);
							ImgbtnList.add(imgview);
							slotView.setOnClickListener(listener);
							Log.e("countj", "button" + j);
						}
					}
				}

			}
		}

	}

	public ArrayList<ImageView> getImgbtnList() {
		// Returns the holder's own list, not a copy, with slot images in the order they were
		// bound.
		return ImgbtnList;
	}

	/**
	 * day picks the day (0 Monday to 6 Sunday), and slot picks the slot. "0" maps to
	 * hub_cus_hour<slot>_sun and "1" to hub_cus_hour<slot>_moon; for example, slot 5 with "1" gives
	 * hub_cus_hour5_moon. Any other value, or a drawable that is not found, returns 0. slot must be
	 * below the day list's size.
	 */
	public int getImageRes(int day, int slot) {
		int imgId = 0;
		// Reloads mDateData on every call; the constructor's size tests read the value left here.
		getDateData(day);
		String value = mDateData.get(slot);
		Log.e("getImageRes", ":" + value);
		// A null entry in the day list makes equals throw NullPointerException.
		if (value.equals("0")) {
			String iconname = "hub_cus_hour" + slot + "_sun";
			imgId = mContext.getResources().getIdentifier(iconname, "drawable",
					mContext.getPackageName());
			Log.e("string", ":0");
		} else if (value.equals("1")) {
			String iconname = "hub_cus_hour" + slot + "_moon";
			imgId = mContext.getResources().getIdentifier(iconname, "drawable",
					mContext.getPackageName());
			Log.e("string", ":1");
		}

		// From here on the method only logs; imgId is already settled above.
		String iconname = "hub_cus_hour" + slot + "_sun";
		Log.e("iconname", ":" + iconname);
		Log.e("getPackageName", ":" + mContext.getPackageName());

		Log.e("getImageRes", "j=" + slot);
		Log.e("imgId", ":" + imgId);
		return imgId;
	}

	/**
	 * A day outside 0 to 6 leaves mDateData unchanged, which is null if it was never set.
	 */
	private void getDateData(int day) {
		switch (day) {
		case 0:
			// Assigns the shared static list itself, so later changes made through HubCusDataUtil
			// are seen on the next getImageRes call.
			mDateData = HubCusDataUtil.MonData;

			break;
		case 1:
			mDateData = HubCusDataUtil.TueData;
			break;
		case 2:
			mDateData = HubCusDataUtil.WedData;
			break;
		case 3:
			mDateData = HubCusDataUtil.ThuData;
			break;
		case 4:
			mDateData = HubCusDataUtil.FriData;
			break;
		case 5:
			mDateData = HubCusDataUtil.SatData;
			break;
		case 6:
			mDateData = HubCusDataUtil.SunData;
			break;

		default:
			break;
		}
	}

}
