package com.minovel.util;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads and writes a seven-day program string (types 0706, 0707, 2107, 0704): a 4-character
 * header, then for each day, Monday first, its points in order, each point three hex bytes
 * HH MM TT. An hour above 24 marks a point that is switched off and is kept as stored
 * (hour + 24); TT is the raw temperature byte ((°C + 20) * 2). The number of points per day
 * follows from the length (6 for 0706, 7 for 0707 and 2107).
 * <p>
 * The lists are indexed [day][point]. The getters hand out the lists this object encodes, so
 * changes made through them show in getSevenDayCusData(), which rebuilds the whole string,
 * header first; unchanged lists give back exactly the string that was read (in upper-case hex).
 */
public class SevenProgramDataUtil {

    private static final int DAYS = 7;
    private static final int POINT_CHARS = 6;

    private String header;
    private String tail;
    private ArrayList<ArrayList<Integer>> hourlist = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> minutelist = new ArrayList<ArrayList<Integer>>();
    private ArrayList<ArrayList<Integer>> templist = new ArrayList<ArrayList<Integer>>();

    public SevenProgramDataUtil(String programData) {
        this(programData, (programData.length() - 4) / (DAYS * POINT_CHARS));
    }

    SevenProgramDataUtil(String programData, int pointsPerDay) {
        header = programData.substring(0, 4);
        String body = programData.substring(4);
        int points = Math.min(pointsPerDay, body.length() / (DAYS * POINT_CHARS));
        int pos = 0;
        for (int day = 0; day < DAYS; day++) {
            ArrayList<Integer> hours = new ArrayList<Integer>();
            ArrayList<Integer> minutes = new ArrayList<Integer>();
            ArrayList<Integer> temps = new ArrayList<Integer>();
            for (int point = 0; point < points; point++) {
                hours.add(Integer.parseInt(body.substring(pos, pos + 2), 16));
                minutes.add(Integer.parseInt(body.substring(pos + 2, pos + 4), 16));
                temps.add(Integer.parseInt(body.substring(pos + 4, pos + 6), 16));
                pos += POINT_CHARS;
            }
            hourlist.add(hours);
            minutelist.add(minutes);
            templist.add(temps);
        }
        // Characters after the last whole point (none in well-formed data) are written back as read.
        tail = body.substring(pos);
    }

    public ArrayList<ArrayList<Integer>> getHourlist() {
        return hourlist;
    }

    public void setHourlist(ArrayList<ArrayList<Integer>> hourlist) {
        this.hourlist = hourlist;
    }

    public ArrayList<ArrayList<Integer>> getMinutelist() {
        return minutelist;
    }

    public void setMinutelist(ArrayList<ArrayList<Integer>> minutelist) {
        this.minutelist = minutelist;
    }

    public ArrayList<ArrayList<Integer>> getTemplist() {
        return templist;
    }

    public void setTemplist(ArrayList<ArrayList<Integer>> templist) {
        this.templist = templist;
    }

    /**
     * The whole program string, header included, built from the current lists.
     */
    public String getSevenDayCusData() {
        StringBuilder sb = new StringBuilder(header);
        for (int day = 0; day < hourlist.size(); day++) {
            ArrayList<Integer> hours = hourlist.get(day);
            ArrayList<Integer> minutes = minutelist.get(day);
            ArrayList<Integer> temps = templist.get(day);
            for (int point = 0; point < hours.size(); point++) {
                sb.append(toHexByte(hours.get(point)));
                sb.append(toHexByte(minutes.get(point)));
                sb.append(toHexByte(temps.get(point)));
            }
        }
        sb.append(tail);
        return sb.toString();
    }

    private static String toHexByte(int value) {
        return String.format(Locale.US, "%02X", value & 0xFF);
    }
}
