package com.minovel.library.device;

/**
 * Who a device is. A master's slaveid is "00-00"; a hub child's is its 4 hex digits, e.g. "0102".
 */
public class DeviceEntity {
    private String mac;
    private String slaveid = "00-00";
    private String validatecode;
    private String softcode = "";
    private String softversion = "";

    public String getMac() {
        return mac;
    }

    void setMac(String mac) {
        this.mac = mac;
    }

    public String getSlaveid() {
        return slaveid;
    }

    void setSlaveid(String slaveid) {
        this.slaveid = slaveid;
    }

    public String getValidatecode() {
        return validatecode;
    }

    void setValidatecode(String validatecode) {
        this.validatecode = validatecode;
    }

    /** Hardware code, 4 hex digits, from the device's STATUS. */
    public String getSoftcode() {
        return softcode;
    }

    void setSoftcode(String softcode) {
        this.softcode = softcode;
    }

    /** Software version, 4 hex digits, from the device's STATUS. */
    public String getSoftversion() {
        return softversion;
    }

    void setSoftversion(String softversion) {
        this.softversion = softversion;
    }
}
