package com.minovel.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Each program parser reads its format and writes it back as read. */
@RunWith(RobolectricTestRunner.class)
public class ProgramParsersTest {

    // Programs of the stand-in's thermostats (stubs/thermostats.txt).
    private static final String P0706 = week("0706", "06005208004A0C00500D1E4A110052160048", "071E520A00502400520E0050120052170048");
    private static final String P0707 = week("0707", "06005208004A0B1E500D1E4A281E50120053161E48", "0700520900530C0052260050110052130053170048");
    private static final String P0404 = week("0404", "06005208004A110052160048", "071E520B0050110052170048");
    private static final String P0A30 = "0A307F7F7F7F7F7F7F7F7F7F7F7F606060601F1F1F1F1F1F1F1F1F1F1F1F1F1F1F1F1F1F000000000000000000001F1F7F7F";
    private static final String P0118 = "01187F7F7F7F7F7F60601F1F1F1F1F1F1F1F1F00000000001F7F";

    private static String week(String header, String weekday, String weekend) {
        return header + weekday + weekday + weekday + weekday + weekday + weekend + weekend;
    }

    @Test
    public void sevenDayProgramsReadByDayAndPointAndWriteBack() {
        SevenProgramDataUtil six = new SevenProgramDataUtil(P0706);
        assertEquals(6, six.getHourlist().get(0).size());
        assertEquals(P0706, six.getSevenDayCusData());

        // 0707: Monday's fifth point is off (hour 16 + 24) and stays so; Sunday's last is 23:00 at 16 °C.
        SevenProgramDataUtil seven = new SevenProgramDataUtil(P0707);
        assertEquals(7, seven.getHourlist().get(6).size());
        assertEquals(40, (int) seven.getHourlist().get(0).get(4));
        assertEquals(23, (int) seven.getHourlist().get(6).get(6));
        assertEquals(0x48, (int) seven.getTemplist().get(6).get(6));
        assertEquals(P0707, seven.getSevenDayCusData());

        SevenProgramFourSectionDataUtil four = new SevenProgramFourSectionDataUtil(P0404);
        assertEquals(4, four.getHourlist().get(5).size());
        assertEquals(17, (int) four.getHourlist().get(5).get(2));
        assertEquals(P0404, four.getSevenDayCusData());
    }

    @Test
    public void dayBitProgramsReadByDayAndWriteBack() {
        // 0A30: the first half hour is economic every day; 06:00-07:30 only at the weekend.
        Cus48DataUtil.setProgramData(P0A30);
        assertEquals(48, Cus48DataUtil.MonData.length);
        assertEquals(1, Cus48DataUtil.SunData[0]);
        assertEquals(0, Cus48DataUtil.FriData[12]);
        assertEquals(1, Cus48DataUtil.SatData[12]);
        assertEquals(P0A30, Cus48DataUtil.getProgramData().toUpperCase(Locale.US));

        Cus48DataUtil.setProgramData(P0118);
        assertEquals(24, Cus48DataUtil.TueData.length);
        // A second load replaces the week lists, so entry 0 is this Monday's runs (slots 0-5 moon, 6-7 sun, ...).
        assertEquals(7, Cus48DataUtil.getmWeekEndPossion().size());
        assertEquals(Arrays.asList(6, 8, 17, 22, 23), Cus48DataUtil.getmWeekEndPossion().get(0));
        assertEquals(P0118, Cus48DataUtil.getProgramData().toUpperCase(Locale.US));
    }
}
