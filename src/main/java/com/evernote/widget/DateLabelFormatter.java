package com.evernote.widget;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Formats a date relative to today for short labels: the time for a date on the same day, month
 * and day within the same year, and the full date otherwise.
 */
public class DateLabelFormatter {

    private final Context mContext;

    public DateLabelFormatter(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String formatDayLabel(Context context, Date today, Date date, Calendar calendar) {
        calendar.setTime(today);
        int todayYear = calendar.get(Calendar.YEAR);
        int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int flags;
        if (year == todayYear && day == todayDay) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else if (year == todayYear) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        }
        return DateUtils.formatDateTime(context != null ? context : mContext, date.getTime(), flags);
    }

    public String formatDayLabel(Date date) {
        return formatDayLabel(mContext, new Date(), date, Calendar.getInstance());
    }
}
