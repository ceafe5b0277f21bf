package com.minovel.library.device;

import android.content.Context;

import com.minovel.library.util.HexHelper;

/** A cooling and heating thermostat with manual and auto operation, type "00000103". */
public class ColdHeatDevice extends AbstractSmartDevice {

    public ColdHeatDevice(Context context) {
        super(context);
    }

    /** "00" manual, "01" auto. */
    public String getManualOrAutoMode() {
        return HexHelper.DecConvertHex(manualAuto);
    }

    public void setManualOrCustomMode(String mode) {
        manualAuto = Integer.parseInt(mode, 16);
    }
}
