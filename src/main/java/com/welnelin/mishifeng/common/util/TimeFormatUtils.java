/*
 * Formats durations and timestamps. splitDuration breaks a count of seconds into zero-padded day,
 * hour, minute and second strings. formatTime formats epoch milliseconds with a pattern the caller
 * gives.
 */
package com.welnelin.mishifeng.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {
    public static String[] splitDuration(long time){

        String[] array = new String[4];
        long day = 60*60*24;
        long hour = 60*60;
        // time is in seconds: 90,061 gives {"01", "01", "01", "01"}, and a day count of 100 or
        // more stays unpadded.
        long d = time/day;
        long h = (time-d*day)/hour;
        long m = (time-day*d-hour*h)/60;
        long s = time%60;
        if(d<10){
            array[0] = "0"+d;
        } else {
            array[0] = String.valueOf(d);
        }
        if(h<10){
            array[1] = "0"+h;
        } else {
            array[1] = String.valueOf(h);
        }
        if(m<10){
            array[2] = "0"+m;
        } else {
            array[2] = String.valueOf(m);
        }
        if(s<10){
            array[3] = "0"+s;
        } else {
            array[3] = String.valueOf(s);
        }
        return array;
    }

    public static String formatTime(long time,String format){
        // Locale.CHINA fixes month and weekday names; the device's default time zone applies.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        Date date = new Date(time);
        return formatter.format(date);
    }
}
