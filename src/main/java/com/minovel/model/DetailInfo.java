package com.minovel.model;

/**
 * The last known state of a device as kept in the "device" table. A null field is left unchanged
 * by DBDeviceManager.update.
 */
public class DetailInfo {

    public String deviceid;
    public Integer switchstate;
    public Double indoortemp;
    public Double temp;
    public Double humidity;
    public Integer mode;

    public DetailInfo(String deviceid, Integer switchstate, Double indoortemp, Double temp,
            Double humidity, Integer mode) {
        this.deviceid = deviceid;
        this.switchstate = switchstate;
        this.indoortemp = indoortemp;
        this.temp = temp;
        this.humidity = humidity;
        this.mode = mode;
    }
}
