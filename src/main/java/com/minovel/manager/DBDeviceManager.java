/*
 * Stores per-device records in SQLite through DeviceHelper. One table holds each device's identity
 * (mac, type, vcode, name) together with its latest mode, temperature, humidity and switch
 * readings. A second table holds each device's icon as a blob. Every row is found by its mac
 * string, and insert(Listinfo) relies on isexist to choose between a fresh insert and updata.
 * update(DetailInfo) and updata change only rows that already exist, so a device has to be added
 * with insert(Listinfo) before its readings can be stored. Read methods return null when no
 * matching row is found.
 */
package com.minovel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.util.Log;

import com.minovel.helper.DeviceHelper;
import com.minovel.model.DetailInfo;
import com.minovel.model.Deviceinfo;
import com.minovel.model.Listinfo;
import com.minovel.model.MyBitMap;
import com.minovel.util.ImageUtil;

import java.util.ArrayList;

/**
 * Wraps the "device" table (T_NAME) and the "bitmap" table, both keyed by _devicemac. Each method
 * opens its own handle from helper and closes it, with its cursor, before returning.
 */
public class DBDeviceManager {

	private Context context;
	private DeviceHelper helper;
	private String T_NAME;
	/**
	 * Last list built by getDeviceinfo; it is assigned only there.
	 */
	private Deviceinfo listdevices;
	/**
	 * Last record returned by getListinfo, overwritten on each successful lookup.
	 */
	private Listinfo info;

	public DBDeviceManager(Context _context) {
		context = _context;
		helper = new DeviceHelper(_context);
		// Name of the device table used by every method except the icon ones, which name their
		// table inline.
		T_NAME = "device";
		Log.e("DBDeviceManager", "DBDeviceManager");

	}

	public void insert(MyBitMap bitmap) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removing the old row first makes repeated calls replace the icon rather than leave
		// further rows for the same mac.
		db.delete("bitmap",
				"_devicemac=?", new String[] { bitmap.deviceid });
		ContentValues values = new ContentValues();// 键值对

		values.put("_devicemac", bitmap.deviceid);

		// If converting the icon throws, the exception is printed and the row is still inserted
		// with only _devicemac, so getBitmap later finds a row with no _icon value.
		try {
			if (bitmap != null) {
				if (bitmap.deviceid != null) {

					values.put("_icon", ImageUtil.bitmap2byte(bitmap.icon));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		db.insert("bitmap", null, values);
		db.close();

	}

	/**
	 * Rewrites type and vcode of the row with listinfo.mac and leaves _devicename as stored; a mac
	 * with no row changes nothing.
	 */
	public void updata(Listinfo listinfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();// 键值对
		values.put("_devicemac", listinfo.mac);
		values.put("_devicetype", listinfo.type);
		values.put("_devicevcode", listinfo.vcode);

		db.update(T_NAME, values,
				"_devicemac=?", new String[] { listinfo.mac });
		db.close();
	}

	/**
	 * Renames one device and touches no other column; putting _devicemac again just sets it to the
	 * value it already matched.
	 */
	public void updatadvname(String deviceid, String advname) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();// 键值对
		values.put("_devicemac", deviceid);
		values.put("_devicename", advname);

		db.update(T_NAME, values,
				"_devicemac=?", new String[] { deviceid });

		db.close();

	}
	
	/**
	 * Insert-or-update keyed by mac; isexist opens and closes its own handle before this method
	 * opens one. For a known mac only type and vcode change, so listinfo.name is written only the
	 * first time a mac is stored.
	 */
	public void insert(Listinfo listinfo) {
		if (isexist(listinfo.mac)) {
			updata(listinfo);
		} else {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();// 键值对

			values.put("_devicemac", listinfo.mac);
			values.put("_devicetype", listinfo.type);
			values.put("_devicevcode", listinfo.vcode);
			values.put("_devicename", listinfo.name);

			db.insert(T_NAME, null, values);
			db.close();
		}

	}

	/**
	 * Only fields that are non-null in detailinfo go into values. For example, a reading with only
	 * temp set updates _temp and leaves the other four columns as stored.
	 */
	public void update(DetailInfo detailinfo) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();// 键值对
		if (detailinfo.humidity != null) {
			values.put("_humidity", detailinfo.humidity);
			Log.e("update", "humidity");
		}
		if (detailinfo.indoortemp != null) {
			values.put("_indoortemp", detailinfo.indoortemp);
			Log.e("update", "ContentValues");
		}
		if (detailinfo.mode != null) {
			values.put("_mode", detailinfo.mode);
			Log.e("update", "mode");
		}
		if (detailinfo.temp != null) {
			values.put("_temp", detailinfo.temp);
			Log.e("update", "temp");
		}
		if (detailinfo.switchstate != null) {
			values.put("_switch", detailinfo.switchstate);
			Log.e("update", "switchstate");
		}

		Log.e("update", "deviceid:" + detailinfo.deviceid);

		db.update(T_NAME, values,
				"_devicemac=?", new String[] { detailinfo.deviceid });
		db.close();
	}

	/**
	 * Builds a DetailInfo from the first row for deviceid, taking the mac from the argument rather
	 * than the row; returns null when no row matches.
	 */
	public DetailInfo getDetailInfo(String deviceid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from " + T_NAME + " where _devicemac=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(deviceid) });
		if (cursor != null) {
			if (cursor.moveToFirst())// 是不是第一行
			{
				do {

					String mac = deviceid;
					Double indoortemp = cursor.getDouble(cursor
							.getColumnIndex("_indoortemp"));
					Double temp = cursor.getDouble(cursor
							.getColumnIndex("_temp"));
					Double humidity = cursor.getDouble(cursor
							.getColumnIndex("_humidity"));
					Integer mode = cursor.getInt(cursor.getColumnIndex("_mode"));
					Integer switchstate = cursor.getInt(cursor
							.getColumnIndex("_switch"));

					Log.e("getListinfo", "_indoortemp:" + indoortemp
							+ "switchstate:" + switchstate + "mode:" + mode
							+ "temp:" + temp + "humidity:" + humidity);

					if (indoortemp != null && humidity != null && mode != null
							&& switchstate != null && temp != null) {
						// The cursor and database are closed here because returning skips the
						// close calls below.
						DetailInfo detailInfo = new DetailInfo(mac, switchstate,
								indoortemp, temp, humidity, mode);
						cursor.close();
						db.close();
						return detailInfo;
					}

				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		db.close();
		return null;

	}

	/**
	 * Same lookup as getDetailInfo but for the identity columns; the result is also kept in the
	 * info field.
	 */
	public Listinfo getListinfo(String deviceid) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from " + T_NAME + " where _devicemac=?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(deviceid) });
		if (cursor != null) {
			if (cursor.moveToFirst())// 是不是第一行
			{
				do {

					String mac = cursor.getString(cursor
							.getColumnIndex("_devicemac"));
					String type = cursor.getString(cursor
							.getColumnIndex("_devicetype"));
					String vcode = cursor.getString(cursor
							.getColumnIndex("_devicevcode"));
					String name = cursor.getString(cursor
							.getColumnIndex("_devicename"));

					Log.e("getListinfo", "_devicemac:" + mac + "_devicetype:"
							+ type + "_devicevcode:" + vcode + "_devicename:"
							+ name);

					if (mac != null && type != null && type != null
							&& name != null) {
						info = new Listinfo(mac, type, vcode, name);
						cursor.close();
						db.close();
						return info;
					}
				} while (cursor.moveToNext());

			}
			cursor.close();
		}
		db.close();
		return null;

	}

	// 查询数据库
	public ArrayList<String> getDeviceinfo() {
		// Collects every non-null mac in the order the query returns them. An empty table yields
		// null rather than an empty list, so callers must check for null.
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select _devicemac from " + T_NAME;

		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<String> mlist = new ArrayList<String>();
		if (cursor != null) {
			if (cursor.moveToFirst())// 是不是第一行
			{
				do {

					String deviceID = cursor.getString(cursor
							.getColumnIndex("_devicemac"));

					if (deviceID != null) {
						Log.e("_devicemac", deviceID);
						mlist.add(deviceID);
					}
				} while (cursor.moveToNext());

				// The collected list is wrapped in Deviceinfo, and whatever getDeviceslist returns
				// is handed back.
				listdevices = new Deviceinfo(mlist);
				cursor.close();
				db.close();
				return listdevices.getDeviceslist();
			}
			cursor.close();
		}
		db.close();
		return null;
	}

	

	/**
	 * True when at least one row has this mac; no column of the row is read.
	 */
	public boolean isexist(String mac) {
		SQLiteDatabase db = helper.getReadableDatabase();

		String sql = " select * from " + T_NAME + " where _devicemac = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(mac) });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			db.close();
			return true;
		}
		cursor.close();
		db.close();

		return false;
	}
	/**
	 * Returns the number of device rows removed, which is 0 for an unknown mac; the icon row in
	 * the bitmap table is not deleted here.
	 */
	public int deleteDevice(String deviceid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		int line = db.delete(T_NAME, "_devicemac=?", new String[] { deviceid });
		db.close();
		return line;
	}

	/**
	 * Decodes the _icon blob of the first row for devicemac. Returns null when no row matches,
	 * when decoding throws (img stays null), or when the query itself throws.
	 */
	public Bitmap getBitmap(String devicemac) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Bitmap img = null;
		String sql = " select * from bitmap" + " where _devicemac=?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(devicemac) });
			if (cursor != null) {
				if (cursor.moveToFirst())// 是不是第一行
				{
					try {
						img = ImageUtil
								.getBitmap(cursor.getBlob(cursor
										.getColumnIndex("_icon")));

					} catch (Exception e) {
						e.printStackTrace();
					}

					cursor.close();
					db.close();
					return img;
				}
				cursor.close();
				db.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

}
