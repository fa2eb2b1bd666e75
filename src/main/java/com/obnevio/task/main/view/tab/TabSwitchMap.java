/*
 * Holds two lookup arrays, indexed by enum ordinal, that turn each MainTab and TomatoState
 * constant into a fixed branch number starting at 1. Both arrays are filled once, when the class
 * initializes.
 */
package com.obnevio.task.main.view.tab;

import com.obnevio.task.main.MainTab;
import tomatostate.TomatoState;

/**
 * 枚举常量到 switch 分支序号的映射表
 */
public final class TabSwitchMap {
    /**
     * Sized to MainTab.values().length. Slots for constants not set in the static block keep
     * Java's default 0, so those constants map to no numbered branch.
     */
    public static final int[] $SwitchMap$com$obnevio$task$main$MainTab = new int[MainTab.values().length];
    public static final int[] $SwitchMap$lm$TomatoState;

    static {
        $SwitchMap$com$obnevio$task$main$MainTab[MainTab.TAB_CALENDAR.ordinal()] = 1;
        $SwitchMap$com$obnevio$task$main$MainTab[MainTab.TAB_TOMATO.ordinal()] = 2;
        $SwitchMap$com$obnevio$task$main$MainTab[MainTab.TAB_MATRIX.ordinal()] = 3;
        $SwitchMap$com$obnevio$task$main$MainTab[MainTab.TAB_MY.ordinal()] = 4;
        // Assigned inside the static block rather than at declaration. Afterwards TOMATO_START
        // maps to 1 and each following listed constant to the next number, ending with TOMATO_END
        // at 7.
        $SwitchMap$lm$TomatoState = new int[TomatoState.values().length];
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_START.ordinal()] = 1;
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_REST_ING.ordinal()] = 2;
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_PAUSE.ordinal()] = 3;
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_CONTINUE.ordinal()] = 4;
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_REST_FINISHED.ordinal()] = 5;
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_FINISHED.ordinal()] = 6;
        $SwitchMap$lm$TomatoState[TomatoState.TOMATO_END.ordinal()] = 7;
    }
}
