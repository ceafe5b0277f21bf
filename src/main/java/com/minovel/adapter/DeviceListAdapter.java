/*
 * Feeds an expandable list of smart devices. Each group row is a device from the group list, and
 * its children are the list at the same index in the child list of lists, so both lists must stay
 * aligned in size and order. Rows reuse a Holder kept in the row's tag. Names come from
 * DBDeviceManager records, and icons come from stored bitmaps keyed by MAC plus slave id. Status
 * text, heating and signal icons follow each device's state. A connected MultiSmartDevice row
 * turns its signal icon into an add button that broadcasts "device.addslave" with its group
 * position.
 */
package com.minovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovel.ecovolt.R;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.device.MultiSmartDevice;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.Log4j;
import com.minovel.manager.DBDeviceManager;
import com.minovel.model.Listinfo;
import com.minovel.util.ActivityDataUtil;
import com.minovel.widget.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 设备查询列表
 * 
 * 
 */
public class DeviceListAdapter extends BaseExpandableListAdapter {

	public DeviceListAdapter() {

	}

	/**
	 * Both lists are stored as given, so mchildpDataList.get(i) must hold the children of
	 * mgruopDataList.get(i); the manager is queried for every row's name and icon.
	 */
	public DeviceListAdapter(Context context,
			List<SmartDevice> datalist,
			ArrayList<ArrayList<SmartDevice>> childList, DBDeviceManager manager) {
		mContext = context;
		mgruopDataList = datalist;
		mchildpDataList = childList;
		mDevicmanager = manager;
		mInflater = LayoutInflater.from(context);

	}

	/**
	 * Swaps both lists without notifying the list view, so callers must request a refresh
	 * afterwards.
	 */
	public void SetDeviceList(List<SmartDevice> datalist,
			ArrayList<ArrayList<SmartDevice>> childList) {
		mgruopDataList = datalist;
		mchildpDataList = childList;
	}

	protected Context mContext;
	protected List<SmartDevice> mgruopDataList;
	protected List<ArrayList<SmartDevice>> mchildpDataList;

	private DBDeviceManager mDevicmanager;
	protected LayoutInflater mInflater;

	/**
	 * Caches a row's views in its tag; group rows bind iv_window to the wifi view, child rows to
	 * the rf view.
	 */
	class Holder {
		ImageView iv_window;

		ImageView iv_warm;

		TextView nameTv;
		TextView statusTv;
		RoundAngleImageView iv_icon;

	}

	@Override
	public int getGroupCount() {

		return mgruopDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// The child list must have an entry for every group index, or this lookup goes out of
		// range.
		return mchildpDataList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {

		return mgruopDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return mchildpDataList.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds is false, so ids shift whenever the lists are
	 * reordered.
	 */
	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		SmartDevice entity = mgruopDataList.get(groupPosition);

		// Group records are keyed by MAC alone, while child records use MAC plus slave id.
		Listinfo listinfo = mDevicmanager.getListinfo(entity.getDeviceEntity()
				.getMac());
		HeatDevice heatDevice;
		final boolean IsHeat = entity instanceof HeatDevice;
		if (IsHeat) {

			heatDevice = (HeatDevice) entity;
		} else {

			heatDevice = null;
		}

		// Icon key is the MAC followed by the slave id with dashes removed, e.g. MAC "AB12" and
		// slave id "01-02" give "AB120102".
		Bitmap bitmap = mDevicmanager.getBitmap(entity.getDeviceEntity()
				.getMac()
				+ entity.getDeviceEntity().getSlaveid().replace("-", ""));

		Holder holder;
		if (convertView == null) {

			// Passing parent with false gives the row correct layout params without attaching it;
			// the list attaches it.
			convertView = mInflater.inflate(R.layout.group_item_list, parent,
					false);
			holder = new Holder();
			holder.iv_warm = (ImageView) convertView.findViewById(R.id.iv_warm);
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_temp);
			holder.iv_icon = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.iv_window = (ImageView) convertView
					.findViewById(R.id.iv_wifi);
			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}
		// A hub's row clears a warm icon left by a recycled heat device row.
		if (heatDevice != null && holder.iv_warm != null) {
			boolean isheating = ActivityDataUtil.getDeviceHeating(entity);
			if (isheating && !(entity instanceof MultiSmartDevice)) {
				holder.iv_warm.setImageResource(R.drawable.icon_warm);
			} else if (!isheating && !(entity instanceof MultiSmartDevice)) {
				holder.iv_warm.setImageDrawable(null);
			}
		} else if (holder.iv_warm != null) {
			holder.iv_warm.setImageDrawable(null);
		}

		// Without a stored Listinfo the name view keeps whatever text it already had.
		if (listinfo != null) {

			holder.nameTv.setText(listinfo.name);
		}
		// Levels 0 to 4 pick the matching wifi icon; any other value, e.g. 7 or -1, shows the
		// level-0 icon.
		int strength = entity.getSignalStrenth();
		if (strength == 0) {

			holder.iv_window.setImageResource(R.drawable.icon_wifi_0);
		} else if (strength == 1) {
			holder.iv_window.setImageResource(R.drawable.icon_wifi_1);
		} else if (strength == 2) {
			holder.iv_window.setImageResource(R.drawable.icon_wifi_2);
		} else if (strength == 3) {
			holder.iv_window.setImageResource(R.drawable.icon_wifi_3);
		} else if (strength == 4) {

			holder.iv_window.setImageResource(R.drawable.icon_wifi_4);
		} else {
			holder.iv_window.setImageResource(R.drawable.icon_wifi_0);
		}

		// Falls back to the launcher icon when no bitmap is stored under the key.
		if (bitmap != null) {
			holder.iv_icon.setImageBitmap(bitmap);
		} else {
			holder.iv_icon.setImageResource(R.drawable.ic_launcher);
		}

		DeviceStatus status = entity.getStatus();
		// Every row drops any add listener left by a recycled multi device row; a connected multi
		// device sets its own below.
		holder.iv_window.setOnClickListener(null);

		// START and any state not listed below both show the connecting text.
		if (status == DeviceStatus.START) {
			holder.statusTv.setText(R.string.connection);

		} else if (status == DeviceStatus.CONNECTTED) {
			// A connected heat device shows its inner temperature followed by the R.string.temp
			// text; a connected device that is neither heat nor multi keeps its previous status
			// text.
			if (IsHeat) {

				holder.statusTv.setText(entity.getInnerTpt()
						+ mContext.getString(R.string.temp));
			} else if (entity instanceof MultiSmartDevice) {
				holder.statusTv.setText(R.string.multismart);
				// The multi device reuses the signal view as an add button, replacing the wifi
				// icon chosen above.
				holder.iv_window.setVisibility(View.VISIBLE);
				holder.iv_window.setImageResource(R.drawable.icon_item_add);
				holder.iv_window.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// groupPosition is captured at bind time, so the broadcast carries the
						// row's position as it was when last drawn.
						addChild(groupPosition);
					}
				});
			}

		} else if (status == DeviceStatus.OFFLINE) {

			holder.statusTv.setText(R.string.outline);
		} else if (status == DeviceStatus.FAIL) {
			holder.statusTv.setText(R.string.fail);
		} else {
			holder.statusTv.setText(R.string.connection);
		}

		return convertView;
	}

	/**
	 * Sends a broadcast with action "device.addslave" and the group index under "GROUPOSITION";
	 * receivers index the group list with it.
	 */
	void addChild(int groupPosition) {
		Intent intent = new Intent();
		intent.putExtra("GROUPOSITION", groupPosition);
		intent.setAction("device.addslave");
		mContext.sendBroadcast(intent);
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Holder holder = null;

		SmartDevice entity = mchildpDataList.get(groupPosition).get(
				childPosition);
		// Looked up by MAC plus the raw slave id, dashes kept, unlike the icon key below.
		Listinfo listinfo = mDevicmanager.getListinfo(entity.getDeviceEntity()
				.getMac()
				+ entity.getDeviceEntity().getSlaveid());
		// The first time a child is shown it is registered in the database, with MAC plus slave id
		// as key, the device type as text, the validate code and the slave id.
		if (listinfo == null) {
			listinfo = new Listinfo(entity.getDeviceEntity().getMac()
					+ entity.getDeviceEntity().getSlaveid(),
					String.valueOf(entity.getDeviceType()), entity
							.getDeviceEntity().getValidatecode(), entity
							.getDeviceEntity().getSlaveid()

			);

			mDevicmanager.insert(listinfo);
		}
		if (entity == null)
			return null;

		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.child_item_list, parent,
					false);
			holder = new Holder();
			holder.nameTv = (TextView) convertView.findViewById(R.id.tv_name);
			holder.statusTv = (TextView) convertView.findViewById(R.id.tv_temp);
			holder.iv_warm = (ImageView) convertView.findViewById(R.id.iv_warm);
			holder.iv_window = (ImageView) convertView.findViewById(R.id.iv_rf);
			holder.iv_icon = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_icon);

			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		if (listinfo != null) {

			holder.nameTv.setText(listinfo.name);
		}
		Bitmap bitmap = mDevicmanager.getBitmap(entity.getDeviceEntity()
				.getMac()
				+ entity.getDeviceEntity().getSlaveid().replace("-", ""));

		if (bitmap != null) {
			holder.iv_icon.setImageBitmap(bitmap);
		} else {
			holder.iv_icon.setImageResource(R.drawable.ic_launcher);
		}

		DeviceStatus status = entity.getStatus();
		// Child rows show or hide the warm icon by visibility, whereas group rows swap its image.
		boolean isheating = ActivityDataUtil.getDeviceHeating(entity);
		Log4j.e("child--" + "isheating" + isheating);
		if (isheating) {
			holder.iv_warm.setVisibility(View.VISIBLE);
		} else {
			holder.iv_warm.setVisibility(View.GONE);
		}

		// ActivityDataUtil.getDeviceWindows decides whether the rf view is shown.
		if (ActivityDataUtil.getDeviceWindows(entity)) {
			holder.iv_window.setVisibility(View.VISIBLE);
		} else {
			holder.iv_window.setVisibility(View.GONE);
		}

		if (status == DeviceStatus.START) {
			holder.statusTv.setText(R.string.connection);

		} else if (status == DeviceStatus.CONNECTTED) {

			// Every connected child shows its temperature, whatever its device type.
			holder.statusTv.setText(entity.getInnerTpt()
					+ mContext.getString(R.string.temp));

		} else if (status == DeviceStatus.OFFLINE) {

			holder.statusTv.setText(R.string.outline);
		} else if (status == DeviceStatus.FAIL) {
			holder.statusTv.setText(R.string.fail);
		} else {
			holder.statusTv.setText(R.string.connection);
		}

		return convertView;
	}

	/**
	 * Children are selectable so child click listeners on the list are fired.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
