package com.minovel.library.util;

import com.minovel.library.device.AbstractSmartDevice;

/**
 * The result of a sent packet. Called on the network thread, or at once on the caller's when the
 * packet cannot be sent.
 */
public interface DataSendDelegate {

    /** The reply's data: see TcpResponseHandler.handleTcpResponse for what each command gives. */
    void notifyTcpPacketSendSucceed(Object result);

    /** FAIL when the packet ran out of sends or was refused, OFFLINE when the device is offline. */
    void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status);
}
