package com.minovel.model;

/**
 * One row of the "device" table: the key (mac for a master, mac + slave id for a hub child), the
 * 8-character device type, the verification code and the name shown in the list.
 */
public class Listinfo {

    public String mac;
    public String type;
    public String vcode;
    public String name;

    public Listinfo(String mac, String type, String vcode, String name) {
        this.mac = mac;
        this.type = type;
        this.vcode = vcode;
        this.name = name;
    }
}
