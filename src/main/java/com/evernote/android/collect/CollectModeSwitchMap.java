package com.evernote.android.collect;

/**
 * Maps a CollectMode ordinal to a small case number; modes not listed stay 0.
 */
public final class CollectModeSwitchMap {

    public static final int[] switchMap = new int[CollectMode.values().length];

    static {
        switchMap[CollectMode.FULL_PIPELINE.ordinal()] = 1;
        switchMap[CollectMode.IMMEDIATELY.ordinal()] = 2;
        switchMap[CollectMode.ONLY_PASSED_URIS.ordinal()] = 3;
    }
}
