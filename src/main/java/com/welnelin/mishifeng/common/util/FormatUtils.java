/*
 * Formats dates and large counts into short display strings.
 */
package com.welnelin.mishifeng.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatUtils {
    /**
     * 格式化日期显示
     */
    public static String formatDate(long millions) {
        // Uses the default time zone. Dates in the current year show as "MM-dd", others as
        // "yyyy-MM-dd".
        Calendar today = Calendar.getInstance();
        today.setFirstDayOfWeek(Calendar.MONDAY);
        today.setTimeInMillis(millions);

        today.get(Calendar.DAY_OF_YEAR);
        int year = today.get(Calendar.YEAR);

        today.setTimeInMillis(System.currentTimeMillis());
        today.get(Calendar.DAY_OF_YEAR);
        int currentYear = today.get(Calendar.YEAR);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");

        if (year == currentYear) {
            return simpleDateFormat.format(new Date(millions));
        } else {
            return format.format(new Date(millions));
        }
    }

    /**
     * The comparisons are strict and the quotient is not rounded: 150000000 gives "1.5e", 12345678
     * gives "1.2345678kw", 25000 gives "2.5w", and 10000 stays "10000".
     */
    public static String formatCount(int count) {
        if (count > 100000000) {
            return (double) count / 100000000 + "e";
        } else if (count > 10000000) {
            return (double) count / 10000000 + "kw";
        } else if (count > 10000) {
            return (double) count / 10000 + "w";
        }
        return String.valueOf(count);
    }
}
