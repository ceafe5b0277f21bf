/*
 * A small stand-in for Hi-Flying's SmartLink SDK (com.hiflying.smartlink), written from its callers (not the
 * SDK's code): the module that answered.
 */
package com.hiflying.smartlink;

public class SmartLinkedModule {
    private final String mMac;

    public SmartLinkedModule(String mac) {
        mMac = mac;
    }

    public String getMac() {
        return mMac;
    }
}
