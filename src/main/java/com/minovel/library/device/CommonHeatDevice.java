package com.minovel.library.device;

import android.content.Context;

/** A radiator valve with window detection, type "00000102". */
public class CommonHeatDevice extends HeatDevice {

    public CommonHeatDevice(Context context) {
        super(context);
    }

    /** true while the valve sees an open window. */
    public boolean getWindowsStatus() {
        return window;
    }
}
