/*
 * Holds three tables from CommonCode ordinal to case number, each covering a different subset in a
 * different order; a code left out of a table reads 0.
 */
package com.obnevio.task.calendar;

import com.obnevio.task.calendar.common.CommonCode;

public final class CommonCodeReverseSwitchMap {
    public static final int[] commonCodeMap;
    public static final int[] commonCodeMapB;
    public static final int[] commonCodeMapC;

    static {
        commonCodeMap = new int[CommonCode.values().length];
        // NONE comes first here but last in the other two tables (5 and 4).
        commonCodeMap[CommonCode.NONE.ordinal()] = 1;
        commonCodeMap[CommonCode.OPTION_PAYWALL.ordinal()] = 2;
        commonCodeMap[CommonCode.OPTION_NOTHING.ordinal()] = 3;
        commonCodeMapB = new int[CommonCode.values().length];
        commonCodeMapB[CommonCode.OPTION_PAYWALL.ordinal()] = 1;
        commonCodeMapB[CommonCode.OPTION_NOTHING.ordinal()] = 2;
        commonCodeMapB[CommonCode.AGENDA_NOT_SYNC.ordinal()] = 3;
        commonCodeMapB[CommonCode.OPTION_CANCEL.ordinal()] = 4;
        commonCodeMapB[CommonCode.NONE.ordinal()] = 5;
        // This table leaves out OPTION_PAYWALL, and commonCodeMap leaves out AGENDA_NOT_SYNC and
        // OPTION_CANCEL, so those codes read 0 there.
        commonCodeMapC = new int[CommonCode.values().length];
        commonCodeMapC[CommonCode.OPTION_CANCEL.ordinal()] = 1;
        commonCodeMapC[CommonCode.OPTION_NOTHING.ordinal()] = 2;
        commonCodeMapC[CommonCode.AGENDA_NOT_SYNC.ordinal()] = 3;
        commonCodeMapC[CommonCode.NONE.ordinal()] = 4;
    }
}
