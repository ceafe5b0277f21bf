package com.minovel.model;

import java.util.ArrayList;

/**
 * The keys (_devicemac) of every stored device.
 */
public class Deviceinfo {

    private ArrayList<String> deviceslist;

    public Deviceinfo(ArrayList<String> deviceslist) {
        this.deviceslist = deviceslist;
    }

    public ArrayList<String> getDeviceslist() {
        return deviceslist;
    }
}
