/*
 * Checks TempUtil's two-way mapping between dial angle and temperature, first over its default 5
 * to 35 °C range and then after setDistance(32, 10) narrows it to 10 to 32 °C.
 */
package com.minovel.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The dial: 0 to 270 degrees over the device's range, in half degrees, ends beyond the sweep. */
public class TempUtilTest {

    @Test
    public void anglesAndTemperaturesMeetAtTheBoundsAndBetween() {
        TempUtil dial = new TempUtil();
        assertEquals(5f, dial.getTemp(0), 0);
        assertEquals(20f, dial.getTemp(135), 0);
        assertEquals(35f, dial.getTemp(270), 0);
        // 100° of a 270° sweep over 30 °C gives 5 + 100/9 ≈ 16.1, which lands on 16 in half-degree
        // steps.
        assertEquals(16f, dial.getTemp(100), 0);
        assertEquals(5f, dial.getTemp(-40), 0);
        assertEquals(35f, dial.getTemp(400), 0);
        assertEquals(0f, dial.getDegreee(5), 0);
        assertEquals(135f, dial.getDegreee(20), 0);
        assertEquals(270f, dial.getDegreee(35), 0);

        // A cold/heat thermostat's range, 10 to 32 °C.
        dial.setDistance(32, 10);
        assertEquals(10f, dial.getTemp(0), 0);
        assertEquals(21f, dial.getTemp(135), 0);
        assertEquals(32f, dial.getTemp(270), 0);
        // Temperatures outside 10 to 32 clamp to the sweep's ends.
        assertEquals(0f, dial.getDegreee(5), 0);
        assertEquals(270f, dial.getDegreee(35), 0);
        assertEquals(21f, dial.getTemp(dial.getDegreee(21)), 0);
    }
}
