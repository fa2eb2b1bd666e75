/*
 * A date value compared field by field. isBefore orders by year, then month, then day, and isAfter
 * swaps the operands. equals and hashCode use the same three fields, and getCalendar turns the day
 * back into a Calendar.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.annotation.NonNull;

import java.util.Calendar;

/**
 * One day of the calendar: year, month (0-based, as in {@link Calendar}) and day of month.
 */
public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @NonNull
    public static CalendarDay from(@NonNull Calendar calendar) {
        // The month comes straight from Calendar.MONTH, so January is 0.
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @NonNull
    public static CalendarDay today() {
        return from(Calendar.getInstance());
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /** Midnight of this day in the default time zone. */
    @NonNull
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond, which set(year, month, day)
        // alone would keep from the current time.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    public boolean isBefore(@NonNull CalendarDay other) {
        // The first differing field decides, so a later year wins even when its month is earlier.
        if (year != other.year) {
            return year < other.year;
        }
        if (month != other.month) {
            return month < other.month;
        }
        return day < other.day;
    }

    public boolean isAfter(@NonNull CalendarDay other) {
        return other.isBefore(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay that = (CalendarDay) o;
        return year == that.year && month == that.month && day == that.day;
    }

    @Override
    public int hashCode() {
        // Packs the fields as year*10000 + month*100 + day; for example year 1, month 2, day 3
        // gives 10203. Equal days always hash alike.
        return (year * 10000) + (month * 100) + day;
    }

    @Override
    public String toString() {
        // Adds 1 so the text shows the month 1-based.
        return "CalendarDay{" + year + "-" + (month + 1) + "-" + day + "}";
    }
}
