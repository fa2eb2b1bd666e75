/*
 * Memoizes a delegate UriKeyMapper's uri-to-key lookups in an LRU cache of cacheSize entries.
 */
package com.evernote.android.collect.util

import android.net.Uri
import androidx.collection.LruCache
import com.evernote.android.media.processor.UriKeyMapper
import java.util.concurrent.atomic.AtomicReference

internal class CacheablePathResolver(
        private val delegate: UriKeyMapper,
        cacheSize: Int = 16) : UriKeyMapper {

    /**
     * Values are wrapped because LruCache cannot hold null, so a null key from the delegate is
     * cached as well.
     */
    private val cache = object : LruCache<Uri, AtomicReference<String?>>(cacheSize) {
        override fun create(key: Uri): AtomicReference<String?>? {
            return AtomicReference(delegate.toKey(key))
        }
    }

    override fun toKey(uri: Uri): String? {
        // create never returns null, so get always yields a reference and the !! holds.
        return cache.get(uri)!!.get()
    }


}
