package com.minovel.library.config;

public class Config {

    /** The server domain the devices are given when they are provisioned. */
    public static final String SERVER_DOMAIN = "config.vendor.example";

    /** The server host: system property "tcp.server.ip", else SERVER_DOMAIN. */
    public static String TCP_SERVER_IP = System.getProperty("tcp.server.ip", SERVER_DOMAIN);

    /** The server's MAC from the login reply; zeros while logged out. */
    public static String SERVER_MAC = "000000000000";
}
