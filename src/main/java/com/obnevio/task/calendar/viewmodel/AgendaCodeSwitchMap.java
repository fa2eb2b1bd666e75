/*
 * Builds, once at class load, a table indexed by CommonCode ordinal that gives AGENDA_NOT_SYNC,
 * AGENDA_NOT_SHARE, REMOVED_FROM_AGENDA, AGENDA_NOT_EXIST and NONE the numbers 1 to 5 in that
 * order. The array is sized from values(), so every constant's ordinal is in range, and constants
 * not assigned keep the array default 0.
 */
package com.obnevio.task.calendar.viewmodel;

import com.obnevio.task.calendar.common.CommonCode;

// 日程状态码的 switch 映射表
public final class AgendaCodeSwitchMap {
    public static final int[] $SwitchMap$com$obnevio$task$calendar$common$CommonCode = new int[CommonCode.values().length];

    static {
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.AGENDA_NOT_SYNC.ordinal()] = 1;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.AGENDA_NOT_SHARE.ordinal()] = 2;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.REMOVED_FROM_AGENDA.ordinal()] = 3;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.AGENDA_NOT_EXIST.ordinal()] = 4;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.NONE.ordinal()] = 5;
    }
}
