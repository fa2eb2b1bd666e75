/*
 * Holds lookup tables from enum ordinals to small case numbers, filled once when the class loads.
 * Entries not set stay 0.
 */
package com.evernote.android.collect;

import activation.ActivationResult;
import app.collect2.FeatureStatus;
import app.util.CommonUtils;

public final class CollectStatusSwitchMap {

    /**
     * Its length comes from CommonUtils.getFlagArrayTwo(), so the indices written below must fall
     * inside that array.
     */
    public final static
    int[] statusMap = new int[CommonUtils.getFlagArrayTwo().length];

    public static final int[] collectStatusMap;

    static
    {
        statusMap[ActivationResult.ordinal(1)] = 1;
        statusMap[ActivationResult.ordinal(2)] = 2;
        // Sized from FeatureStatus.values(), so adding a status does not overflow the array.
        collectStatusMap = new int[FeatureStatus.values().length];
        collectStatusMap[FeatureStatus.BLOCKED.ordinal()] = 1;
    }
}
