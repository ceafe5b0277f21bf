package com.minovel.util;

import com.minovel.interfaces.CommValue;

/**
 * Maps the temperature dial's angle to a set temperature and back.
 * <p>
 * The dial sweeps from 0 degrees (the lowest temperature, min) clockwise to 270 degrees (the
 * highest, max), linearly in between; angles outside 0..270 count as the nearest end.
 * Temperatures come in 0.5 °C steps. The range is CommValue's 5..35 °C until setDistance
 * changes it.
 */
public class TempUtil {

    private static final float SWEEP_DEGREES = 270f;

    private static TempUtil instance;

    private float maxTemp = CommValue.maxSetTemp;
    private float minTemp = CommValue.minSetTemp;

    public static synchronized TempUtil getInstance() {
        if (instance == null) {
            instance = new TempUtil();
        }
        return instance;
    }

    public void setDistance(float max, float min) {
        this.maxTemp = max;
        this.minTemp = min;
    }

    /**
     * The temperature at this dial angle, rounded to 0.5 °C. With 5..35: 0 gives 5.0, 135 gives
     * 20.0, 270 gives 35.0.
     */
    public float getTemp(float degree) {
        float range = maxTemp - minTemp;
        if (range <= 0) {
            return minTemp;
        }
        float d = Math.max(0f, Math.min(SWEEP_DEGREES, degree));
        float temp = Math.round((minTemp + d / SWEEP_DEGREES * range) * 2f) / 2f;
        return Math.max(minTemp, Math.min(maxTemp, temp));
    }

    /**
     * The dial angle of this temperature, clamped to the range. With 5..35: 5 gives 0, 20 gives
     * 135, 35 gives 270.
     */
    public float getDegreee(float temp) {
        float range = maxTemp - minTemp;
        if (range <= 0) {
            return 0f;
        }
        float t = Math.max(minTemp, Math.min(maxTemp, temp));
        return (t - minTemp) / range * SWEEP_DEGREES;
    }
}
