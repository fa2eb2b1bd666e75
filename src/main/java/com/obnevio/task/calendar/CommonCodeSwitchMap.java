/*
 * Maps CommonCode ordinals to case numbers 1 to 5 in the order OPTION_PAYWALL, AGENDA_NOT_SYNC,
 * OPTION_CANCEL, OPTION_NOTHING, NONE; any unlisted code reads 0.
 */
package com.obnevio.task.calendar;

import com.obnevio.task.calendar.common.CommonCode;

public final class CommonCodeSwitchMap {
    public static final int[] commonCodeMap = new int[CommonCode.values().length];

    static {
        commonCodeMap[CommonCode.OPTION_PAYWALL.ordinal()] = 1;
        commonCodeMap[CommonCode.AGENDA_NOT_SYNC.ordinal()] = 2;
        commonCodeMap[CommonCode.OPTION_CANCEL.ordinal()] = 3;
        commonCodeMap[CommonCode.OPTION_NOTHING.ordinal()] = 4;
        commonCodeMap[CommonCode.NONE.ordinal()] = 5;
    }
}
