package com.evernote.android.collect;

/**
 * Maps a CollectType ordinal to a small case number; modes not listed stay 0.
 */
public final class CollectModeSwitchMap {

    public static final int[] switchMap = new int[CollectType.values().length];

    static {
        switchMap[CollectType.FULL_PIPELINE.ordinal()] = 1;
        switchMap[CollectType.IMMEDIATELY.ordinal()] = 2;
        switchMap[CollectType.ONLY_PASSED_URIS.ordinal()] = 3;
    }
}
