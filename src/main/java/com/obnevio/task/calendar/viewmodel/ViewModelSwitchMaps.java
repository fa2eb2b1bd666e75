/*
 * Holds two static ordinal tables. One gives five CommonCode constants the numbers 1 to 5 as
 * listed. The other gives the four CalendarViewType modes LIST, MONTH, WEEK and DAY the numbers 1
 * to 4. Both arrays are sized from values(), so any constant's ordinal is in range, and constants
 * left unassigned read as 0.
 */
package com.obnevio.task.calendar.viewmodel;

import com.obnevio.task.calendar.common.CalendarViewType;
import com.obnevio.task.calendar.common.CommonCode;

// CommonCode 与日历模式的 switch 映射表
public final class ViewModelSwitchMaps {
    public static final int[] $SwitchMap$com$obnevio$task$calendar$common$CommonCode = new int[CommonCode.values().length];
    public static final int[] $SwitchMap$com$obnevio$task$calendar$common$CalendarViewType;

    static {
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.OPTION_PAYWALL.ordinal()] = 1;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.AGENDA_NOT_SYNC.ordinal()] = 2;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.OPTION_NOTHING.ordinal()] = 3;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.OPTION_CANCEL.ordinal()] = 4;
        $SwitchMap$com$obnevio$task$calendar$common$CommonCode[CommonCode.NONE.ordinal()] = 5;
        // The view-type array is final but not initialized at its declaration, so it is allocated
        // once here and must exist before the four assignments below.
        $SwitchMap$com$obnevio$task$calendar$common$CalendarViewType = new int[CalendarViewType.values().length];
        $SwitchMap$com$obnevio$task$calendar$common$CalendarViewType[CalendarViewType.LIST.ordinal()] = 1;
        $SwitchMap$com$obnevio$task$calendar$common$CalendarViewType[CalendarViewType.MONTH.ordinal()] = 2;
        $SwitchMap$com$obnevio$task$calendar$common$CalendarViewType[CalendarViewType.WEEK.ordinal()] = 3;
        $SwitchMap$com$obnevio$task$calendar$common$CalendarViewType[CalendarViewType.DAY.ordinal()] = 4;
    }
}
