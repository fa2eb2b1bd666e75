/*
 * Holds a static table that maps three CommonCode ordinals to case numbers: OPTION_CANCEL 1,
 * OPTION_NOTHING 2, AGENDA_NOT_SYNC 3. Every other constant reads as 0.
 */
package com.obnevio.task.calendar.month;

import com.obnevio.task.calendar.common.CommonCode;

// CommonCode 的 switch 映射表
public final class CommonCodeOrdinalMap {
    public static final int[] $SwitchMap$com$obnevio$task$calendar$common$CommonCode = new int[CommonCode.values().length];

    static {
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.OPTION_CANCEL.ordinal()] = 1;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.OPTION_NOTHING.ordinal()] = 2;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.AGENDA_NOT_SYNC.ordinal()] = 3;
    }
}
