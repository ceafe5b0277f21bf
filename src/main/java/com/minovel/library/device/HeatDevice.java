/*
 * A heating thermostat that uses the shared state and commands unchanged.
 */
package com.minovel.library.device;

import android.content.Context;

/** A heating thermostat, type "00000101". */
public class HeatDevice extends AbstractSmartDevice {

    public HeatDevice(Context context) {
        super(context);
    }
}
