package com.evernote.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Time arithmetic and date labels: unit conversions, "has this much time passed", day
 * boundaries, and relative or day labels for lists.
 */
public final class TimeUtils {

    /** Placeholder for date-format flags that nothing sets. */
    public static final int UNSET_FLAG = 0;

    private TimeUtils() {
    }

    /** Turns a timestamp into the text a list shows for it. */
    public interface TimeFormatter {
        String format(Context context, long time);
    }

    /** Base for list date strategies; format2 is what lists call. */
    public abstract static class BaseTimeFormatter implements TimeFormatter {
        public String format2(Context context, long time) {
            return format(context, time);
        }
    }

    // ----------------------------- units -----------------------------

    public static long daysToMillis(long days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    public static long hoursToMillis(long hours) {
        return TimeUnit.HOURS.toMillis(hours);
    }

    /** Days to milliseconds. */
    public static long toMillis(long days) {
        return daysToMillis(days);
    }

    /** Whole days in a span of milliseconds, rounded down. */
    public static long millisToDays(long millis) {
        return TimeUnit.MILLISECONDS.toDays(millis);
    }

    /** True when at least duration milliseconds have passed since since. */
    public static boolean hasElapsed(long since, long duration) {
        return System.currentTimeMillis() - since >= duration;
    }

    // ----------------------------- days -----------------------------

    public static int getDateField(Calendar calendar, int field) {
        return calendar.get(field);
    }

    public static int getDateField(java.util.Date date, int field) {
        return getDateField(date.getTime(), field);
    }

    public static int getDateField(long time, int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(field);
    }

    /** Midnight at the start of the calendar's day. */
    public static long getStartOfDayMillis(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Noon of today plus daysFromToday. */
    public static long getNoonMillis(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, daysFromToday);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** True when time falls on today's date. */
    public static boolean isSameDay(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long time) {
        return isSameDay(time);
    }

    // ----------------------------- labels -----------------------------

    /** "5 minutes ago", "Yesterday", or a date for older times. */
    public static String formatRelativeDate(Context context, long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    public static String formatTimeAgo(Context context, long time) {
        return formatRelativeDate(context, time);
    }

    /** The time for today, else the date (with the year when it is not this year's). */
    public static String formatDayLabel(Context context, long time) {
        if (isSameDay(time)) {
            return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME);
        }
        Calendar now = Calendar.getInstance();
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        if (getDateField(time, Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        return DateUtils.formatDateTime(context, time, flags);
    }
}
