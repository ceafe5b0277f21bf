package com.minovel.model;

import android.graphics.Bitmap;

/**
 * One row of the "bitmap" table: a device's icon, keyed by mac + slave id ("0000" for the master).
 */
public class MyBitMap {

    public String deviceid;
    public Bitmap icon;

    public MyBitMap(String deviceid, Bitmap icon) {
        this.deviceid = deviceid;
        this.icon = icon;
    }
}
