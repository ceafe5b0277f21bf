/*
 * Builds the device class for a type string by reading it as a decimal number and comparing it
 * with the three thermostat codes and the hub code.
 */
package com.minovel.library.device;

import android.content.Context;

public class SmartDeviceFactory {
    private static final int HUB_TYPE = 201;

    /** The device for an 8-digit type string, e.g. "00000101"; null for an unknown type. */
    public static SmartDevice getSmartDeviceInstance(String deviceType, Context context) {
        int type;
        try {
            // Decimal, so "00000101" gives 101. A null, empty or lettered string such as
            // "0000020A" throws NumberFormatException and yields null.
            type = Integer.parseInt(deviceType);
        } catch (RuntimeException e) {
            return null;
        }
        if (type == AbstractSmartDevice.DeviceType.HeatType.getType()) {
            return new HeatDevice(context);
        } else if (type == AbstractSmartDevice.DeviceType.RadiatorType.getType()) {
            return new CommonHeatDevice(context);
        } else if (type == AbstractSmartDevice.DeviceType.ColdHeatType.getType()) {
            return new ColdHeatDevice(context);
        } else if (type == HUB_TYPE) {
            return new MultiSmartDevice(context);
        }
        return null;
    }
}
