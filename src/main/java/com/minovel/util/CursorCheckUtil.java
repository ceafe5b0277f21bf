package com.minovel.util;

import android.app.Activity;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.minovel.ecovolt.R;

import java.util.ArrayList;

/**
 * cursor checked util
 * @className: CursorCheckUtil.java
 * @packcageName:com.minovel.util
 */
public class CursorCheckUtil {
	/**
	 * checkbox list
	 */
	private ArrayList<CheckBox> mCkList = new ArrayList<CheckBox>();
	/**
	 * checked list
	 */
	private ArrayList<Integer> mChecklist = new ArrayList<Integer>();

	/**
	 * Every child of R.id.ly_ck must be a CheckBox, or the cast throws ClassCastException. List
	 * positions follow child order, and each box gets the same listener.
	 */
	public CursorCheckUtil(Activity activity,CompoundButton.OnCheckedChangeListener mListerner) {
		/** initial the checkbox list,and add the listener to listerner every checkbox **/
		LinearLayout ly_ck = (LinearLayout) activity
				.findViewById(R.id.ly_ck);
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
