package com.minovel.library.config;

public class Constants {

    /** The session token from the login reply (8 hex digits); zeros while logged out. */
    public static String APP_TOKEN = "00000000";

    /** The protocol's commands; getCmd() gives the two hex digits. */
    public enum Command {
        LOGIN("01"),
        HEARTBEAT("02"),
        /** Is this device online? The reply gives its TYPE(4) and VCODE(6). */
        CmdDataAddDeviceAp("03"),
        CONNECT("10"),
        STATUS("11"),
        CONTROL("12"),
        PROGRAM_QUERY("13"),
        PROGRAM_SET("14"),
        TIMEZONE("15"),
        SLAVE_ADD("20"),
        SLAVE_ADDED("21"),
        SLAVE_CANCEL("22"),
        SLAVE_DELETE("23"),
        STATUS_PUSH("30");

        private final String cmd;

        Command(String cmd) {
            this.cmd = cmd;
        }

        public String getCmd() {
            return cmd;
        }
    }
}
