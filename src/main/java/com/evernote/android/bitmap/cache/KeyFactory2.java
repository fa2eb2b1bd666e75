/*
 * Hands out keys from a synchronized pool of up to 20, creating a new one when the pool is empty.
 * Keys are filled from a value, or copied from another key, by subclass prepareKey methods.
 */
package com.evernote.android.bitmap.cache;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

public abstract class KeyFactory2<K extends CacheKey, S extends BitmapHelperProvider<K>> {
    private final Pools.Pool<K> mKeyPool = new Pools.SynchronizedPool<>(20);

    private K getKeyFromPool() {
        K key = mKeyPool.acquire();
        return key == null ? createKey() : key;
    }

    protected KeyFactory2() {
    }

    public final K obtainKey(@NonNull K otherKey) {
        K key = getKeyFromPool();
        prepareKey(otherKey, key);
        return key;
    }

    /**
     * Returns false when the pool is full, or when it throws IllegalStateException because the key
     * is already in it, so a double release is ignored.
     */
    boolean release(K key) {
        try {
            return mKeyPool.release(key);
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public final K obtainKey(@NonNull S value) {
        K key = getKeyFromPool();
        prepareKey(value, key);
        return key;
    }

    protected abstract K createKey();

    protected abstract void prepareKey(@NonNull S value, @NonNull K emptyKey);

    protected abstract void prepareKey(@NonNull K otherKey, @NonNull K emptyKey);
}
