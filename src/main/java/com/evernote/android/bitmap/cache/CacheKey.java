/*
 * Forces key subclasses to define equals and hashCode, which LruCache lookups depend on.
 */
package com.evernote.android.bitmap.cache;

public abstract class CacheKey {
    @Override
    public abstract boolean equals(Object other);

    @Override
    public abstract int hashCode();
}
