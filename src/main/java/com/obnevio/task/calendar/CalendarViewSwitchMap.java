/*
 * Holds six tables from CalendarViewType ordinal to case number. Each is sized to cover every
 * constant, so a lookup stays in bounds and an unlisted type reads 0. The tables differ in which
 * types they cover and in what order.
 */
package com.obnevio.task.calendar;

import com.obnevio.task.calendar.common.CalendarViewType;

public final class CalendarViewSwitchMap {
    public static final int[] viewTypeMap1;
    public static final int[] viewTypeMap2;
    public static final int[] viewTypeMap3;
    public static final int[] viewTypeMap4;
    public static final int[] viewTypeMap5;
    public static final int[] viewTypeMap6;

    static {
        viewTypeMap1 = new int[CalendarViewType.values().length];
        // Only WEEK is set here, so every other type reads 0.
        viewTypeMap1[CalendarViewType.WEEK.ordinal()] = 1;
        viewTypeMap2 = new int[CalendarViewType.values().length];
        // viewTypeMap2 and viewTypeMap6 hold the same contents: LIST 1, MONTH 2, WEEK 3, DAY 4.
        viewTypeMap2[CalendarViewType.LIST.ordinal()] = 1;
        viewTypeMap2[CalendarViewType.MONTH.ordinal()] = 2;
        viewTypeMap2[CalendarViewType.WEEK.ordinal()] = 3;
        viewTypeMap2[CalendarViewType.DAY.ordinal()] = 4;
        viewTypeMap3 = new int[CalendarViewType.values().length];
        // viewTypeMap3 and viewTypeMap4 both give WEEK 2, but 1 goes to DAY in one and to MONTH in
        // the other, so a case number means something only together with its table.
        viewTypeMap3[CalendarViewType.DAY.ordinal()] = 1;
        viewTypeMap3[CalendarViewType.WEEK.ordinal()] = 2;
        viewTypeMap4 = new int[CalendarViewType.values().length];
        viewTypeMap4[CalendarViewType.MONTH.ordinal()] = 1;
        viewTypeMap4[CalendarViewType.WEEK.ordinal()] = 2;
        viewTypeMap5 = new int[CalendarViewType.values().length];
        viewTypeMap5[CalendarViewType.WEEK.ordinal()] = 1;
        viewTypeMap5[CalendarViewType.MONTH.ordinal()] = 2;
        viewTypeMap6 = new int[CalendarViewType.values().length];
        viewTypeMap6[CalendarViewType.LIST.ordinal()] = 1;
        viewTypeMap6[CalendarViewType.MONTH.ordinal()] = 2;
        viewTypeMap6[CalendarViewType.WEEK.ordinal()] = 3;
        viewTypeMap6[CalendarViewType.DAY.ordinal()] = 4;
    }
}
