package com.minovel.library.util;

import com.minovel.library.config.Config;

import java.nio.charset.StandardCharsets;

/**
 * The server fields of the provisioning packets, in hex.
 */
class EtopDataUtil {

    /** The phone's time zone byte. */
    static String obtianTimezone() {
        return TimezoneUtil.getTimeZone();
    }

    /** The ASCII bytes of the server domain. */
    static String obtianDomain() {
        return HexHelper.bytesToHexString(Config.SERVER_DOMAIN.getBytes(StandardCharsets.US_ASCII));
    }

    /** Port 2026, two bytes. */
    static String obtainPort() {
        return "07EA";
    }
}
