/*
 * Provides month lengths in two ways. A fixed table gives February 29 days for when no year is
 * known, and a year-aware lookup replaces February with 28 or 29 by the Gregorian leap-year rule.
 */
package com.obnevio.task.task.nlp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class MonthDays {
    public static final int NONE = 0;
    private static final Map<Integer, Integer> DAYS_IN_MONTH;
    static {
        final Map<Integer, Integer> daysInMonth = new HashMap<>(12);
        daysInMonth.put(1, 31);
        daysInMonth.put(2, 29);
        daysInMonth.put(3, 31);
        daysInMonth.put(4, 30);
        daysInMonth.put(5, 31);
        daysInMonth.put(6, 30);
        daysInMonth.put(7, 31);
        daysInMonth.put(8, 31);
        daysInMonth.put(9, 30);
        daysInMonth.put(10, 31);
        daysInMonth.put(11, 30);
        daysInMonth.put(12, 31);
        DAYS_IN_MONTH = Collections.unmodifiableMap(daysInMonth);
    }

    /**
     * Only months 1–12 have entries. For any other value the map returns null and unboxing it
     * throws NullPointerException, so callers check the month first.
     */
    static int getDaysInMonth(int month) {
        return DAYS_IN_MONTH.get(month);
    }

    static int getDaysInMonthForYear(int year, int month) {
        int days = getDaysInMonth(month);
        if (month == 2) {
            days = isLeapYear(year) ? 29 : 28;
        }
        return days;
    }

    static boolean isLeapYear(int year) {
        // For example, 2024 and 2000 are leap years, while 1900 and 2023 are not.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }
}
