package com.minovel.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database "estop_device" with the tables DBDeviceManager reads and writes:
 * "device" (one row per device, keyed by mac, or mac + slave id for a hub child) and
 * "bitmap" (one icon per device, keyed the same way).
 */
public class DeviceHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "estop_device";
    private static final int DB_VERSION = 1;

    public DeviceHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS device ("
                + "_devicemac TEXT PRIMARY KEY, "
                + "_devicetype TEXT, "
                + "_devicevcode TEXT, "
                + "_devicename TEXT, "
                + "_humidity REAL, "
                + "_indoortemp REAL, "
                + "_mode INTEGER, "
                + "_temp REAL, "
                + "_switch INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bitmap ("
                + "_devicemac TEXT PRIMARY KEY, "
                + "_icon BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far; there is nothing to migrate.
    }
}
