/*
 * Maps EventRight ordinals to case numbers: NONE 1, READONLY 2, SHAREABLE 3, EDIT_AND_SHARE 4; any
 * unlisted right reads the default 0.
 */
package com.obnevio.task.calendar;

import com.obnevio.task.calendar.common.EventRight;

public final class EventRightSwitchMap {
    public static final int[] eventRightMap = new int[EventRight.values().length];

    static {
        eventRightMap[EventRight.NONE.ordinal()] = 1;
        eventRightMap[EventRight.READONLY.ordinal()] = 2;
        eventRightMap[EventRight.SHAREABLE.ordinal()] = 3;
        eventRightMap[EventRight.EDIT_AND_SHARE.ordinal()] = 4;
    }
}
