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

/**
 * The container's direct children are either image buttons or rows of 12 slot images. Each slot
 * shows a sun or moon icon from the chosen day's data.
 */
public class HubCusHolder extends BaseHolder {

	private ArrayList<ImageView> ImgbtnList;
	private ArrayList<String> mDateData;
	public RadioGroup group;

	public ToggleButton tg_isOpen;
	public Context mContext;

	public HubCusHolder(Context context, View view,View.OnClickListener listener, int TAG) {
		super(context);
		this.mContext = context;
		ViewGroup viewgroup = (ViewGroup) view;
		int num = viewgroup.getChildCount();
		int countj;
		// Filled in slot order, rows 0 to 3, so index k is slot k when every row child is an
		// image.
		ImgbtnList = new ArrayList<ImageView>();
		for (int i = 0; i < num; i++) {
			View view1 = (View) viewgroup.getChildAt(i);
			
			if (view1 instanceof ImageView) {
				view1.setOnClickListener(listener);
				Log.e("HubCusHolder", "button" + i);
			} else {
				// each row holds 12 hour slots
				ViewGroup gview = (ViewGroup) view1;
				int num2 = gview.getChildCount();
				Log.e("HubCusHolder", "else" + i);
				// Row i covers slots 12*i to 12*i+11; for example, child 3 of row 2 is slot 27.
				if (i == 0) {
					for (int j = 0; j < num2; j++) {
						View view4 = (View) gview.getChildAt(j);
						if (view4 instanceof ImageView) {
							int imgId = getImageRes(TAG, j);
							ImageView imgview = (ImageView) view4;
							ImgbtnList.add(imgview);
							imgview.setImageResource(imgId);
							countj = j;
							view4.setOnClickListener(listener);
							Log.e("countj", "button" + countj);
						}
					}
				} else if (i == 1) {
					for (int j = 12; j < 24; j++) {
						View view4 = (View) gview.getChildAt(j - 12);
						if (view4 instanceof ImageView) {

							int imgId = getImageRes(TAG, j);
							ImageView imgview = (ImageView) view4;
							imgview.setImageResource(imgId);
							ImgbtnList.add(imgview);
							countj = j;
							view4.setOnClickListener(listener);
							Log.e("countj", "button" + countj);
						}
					}
				} else if (i == 2 && mDateData.size() > 24) {
					for (int j = 24; j < 36; j++) {
						View view4 = (View) gview.getChildAt(j - 24);
						if (view4 instanceof ImageView) {

							int imgId = getImageRes(TAG, j);
							ImageView imgview = (ImageView) view4;
							imgview.setImageResource(imgId);
							ImgbtnList.add(imgview);
							countj = j;
							view4.setOnClickListener(listener);
							Log.e("countj", "button" + countj);
						}
					}
				} else if (i == 3 && mDateData.size() > 24) {
					for (int j = 36; j < 48; j++) {
						View view4 = (View) gview.getChildAt(j - 36);
						if (view4 instanceof ImageView) {

							int imgId = getImageRes(TAG, j);
							ImageView imgview = (ImageView) view4;
							imgview.setImageResource(imgId);
							ImgbtnList.add(imgview);
							countj = j;
							view4.setOnClickListener(listener);
							Log.e("countj", "button" + countj);
						}
					}
				}

			}
		}

	}

	public ArrayList<ImageView> getImgbtnList() {
		return ImgbtnList;
	}

	/**
	 * p picks the day (0 Monday to 6 Sunday), and j picks the slot. "0" maps to hub_cus_hourj_sun
	 * and "1" to hub_cus_hourj_moon; for example, j=5 with "1" gives hub_cus_hour5_moon. Any other
	 * value, or a drawable that is not found, returns 0. j must be below the day list's size.
	 */
	public int getImageRes(int p, int j) {
		int imgId = 0;
		getDateData(p);
		String string = mDateData.get(j);
		Log.e("getImageRes", ":" + string);
		if (string.equals("0")) {
			String iconname = "hub_cus_hour" + j + "_sun";
			imgId = mContext.getResources().getIdentifier(iconname, "drawable",
					mContext.getPackageName());
			Log.e("string", ":0");
		} else if (string.equals("1")) {
			String iconname = "hub_cus_hour" + j + "_moon";
			imgId = mContext.getResources().getIdentifier(iconname, "drawable",
					mContext.getPackageName());
			Log.e("string", ":1");
		}

		String iconname = "hub_cus_hour" + j + "_sun";
		Log.e("iconname", ":" + iconname);
		Log.e("getPackageName", ":" + mContext.getPackageName());

		Log.e("getImageRes", "j=" + j);
		Log.e("imgId", ":" + imgId);
		return imgId;
	}

	/**
	 * A p outside 0 to 6 leaves mDateData unchanged, which is null if it was never set.
	 */
	private void getDateData(int p) {
		switch (p) {
		case 0:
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
