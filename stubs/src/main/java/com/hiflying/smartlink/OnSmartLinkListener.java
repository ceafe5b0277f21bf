/*
 * A small stand-in for Hi-Flying's SmartLink SDK (com.hiflying.smartlink), written from its callers (not the
 * SDK's code). The callbacks arrive on the linker's worker thread.
 */
package com.hiflying.smartlink;

public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
