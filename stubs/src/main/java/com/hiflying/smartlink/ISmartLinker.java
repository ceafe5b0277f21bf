/*
 * A small stand-in for Hi-Flying's SmartLink SDK (com.hiflying.smartlink), written from its callers (not the
 * SDK's code): sends the Wi-Fi credentials to a module waiting to be configured.
 */
package com.hiflying.smartlink;

import android.content.Context;

public interface ISmartLinker {
    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String password, String... ssid) throws Exception;

    void stop();
}
