/*
 * Converts between server date text, Date and Calendar, and builds display text. That text takes
 * three forms: relative ages such as N分钟前, day-aware timestamps, and whole-year ages. Each call
 * makes a fresh SimpleDateFormat, so no formatter state is shared between threads. The parsing
 * helpers fail in different ways: with null, the input text, the current time, or 0.
 */
package com.garrovia.love.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date parsing and display helpers. Server dates are "yyyy-MM-dd HH:mm:ss" strings.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Months and years are fixed 30- and 365-day spans, so long gaps are approximate.
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /** The date in the string, or null when it does not match the pattern. */
    public static Date StringToDate(String date, String pattern) {
        try {
            // Parsing needs only a leading match, so trailing text after the pattern is ignored;
            // null or unmatched text lands in the catch.
            return new SimpleDateFormat(pattern).parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** How long ago the date was: 刚刚, N分钟前, N小时前, N天前, N个月前 or N年前. */
    public static String getTimeFormatText(Date date) {
        if (date == null) {
            return null;
        }
        // A future date gives a negative difference and falls through to 刚刚.
        long diff = System.currentTimeMillis() - date.getTime();
        // Units are checked from largest to smallest, and the division truncates. So 90 minutes
        // reads 1小时前, while exactly one hour fails the strict test and reads 60分钟前.
        if (diff > YEAR) {
            return diff / YEAR + "年前";
        }
        if (diff > MONTH) {
            return diff / MONTH + "个月前";
        }
        if (diff > DAY) {
            return diff / DAY + "天前";
        }
        if (diff > HOUR) {
            return diff / HOUR + "小时前";
        }
        if (diff > MINUTE) {
            return diff / MINUTE + "分钟前";
        }
        return "刚刚";
    }

    /** "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" this year, else with the year. */
    public static String getTimestampString(Date date) {
        if (date == null) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        Calendar day = getYMD(date);
        String pattern;
        // The year is compared first, so the day-of-year tests below only run for dates in the
        // current year.
        if (day.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy年M月d日 HH:mm";
        } else if (day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "M月d日 HH:mm";
        }
        return date2String(date, pattern);
    }

    /** A server date for display in lists; the text itself when it is not a server date. */
    public static String formatDate(String serverDate) {
        Date date = StringToDate(serverDate, "yyyy-MM-dd HH:mm:ss");
        // Unparsable text, null included, is returned unchanged, so the result is never worse than
        // the input.
        return date == null ? serverDate : getTimestampString(date);
    }

    /** Full years from the birthday to today. */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = getYMD(birthday);
        // Drops one year while this year's birthday is still ahead. Example: born in month 8 on
        // day 15, today month 8 day 14, so the same month with an earlier day subtracts one.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /** A calendar at the "yyyy-MM-dd" date, or at now when the text is not such a date. */
    public static Calendar getYMD(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A successful parse holds midnight of that day; after a failure the calendar keeps
            // the current time of day too.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
        } catch (Exception e) {
            // keep today
        }
        return calendar;
    }

    public static Calendar getYMD(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the full time of day of the given date; nothing is truncated.
        calendar.setTime(date);
        return calendar;
    }

    /** Milliseconds of the date written in the pattern, 0 when it does not parse. */
    public static long transferStringDateToLong(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            // A result of 0 cannot be told apart from the epoch instant itself.
            return 0;
        }
    }
}
