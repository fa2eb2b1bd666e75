package app.collect

import com.evernote.android.bitmap.cache.CacheKey
import com.evernote.android.collect.image.CollectImageMode

/** A mutable key used by the cache. */
data class CollectCacheKey(var id: Int, var mode: CollectImageMode) : CacheKey()
