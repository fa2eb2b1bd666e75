/*
 * Formats millisecond timestamps through SimpleDateFormat instances kept in a shared static cache,
 * one per pattern and locale. The two timestamp helpers pass fixed US-locale patterns and the
 * current time to formatDate. formatDate is synchronized because the cached formatters and the
 * HashMap are shared between callers. getSystemDateFormats separately builds the device's time,
 * weekday and date formats.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import logging.Logger2;

public class DateFormats {
    protected static final Logger2 LOG = Logger2.forClass(DateFormats.class);

    /**
     * The key is the pattern joined to the locale's string form, so "yyyy-D" with Locale.US is
     * stored under "yyyy-Den_US".
     */
    protected static Map<String, SimpleDateFormat> formatCache = new HashMap<>();

    /**
     * Produce a date-time string that contains the day number in the year
     */
    public static String getDayTimeStamp() {
        // D is the day of the year and H the 24-hour hour, so 9:05:03 on the 32nd day gives "32
        // 9:05:03".
        return formatDate("D H:mm:ss", Locale.US, System.currentTimeMillis());
    }

    public synchronized static String getYearDayString() {
        return formatDate("yyyy-D", Locale.US, System.currentTimeMillis());
    }

    @Nullable
    public synchronized static String formatDate(@Nullable String template, @Nullable Locale loc, long timeMillis) {
        if (template == null) {
            LOG.warn("getDateImpl - template is null; returning null", null);
            return null;
        } else if (loc == null) {
            LOG.warn("getDateImpl - locale is null; returning null", null);
            return null;
        }

        // A negative time is replaced by the current time rather than rejected.
        if (timeMillis < 0) {
            LOG.debug("getDateImpl - timeMillis is negative; setting to System.currentTimeMillis()", null);
            timeMillis = System.currentTimeMillis();
        }

        SimpleDateFormat f = formatCache.get(template + loc);

        if (f == null) {
            f = new SimpleDateFormat(template, loc);
            formatCache.put(template + loc, f);
        }

        // The long is boxed to a Long, which DateFormat.format(Object) reads as epoch
        // milliseconds.
        return f.format(timeMillis);
    }

    public static ArrayList<DateFormat> getSystemDateFormats(@NonNull Context context) {
        ArrayList<DateFormat> formats = new ArrayList<>();
        formats.add(android.text.format.DateFormat.getTimeFormat(context));
        // Full weekday name in the default locale, with no caching.
        formats.add(new SimpleDateFormat("EEEE"));
        formats.add(android.text.format.DateFormat.getDateFormat(context));
        return formats;
    }
}
