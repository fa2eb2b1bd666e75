/*
 * Maps each HeadingLevel ordinal to a case number, H1 to H3 giving 1 to 3 and T giving 4; any
 * unlisted level reads 0.
 */
package com.obnevio.supernote.views;

import app.talrolin.HeadingLevel;

public final class HeadingTypeSwitchMap {
    public static final int[] headingLevelOrdinals = new int[HeadingLevel.values().length];

    static {
        headingLevelOrdinals[HeadingLevel.H1.ordinal()] = 1;
        headingLevelOrdinals[HeadingLevel.H2.ordinal()] = 2;
        headingLevelOrdinals[HeadingLevel.H3.ordinal()] = 3;
        headingLevelOrdinals[HeadingLevel.T.ordinal()] = 4;
    }
}
