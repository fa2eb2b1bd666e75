/*
 * An array sized by the length of layoutModes(), whose slots at ordinalOf(3), ordinalOf(1) and
 * ordinalOf(2) hold 1, 2 and 3; every other slot stays 0.
 */
package com.obnevio.supernote.views;

import activation.ActivationResult;

public final class LayoutModeSwitchMap {
    public static final int[] modeOrdinalMap = new int[androidx.appcompat.widget.a_2.layoutModes().length];

    static {
        modeOrdinalMap[ActivationResult.ordinalOf(3)] = 1;
        modeOrdinalMap[ActivationResult.ordinalOf(1)] = 2;
        modeOrdinalMap[ActivationResult.ordinalOf(2)] = 3;
    }
}
