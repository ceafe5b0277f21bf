package com.minovel.library.util;

/**
 * Logs a framed packet field by field (the content as sent, still encrypted).
 */
class PacketPrinterUtil {

    static void printer(String hex) {
        if (hex == null || hex.length() < 16) {
            Log4j.e("packet " + hex);
            return;
        }
        Log4j.e("packet LEN " + hex.substring(0, 4) + " TOKEN " + hex.substring(4, 12)
                + " CRC " + hex.substring(12, 16) + " CONTENT " + hex.substring(16));
    }
}
