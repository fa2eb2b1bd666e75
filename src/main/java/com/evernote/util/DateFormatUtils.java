package com.evernote.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for logs, and formatting of times with a pattern.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    /** The time formatted with the pattern in the locale. */
    public static String format(String pattern, Locale locale, long time) {
        return new SimpleDateFormat(pattern, locale).format(new Date(time));
    }

    /** Now, to the millisecond, for log lines. */
    public static String formatNow() {
        return format("yyyy-MM-dd HH:mm:ss.SSS", Locale.US, System.currentTimeMillis());
    }

    /** Today's date, for naming a day's log file. */
    public static String formatToday() {
        return format("yyyy-MM-dd", Locale.US, System.currentTimeMillis());
    }

    /** Day and time, without the year, for short log entries. */
    public static String getDayTimeStamp() {
        return format("MM-dd HH:mm:ss", Locale.US, System.currentTimeMillis());
    }
}
