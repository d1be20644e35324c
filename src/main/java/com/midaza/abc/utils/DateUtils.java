/*
 * Converts between timestamps, calendar fields and formatted strings in the device's default
 * locale and time zone, and reads the start of today and the minute of the day.
 */
package com.midaza.abc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    public static final String YMD = "yyyy-M-d";
    public static final String MD = "M-d";
    public static final String YMDHM = "yyyy-M-d H:mm";
    public static final String YMDHMSS = "yyyy-M-d H:mm:ss";
    public static final String HMSS = "H:mm:ss";
    public static final String MMSS = "mm:ss";

    public static String long2Str(long timestamp, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp));
    }

    public static int mmss2Int(String time) {
        // Stays 0 when parsing fails, so a string that does not match mm:ss returns 0 after the
        // stack trace is printed.
        int total = 0;
        Date date;
        try {
            date = new SimpleDateFormat(MMSS, Locale.getDefault()).parse(time);
            // Example: "03:25" parses to 3 minutes and 25 seconds, giving 3 * 60 + 25 = 205, then
            // 205000 ms after the line below.
            total = date.getMinutes() * 60 + date.getSeconds();
            total *= 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return total;
    }

    public static long ymd2long(int y, int m, int d) {
        // m is 1-based while GregorianCalendar counts months from 0, so m = 1 selects January; the
        // time fields are local midnight.
        GregorianCalendar cal = new GregorianCalendar(y, m - 1, d);
        return cal.getTimeInMillis();
    }

    public static long getCurrYmd() {
        Calendar cal = Calendar.getInstance();
        // Zeroing every time field leaves the local midnight that starts today.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    //获取当前到0点过去的分钟数
    public static int getCurrMinutes() {
        Calendar cal = Calendar.getInstance();
        // Example: at 13:45 this returns 13 * 60 + 45 = 825.
        return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
    }

}
