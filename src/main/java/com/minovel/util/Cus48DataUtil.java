/*
 * Converts a weekly schedule between a hex string and seven per-day arrays of 0/1 slots, and
 * derives per-day run lists from those arrays. setProgramData keeps a 4-char header and decodes
 * one byte per slot through resolveData, while getProgramData rebuilds the bytes through mergeData
 * and puts the header back in front. The change methods edit day arrays in place and then rebuild
 * the run lists. All state is static, and the day arrays stay null until setProgramData runs.
 */
package com.minovel.util;

import android.util.Log;

import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.Log4j;

import java.util.ArrayList;
import java.util.Arrays;

public class Cus48DataUtil {
    private static SmartDevice mDevice;
    /**
     * Header: the first 4 chars kept by setProgramData and put back in front by getProgramData.
     */
    public static String mProgramDataTop = "";
    /**
     * Hex body, two chars per slot. resolveData consumes it down to at most one leftover char, and
     * mergeData rebuilds it from the day arrays.
     */
    public static String mProgramData;

    public static String getProgramData(){
        mergeData();
        return mProgramDataTop+mProgramData;
    }

    /**
     * Packs slot i of all seven days into one byte, with Mon as bit 0 up to Sun as bit 6 and bit 7
     * always 0. Every array must be at least as long as SunData and hold only 0 or 1, or parseInt
     * in base 2 throws.
     */
    public static void mergeData() {
        mProgramData = "";
        Log4j.e("SunDataLen:" + SunData.length);
        for (int i = 0; i < SunData.length; i++) {
            // Example: Mon=1 and Wed=1 with the others 0 gives "00000101", which is 5 and becomes
            // "05". Bit 7 is 0, so the largest value is 127 ("7f") and padding to two chars is
            // enough.
            String partBinaryStr = "0" + SunData[i] + SatData[i] + FriData[i] + ThurData[i] + WedData[i] + TueData[i] + MonData[i];
            Log4j.e("partBinaryStr:"+partBinaryStr);
            int partInt = Integer.parseInt(partBinaryStr, 2);
            Log4j.e("partInt:"+partInt);
            String parthexstr = Integer.toHexString(partInt);
            if(parthexstr.length()<2){
                parthexstr = "0" + parthexstr;
            }
            Log4j.e("parthexstr:"+parthexstr);
            mProgramData += parthexstr;
        }
        Log4j.e("mProgramData:"+mProgramData);
    }

    /**
     * Needs at least 4 chars, or substring throws StringIndexOutOfBoundsException.
     */
    public static void setProgramData(String programData) {
        mProgramDataTop = programData.substring(0, 4);
        mProgramData = programData.substring(4, programData.length());
        resolveData();
    }

    public static ArrayList<String> Datalist = new ArrayList<>();

    /**
     * Decodes mProgramData into the day arrays, one element per hex pair, then rebuilds the run
     * lists. A trailing odd char is left in mProgramData and ignored, and a non-hex pair throws
     * NumberFormatException.
     */
    private static void resolveData() {

        Datalist.clear();
        while (mProgramData.length() > 1) {
            Log.e("mProgramData:", ":" + mProgramData.length());
            String hexPair = mProgramData.substring(0, 2);
            int byteValue = Integer.parseInt(hexPair, 16);
            String binaryString = Integer.toBinaryString(byteValue);
            mProgramData = mProgramData.substring(2, mProgramData.length());
            Datalist.add(binaryString);
            Log.e("binaryString:", ":" + binaryString);
        }
        MonData = new int[Datalist.size()];
        TueData = new int[Datalist.size()];
        WedData = new int[Datalist.size()];
        ThurData = new int[Datalist.size()];
        FriData = new int[Datalist.size()];
        SatData = new int[Datalist.size()];
        SunData = new int[Datalist.size()];
        BinaryDatalist.clear();
        for (int i = 0; i < Datalist.size(); ++i) {
            String data = Datalist.get(i);
            // Left-pads to 8 bits so that char 7 is always bit 0: "101" becomes "00000101".
            while (data.length() < 8) {
                data = "0" + data;
            }
            BinaryDatalist.add(data);
            Log.e("resolveData:", ":" + data);
            for (int j = 0; j < data.length(); j++) {
                // Each j picks one fixed char: j 0..6 reads char 7-j, so Mon gets bit 0 and Sun
                // bit 6, and char 0 (bit 7) goes to no array. Example: "a5" gives "10100101", so
                // Mon 1, Tue 0, Wed 1, Thu 0, Fri 0, Sat 1, Sun 0. Its top 1 is dropped, and
                // mergeData would write the byte back as "25".
                switch (j) {
                    case 0:
                        MonData[i] = Integer.parseInt(data.substring(7, 8));
                        break;
                    case 1:
                        TueData[i] = Integer.parseInt(data.substring(6, 7));
                        break;
                    case 2:
                        WedData[i] = Integer.parseInt(data.substring(5, 6));
                        break;
                    case 3:
                        ThurData[i] = Integer.parseInt(data.substring(4, 5));
                        break;
                    case 4:
                        FriData[i] = Integer.parseInt(data.substring(3, 4));
                        break;
                    case 5:
                        SatData[i] = Integer.parseInt(data.substring(2, 3));
                        break;
                    case 6:
                        SunData[i] = Integer.parseInt(data.substring(1, 2));
                        break;
                    default:
                        break;
                }
            }
        }

        Log.e("mMon", Arrays.toString(MonData));
        Log.e("mTue", Arrays.toString(TueData));
        Log.e("mWed", Arrays.toString(WedData));
        Log.e("mThu", Arrays.toString(ThurData));
        Log.e("mFri", Arrays.toString(FriData));
        Log.e("mSat", Arrays.toString(SatData));
        Log.e("mSun", Arrays.toString(SunData));
        // initListData only appends one entry per day, so the lists are replaced first or older
        // entries would stay in front. Every change method resets them the same way.
        mWeekMode = new ArrayList<>();
        mWeekEndPossion = new ArrayList<>();
        mWeekTime = new ArrayList<>();
        initListData();
    }




    /**
     * One element per 30-minute slot (see gettime), sized by resolveData to the byte count and
     * never grown by the change methods.
     */
    public static int[] MonData ;
    public static int[] TueData ;
    public static int[] WedData ;
    public static int[] ThurData ;
    public static int[] FriData ;
    public static int[] SatData ;
    public static int[] SunData;






    /**
     * Overwrites data.length elements of one day, starting at index. A day outside 0..6 copies
     * nothing but still rebuilds. If index plus data.length passes the array's end, arraycopy
     * throws IndexOutOfBoundsException and the already reset week lists stay empty.
     */
    public static void changeInvertData(int day, int[] data, int index) {

        mWeekMode = new ArrayList<>();
        mWeekEndPossion = new ArrayList<>();
        mWeekTime = new ArrayList<>();
        if (day == 0) {
            System.arraycopy(data, 0, MonData, index, data.length);
        } else if (day == 1) {
            System.arraycopy(data, 0, TueData, index, data.length);
        } else if (day == 2) {
            System.arraycopy(data, 0, WedData, index, data.length);
        } else if (day == 3) {
            System.arraycopy(data, 0, ThurData, index, data.length);
        } else if (day == 4) {
            System.arraycopy(data, 0, FriData, index, data.length);
        } else if (day == 5) {
            System.arraycopy(data, 0, SatData, index, data.length);
        } else if (day == 6) {
            System.arraycopy(data, 0, SunData, index, data.length);
        }
        initListData();
    }


    /**
     * Set the schedule data for a certain day in a week
     *
     * @param day  0 - Mon, 1 - Tue, ... day number
     * @param data schedule array
     */
    public static void changeData(int day, int[] data) {

        // Only the first data.length slots change, and a data longer than the day's array throws.
        mWeekMode = new ArrayList<>();
        mWeekEndPossion = new ArrayList<>();
        mWeekTime = new ArrayList<>();
        if (day == 0) {
            System.arraycopy(data, 0, MonData, 0, data.length);
        } else if (day == 1) {
            System.arraycopy(data, 0, TueData, 0, data.length);
        } else if (day == 2) {
            System.arraycopy(data, 0, WedData, 0, data.length);
        } else if (day == 3) {
            System.arraycopy(data, 0, ThurData, 0, data.length);
        } else if (day == 4) {
            System.arraycopy(data, 0, FriData, 0, data.length);
        } else if (day == 5) {
            System.arraycopy(data, 0, SatData, 0, data.length);
        } else if (day == 6) {
            System.arraycopy(data, 0, SunData, 0, data.length);
        }
        initListData();
    }

    /**
     * Set the schedule data for a certain day in a week
     *
     * @param day  0 - Mon, 1 - Tue, ... day number
     * @param data schedule array
     * @param pos  start index in the day's schedule
     */
    public static void changeData(int day, int[] data, int pos) {
        mWeekMode = new ArrayList<>();
        mWeekEndPossion = new ArrayList<>();
        mWeekTime = new ArrayList<>();
        if (day == 0) {
            System.arraycopy(data, 0, MonData, pos, data.length);
        } else if (day == 1) {
            System.arraycopy(data, 0, TueData, pos, data.length);
        } else if (day == 2) {
            System.arraycopy(data, 0, WedData, pos, data.length);
        } else if (day == 3) {
            System.arraycopy(data, 0, ThurData, pos, data.length);
        } else if (day == 4) {
            System.arraycopy(data, 0, FriData, pos, data.length);
        } else if (day == 5) {
            System.arraycopy(data, 0, SatData, pos, data.length);
        } else if (day == 6) {
            System.arraycopy(data, 0, SunData, pos, data.length);
        }
        initListData();
    }

    /**
     * Copy data from day X to day Y
     *
     * @param from source day
     * @param to   target
     */
    public static void changeData(int from, int to) {
        mWeekMode = new ArrayList<>();
        mWeekEndPossion = new ArrayList<>();
        mWeekTime = new ArrayList<>();
        // Copies all of the source day over the start of the target, so the target must be at
        // least as long as the source. Through getDayData, any day outside 0..6 means Monday.
        // Example: changeData(0, 4) makes Friday equal to Monday.
        System.arraycopy(getDayData(from), 0, getDayData(to), 0, getDayData(from).length);
        initListData();
    }

    /**
     * One inner list per day, in order Mon (index 0) to Sun. Entry k of a day's mode, end and time
     * lists describes the same run.
     */
    public static ArrayList<ArrayList<Integer>> mWeekMode = new ArrayList<>();
    public static ArrayList<ArrayList<Integer>> mWeekEndPossion = new ArrayList<>();
    public static ArrayList<ArrayList<String>> mWeekTime = new ArrayList<>();

    public static ArrayList<ArrayList<String>> getmWeekTime() {
        return mWeekTime;
    }

    public static ArrayList<ArrayList<Integer>> getmWeekEndPossion() {
        return mWeekEndPossion;
    }

    public static ArrayList<ArrayList<Integer>> getmWeekMode() {
        return mWeekMode;
    }

    /**
     * Turns slot index i into a clock time at 30 minutes per slot. Minutes can only be 0 or 30, so
     * padding just the 0 case gives two digits. Examples: i=3 is 90 minutes, "01:30"; i=47 is
     * "23:30"; i=48 would be "24:00".
     */
    public static String gettime(int i) {
        int min = 30 * i;
        String hour = (min / 60) < 10 ? "0" + min / 60 : "" + min / 60;
        String minum = (min % 60) == 0 ? "0" + min % 60 : "" + min % 60;
        return hour + ":" + minum;
    }


    public static ArrayList<Integer> mEndPositionList = new ArrayList<>();
    public static ArrayList<Integer> mPossionModeList = new ArrayList<>();
    public static ArrayList<String> mPossionTimeList = new ArrayList<>();

    /**
     * Splits one day into runs of equal values. When a value differs from the one before, the run
     * that just ended is recorded with its mode, the index where the new run starts as its end,
     * and gettime of that index. Example [1,1,0,0,0]: ends [2,4], modes [1,0], times
     * ["01:00","02:00"]. An empty array records three empty lists.
     */
    public static void getPosstionByDay(int[] datas) {
        mEndPositionList = new ArrayList<>();
        mPossionTimeList = new ArrayList<>();
        mPossionModeList = new ArrayList<>();
        int runMode = -1;
        for (int i = 0; i < datas.length; i++) {
            if (datas[i] == runMode) {
                runMode = datas[i];
            } else if (datas[i] != runMode && i != 0) {
                String time = gettime(i);
                mPossionTimeList.add(time);
                mPossionModeList.add(runMode);
                mEndPositionList.add(i);
                runMode = datas[i];
            } else if (datas[i] != runMode && i == 0) {
                runMode = datas[i];
            }
            // Checked in addition to the branches above, so a change on the last slot records both
            // the run it ends and a one-slot final run, both with the last index.
            if (i == datas.length - 1) {
                String time = gettime(i);
                mPossionTimeList.add(time);
                mPossionModeList.add(runMode);
                mEndPositionList.add(i);
            }
        }
        mWeekEndPossion.add(mEndPositionList);
        mWeekTime.add(mPossionTimeList);
        mWeekMode.add(mPossionModeList);
    }


    /**
     * Every day array must be non-null here, so resolveData has to run first.
     */
    public static void initListData() {

        for (int i = 0; i < 7; i++) {
            if (i == 0) {
                getPosstionByDay(MonData);
            } else if (i == 1) {
                getPosstionByDay(TueData);
            } else if (i == 2) {
                getPosstionByDay(WedData);
            } else if (i == 3) {
                getPosstionByDay(ThurData);
            } else if (i == 4) {
                getPosstionByDay(FriData);
            } else if (i == 5) {
                getPosstionByDay(SatData);
            } else if (i == 6) {
                getPosstionByDay(SunData);
            }
        }

    }

    private static int[] getDayData(int day) {
        switch (day) {
            case 0:
                return MonData;
            case 1:
                return TueData;
            case 2:
                return WedData;
            case 3:
                return ThurData;
            case 4:
                return FriData;
            case 5:
                return SatData;
            case 6:
                return SunData;
            default:
                return MonData;
        }
    }

    public static ArrayList<String> BinaryDatalist = new ArrayList<>();
}
