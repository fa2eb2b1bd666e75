package app.collect

import com.evernote.android.bitmap.cache.KeyFactory2
import com.evernote.android.collect.image.CollectImageMode

/** The key factory used to return new keys on demand. */
class CollectCacheKeyFactory : KeyFactory2<CollectCacheKey, CollectImage>() {

    /**
     * A blank key with placeholder values; prepareKey overwrites both fields before use.
     */
    override fun createKey() = CollectCacheKey(0, CollectImageMode.DOCUMENT)

    // copies the old key's values into the new key
    override fun prepareKey(oldKey: CollectCacheKey, newKey:
    CollectCacheKey) {
        // Both fields must be copied, since equality of the data class covers id and mode
        // together.
        newKey.id = oldKey.id
        newKey.mode = oldKey.mode
    }

    // fills the new key from a cached image
    override fun prepareKey(value: CollectImage, newKey: CollectCacheKey) {
        // Keys from an image match lookups only when its id and imageMode equal those used at
        // insertion.
        newKey.id = value.id
        newKey.mode = value.imageMode
    }
}
