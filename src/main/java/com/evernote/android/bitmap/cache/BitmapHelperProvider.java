package com.evernote.android.bitmap.cache;

import imaging.BytesConverter;

/**
 * Converts a key into a {@link imaging.BytesConverter}
 *
 * @param <K> key
 */
public interface BitmapHelperProvider<K extends CacheKey> {
    /**
     * The returned converter may be null, and callers then treat the image as unreadable.
     */
    BytesConverter getBitmapHelper(K key);
}
