package com.minovel.util;

import android.app.Activity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.minovel.ecovolt.R;

import java.util.ArrayList;

public class CheckUtil {
	/**
	 * check box list
	 */
	private ArrayList<CheckBox> mCkList = new ArrayList<CheckBox>();
	/**
	 * checked list
	 */
	private ArrayList<Integer> mChecklist = new ArrayList<Integer>();

	/**
	 * Every child of R.id.sevenday_left must be a CheckBox, or the cast throws ClassCastException.
	 * List positions follow child order.
	 */
	public CheckUtil(Activity activity,CompoundButton.OnCheckedChangeListener mListerner) {
		/** initial the check box list,and add the listener to listerner every check box **/
		RelativeLayout ly_ck = (RelativeLayout) activity
				.findViewById(R.id.sevenday_left);
		for (int i = 0; i < ly_ck.getChildCount(); i++) {
			CheckBox ckbox = (CheckBox) ly_ck.getChildAt(i);
			ckbox.setOnCheckedChangeListener(mListerner);
			mCkList.add(ckbox);
		}
	}

	/**
	 * get the checked of the checkbox
	 * @return checked list
	 */
	public ArrayList<Integer> getCkboxIscheck() {
		/** clear the list **/
		mChecklist.clear();
		/** get the checkd data **/
		for (int i = 0; i < mCkList.size(); i++) {
			boolean isCheck = mCkList.get(i).isChecked();
			Log.e("checked"+i, ":" +isCheck);
			if (isCheck) {
				// Indexes are child positions. The same list object is cleared and refilled on
				// every call, so an earlier result changes too.
				mChecklist.add(i);
			}
		}

		return mChecklist;

	}

}
