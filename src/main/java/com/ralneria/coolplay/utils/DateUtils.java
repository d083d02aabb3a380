/*
 * Date helpers for formatting, parsing and shifting times. Each call builds its own
 * SimpleDateFormat or Calendar, so no instance is shared between calls or threads.
 */
package com.ralneria.coolplay.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** Today's times as HH:mm, this year's as MM-dd HH:mm, older ones with the year. */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        // The year is checked first, because day-of-year alone would make the same calendar day of
        // another year look like today.
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return dateToString(date, pattern);
    }

    /** The time between two dates, in the largest whole units: 1天2小时, 3分钟, 5秒. */
    public static String getTimeSpanWithMillis(Date start, Date end) {
        // Integer division drops leftover milliseconds, and a start after end clamps to 0, which
        // prints 0秒.
        long seconds = Math.max(0, (end.getTime() - start.getTime()) / 1000);
        long days = seconds / 86400;
        // 93784 seconds gives 1 day (86400), 7384 % 86400 / 3600 = 2 hours and 3 minutes:
        // 1天2小时3分钟.
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("天");
        }
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        if (minutes > 0) {
            text.append(minutes).append("分钟");
        }
        // Seconds appear only when every larger unit is 0, so 3605 seconds prints just 1小时 and 45
        // seconds prints 45秒.
        if (text.length() == 0) {
            text.append(seconds % 60).append("秒");
        }
        return text.toString();
    }

    /** Parses the start of the text that fits the pattern; null when nothing fits. */
    public static Date StringToDate(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            return format.parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date addHour(Date date, int hours) {
        // HOUR_OF_DAY carries into the date: 23:00 plus 2 hours is 01:00 the next day.
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addDays(Date date, int days) {
        // Calendar.add rolls into the next month: January 31 plus 1 day is February 1.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }
}
