package com.minovel.util;

/**
 * The seven-day program of type 0404: the same layout as SevenProgramDataUtil, with four points
 * per day (header, then 7 days x 4 points x HH MM TT).
 */
public class SevenProgramFourSectionDataUtil extends SevenProgramDataUtil {

    private static final int POINTS_PER_DAY = 4;

    public SevenProgramFourSectionDataUtil(String programData) {
        super(programData, POINTS_PER_DAY);
    }
}
