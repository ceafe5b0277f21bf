package com.minovel.interfaces;

import java.util.HashMap;

/**
 * Device state loaded for a detail screen. Keys: "INDOOR", "HUMIDITY", "TEMPERATURE" (a float),
 * "MODE" (an int) and "SWITCH" ("1" = on).
 */
public interface DetailTaskCallBack {

    void onloadsusccess(HashMap<String, String> dataFromServer);
}
