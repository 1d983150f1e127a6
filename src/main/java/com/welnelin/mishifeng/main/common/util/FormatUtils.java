/*
 * Turns amounts in cents, distances in metres and epoch-millisecond times into display strings.
 * The amount methods divide by 100 and format with two decimals under the US locale, so the
 * decimal separator is always a dot. The date methods build a new SimpleDateFormat on each call,
 * using the device's default locale and time zone. The relative and smart time methods read the
 * year, day of year and week of the given time, then reuse the same Calendar to read those fields
 * for now. Comparing the two sets of fields picks a Chinese label, such as today or yesterday, or
 * a date pattern.
 */
package com.welnelin.mishifeng.main.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 格式化工具类
 */
public class FormatUtils {

    /**
     * 金额元
     * @param amount
     * @return
     */
    public static String formatYuan(int amount) {
        // The amount is in cents: 12345 becomes ¥123.45, and -5 becomes ¥-0.05.
        return String.format(Locale.US, "¥%.2f", amount * 0.01);
    }

    /**
     * 金额
     * @param amount
     * @return
     */
    public static String formatAmount(int amount) {
        // Same conversion as formatYuan without the currency sign; 7 gives 0.07.
        return String.format(Locale.US, "%.2f", amount * 0.01);
    }

    /**
     * 日期 时间
     * @param time
     * @return
     */
    public static String formatDateTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(new Date(time));
    }

    /**
     * 日期 时间
     * @param time
     * @return
     */
    public static String formatDateTimeMinutes(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return dateFormat.format(new Date(time));
    }

    /**
     * 距离
     * @param diff
     * @return
     */
    public static String formatDistance(long diff) {
        // The distance is in metres; under 1000 it prints unchanged, so 850 gives 850m.
        if (diff < 1000) {
            return diff + "m";
        } else if (diff < 20000) {
            // One decimal place, truncated rather than rounded: 12345 gives 12, then 345 / 100 =
            // 3, so the result is 12.3km.
            return diff / 1000 + "." + (diff % 1000) / 100 + "km";
        } else if (diff < 100000) {
            // From 20 km the fraction is dropped, so 56789 gives 56km.
            return diff / 1000 + "km";
        } else {
            // Every distance of 100000 m or more shares this one label.
            return ">100km";
        }
    }

    /**
     * 格式化 相对日期时间
     * @param time
     * @return
     */
    public static String formatRelativeTime(long time){
        // Starts as a leading space plus HH:mm. It is returned as-is when the time falls on
        // today's day of year, or when an exception is caught.
        StringBuilder timeString = new StringBuilder();
        String[] weekdays = new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        try {
            Calendar calendar = Calendar.getInstance();
            // With Monday as the first day, WEEK_OF_YEAR groups Monday to Sunday, and the
            // same-week test below uses that grouping.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            calendar.setTimeInMillis(time);

            int t1_year = calendar.get(Calendar.YEAR);
            int t1_day = calendar.get(Calendar.DAY_OF_YEAR);
            int t1_week = calendar.get(Calendar.WEEK_OF_YEAR);

            // first day is sunday
            int t1_weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0 to 6, which
            // indexes the weekdays array starting at Sunday.
            if (t1_weekDay < 0) {
                t1_weekDay = 0;
            }

            timeString.append(" ");
            timeString.append(formatter.format(calendar.getTime()));

            // The Calendar is reused for the current time. This only works because every field of
            // the given time was read out above, before it is overwritten.
            calendar.setTimeInMillis(System.currentTimeMillis());
            int t2_year = calendar.get(Calendar.YEAR);
            int t2_day = calendar.get(Calendar.DAY_OF_YEAR);
            int t2_week = calendar.get(Calendar.WEEK_OF_YEAR);

            // In a different calendar year, the gap is measured from the start of today. Up to one
            // day before that start gives yesterday, up to four days gives the
            // day-before-yesterday label, and anything older gives yyyy/MM/dd.
            if (t1_year != t2_year) {

                //set to 00:00:00
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                long cur = calendar.getTimeInMillis();
                if (cur - time <= (24 * 60 * 60 * 1000L)) {
                    return "昨天";
                } else if (cur - time <= (24 * 60 * 60 * 1000L) * 4) {
                    return "前天";
                } else {
                    // Switches the same formatter from HH:mm to a full date pattern.
                    formatter.applyLocalizedPattern("yyyy/MM/dd");
                    return formatter.format(time);
                }

            } else if (t1_day != t2_day) {

                // dpday is the day-of-year gap. For example, now on day 45 and the time on day 44
                // gives 1, and so the yesterday label. A larger gap within the same Monday-based
                // week gives the weekday name; otherwise the result is the earlier label.
                int dpday = t2_day - t1_day;
                if (dpday != 0) {
                    if (dpday == 1) {
                        return "昨天";
                    }else if (t2_week == t1_week) {
                        return weekdays[t1_weekDay];
                    }else {
                        return "更早";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeString.toString();
    }


    /**
     * 格式化 智能时间  (今天 12：00 , 昨天 12：00，  02-03 12：00)
     * @param time
     * @return
     */
    public static String formatSmartTime(long time){
        // Zero is treated as no time and yields an empty string.
        if (time == 0) return "";

        StringBuilder timeString = new StringBuilder();
        String[] weekdays = new String[]{"星期日","星期一","星期二","星期三","星期四","星期五","星期六"};
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            SimpleDateFormat monthDayFormatter = new SimpleDateFormat("MM-dd");
            calendar.setTimeInMillis(time);

            // The second* fields describe the given time, and the fist* fields below describe now.
            int secondYear = calendar.get(Calendar.YEAR);
            int secondDay = calendar.get(Calendar.DAY_OF_YEAR);
            int secondWeek = calendar.get(Calendar.WEEK_OF_YEAR);

            // first day is sunday
            int t1_weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            timeString.append(" ");
            timeString.append(formatter.format(calendar.getTime()));

            calendar.setTimeInMillis(System.currentTimeMillis());
            int fistYear = calendar.get(Calendar.YEAR);
            int fistDay = calendar.get(Calendar.DAY_OF_YEAR);
            int fistWeek = calendar.get(Calendar.WEEK_OF_YEAR);

            // Any time in another calendar year shows as MM-dd only, without the hour.
            if (secondYear != fistYear) {

                //set to 00:00:00
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);

                return monthDayFormatter.format(time);

            } else if (secondDay == fistDay) {

                // Same year and day of year gives today plus the spaced time, for example 今天
                // 09:30.
                return "今天" + timeString.toString();

            }else {

                // A gap of exactly one day gives yesterday with the time; any other gap, including
                // later days, gives MM-dd.
                int dpday = fistDay - secondDay;
                if (dpday != 0) {
                    if (dpday == 1) {
                        return "昨天" + timeString.toString();
                    }else {
                        return monthDayFormatter.format(time);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only reached after a caught exception, returning whatever time text had already been
        // built.
        return timeString.toString();
    }

    /**
     * 日期时间
     * @return
     */
    public static String formatDayTime(long time) {

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(time);
        int first_day = calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTimeInMillis(System.currentTimeMillis());
        int second_day = calendar.get(Calendar.DAY_OF_YEAR);

        SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
        // Only the two day-of-year values are compared: equal gives today, a gap of one gives
        // yesterday, and otherwise the result is HH:mm alone.
        if (first_day == second_day) {
            return "今天 " + sf.format(new Date(time));
        }
        else if (second_day - first_day == 1) {
            return "昨天 " + sf.format(new Date(time));
        }
        else {
            return sf.format(new Date(time));
        }

    }

    /**
     * 日期（月日）
     * @param time
     * @return
     */
    public static String formatChineseDate(long time) {
        // Month and day with Chinese unit characters, for example 03月05日 for 5 March.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
        return dateFormat.format(new Date(time));
    }

    /**
     * 日期
     * @param time
     * @return
     */
    public static String formatDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(time));
    }
}
