/*
 * Formats durations as clock strings and parses date-time text into epoch milliseconds.
 */
package com.peltario.comicsisland.tv.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * convert a time (transaction from ms) to XX:XX (eg: 12:01)
     */
    public static String getTime(int msec) {

        String time = "0:00";//默认为   0:00

        // Zero or negative input returns the single-digit "0:00", not "00:00".
        if (msec <= 0) return time;

        // 125000 ms gives 125 s, so min is 2 and s is 5, producing "02:05"; minutes are not
        // capped, so 6000000 ms gives "100:00".
        int s = msec / 1000;
        int min = s / 60;
        s = s % 60;

        time = min >= 10 ? String.valueOf(min) : ("0" + String.valueOf(min));
        time += ":";
        time += (s >= 10 ? String.valueOf(s) : ("0" + String.valueOf(s)));

        return time;
    }

    /**
     * 计算时间函数
     */
    public static String getStandardTime(long mss) {
        String time = "00:00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            // Formatting in GMT makes the output a pure duration. The input is in seconds, and
            // past 24 hours the hours wrap, so 90000 gives "01:00:00".
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+0"));
            Date date = new Date(mss * 1000);
            String temp = sdf.format(date);
            time = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            time = "00:00:00";
        }

        return time;
    }

    public static long getLongTimeByDateStr(String str) {

        // Parsed in the device's default time zone; unparsable text returns 0.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        long time = 0;
        try {
            date = sf.parse(str);
            time = date.getTime();
        } catch (ParseException e) {
        }
        return time;
    }
}
