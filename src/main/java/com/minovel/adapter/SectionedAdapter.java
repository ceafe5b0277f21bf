/*
 * Shows a weekly schedule of time and temperature slots as three titled sections. timesList and
 * templist are read as flat arrays: item p of section s uses entry s*segmentSize+p. The type
 * string fixes the slot count per section, 6 for "0506" and 4 for "0204"; other types leave both
 * counts at zero. A raw temperature of 0 shows the unset text, and any other value shows raw/2-20
 * degrees.
 */
package com.minovel.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.model.Section;

import java.util.ArrayList;

/**
 * 
 * 时间温度设置列表窗的适配器，包含三方面信息： 星期，时间和温度
 * 
 * 
 */
public class SectionedAdapter extends SectionedBaseAdapter {

	public class Title {

		public TextView tv_title;

	}

	public class Item {

		public TextView tv_time;
		public TextView tv_temp;

	}

	private Context context;
	public ArrayList<Integer> templist;
	public ArrayList<String> timesList;
	private String time;
	private float temp;

	/**
	 * segmentCount is the number of sections and segmentSize the number of entries per section;
	 * with 18 entries and type "0506", getSectionCount gives 18/6=3 and getCountForSection gives
	 * 18/3=6.
	 */
	int segmentCount = 0;
	int segmentSize = 0;

	public SectionedAdapter(Context context, ArrayList<Integer> templist,
			ArrayList<String> timesList, String type) {
		this.templist = templist;
		this.timesList = timesList;
		this.context = context;
		if (type.equals("0506")) {
			segmentCount = 3;
			segmentSize = 6;
		} else if (type.equals("0204")) {
			segmentCount = 3;
			segmentSize = 4;
		}

	}

	/**
	 * Replaces both lists without refreshing the view; the lists must have equal length and fill
	 * whole sections.
	 */
	public void setList(ArrayList<Integer> templist,
			ArrayList<String> timesList) {
		this.templist = templist;
		this.timesList = timesList;
	}

	/**
	 * 获取小节单元的数目
	 */
	@Override
	public int getSectionCount() {

		Log.e("(templist.size())/6", "" + (templist.size()) / segmentSize);

		return (templist.size()) / segmentSize;

	}

	/**
	 * 在小节中包含的item数目
	 */
	@Override
	public int getCountForSection(int section) {

		Log.e("(templist.size())%3", "" + (templist.size()) / segmentCount);

		// Every section reports the same item count, so the lists must divide evenly into
		// segmentCount parts.
		return (templist.size()) / segmentCount;

	}

	@Override
	public Section getItem(int section, int position) {

		return null;
	}

	@Override
	public long getItemId(int section, int position) {

		return 0;
	}

	/**
	 * 获取项View视图
	 */
	@Override
	public View getItemView(int section, int position, View convertView,
			ViewGroup parent) {
		Log.e("getItemView", "section" + section);

		switch (section) {
		case 0:
			time = timesList.get(position);
			// The cast comes before the division, so half degrees survive: raw 45 gives 45/2-20 =
			// 2.5, and raw 80 gives 20.0.
			temp = (float) (templist.get(position)) / 2 - 20;
			Log.e("", "time" + time + "temp" + temp);
			break;
		case 1:
			time = timesList.get(segmentSize + position);
			// Section 1 starts one stride in, e.g. with segmentSize 4, position 2 reads entry 6.
			temp = (float) (templist.get((segmentSize + position))) / 2 - 20;
			Log.e("", "time" + time + "temp" + temp);
			break;
		case 2:
			time = timesList.get(segmentSize * 2 + position);
			temp = (float) (templist.get((segmentSize * 2 + position))) / 2 - 20;
			Log.e("", "time" + time + "temp" + temp);
			break;

		default:
			break;

		}
		// index of the entry shown by this item
		int index = section < 3 ? segmentSize * section + position : position;
		Item item;

		if (convertView == null) {
			// Inflated with no parent, so the item layout's root layout params are not applied.
			convertView = ((LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_list_item, null);
			item = new Item();
			item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			item.tv_temp = (TextView) convertView.findViewById(R.id.tv_temp);
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		if (templist != null) {

			item.tv_time.setText("" + time);
			// Raw 0 marks an unset slot and shows the unset text instead of -20.0.
			if (templist.get(index) == 0) {
				item.tv_temp.setText(context.getString(R.string.un_set));
			} else {
				item.tv_temp.setText(temp + context.getString(R.string.temp));
			}

		}

		return convertView;
	}

	/**
	 * 获取小节标题View视图
	 */
	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		Title title;
		if (convertView == null) {
			convertView = ((LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.item_list_head, null);
			title = new Title();
			title.tv_title = (TextView) convertView.findViewById(R.id.tv_head);
			convertView.setTag(title);
		} else {
			title = (Title) convertView.getTag();
		}
		int resTitle;
		// Section 0 uses md_fd, section 1 uses stad, and any other section uses sund.
		switch (section) {
		case 0:
			resTitle = R.string.md_fd;
			break;
		case 1:
			resTitle = R.string.stad;
			break;

		default:
			resTitle = R.string.sund;
			break;
		}

		title.tv_title.setText(resTitle);

		return convertView;
	}

}
