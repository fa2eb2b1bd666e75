/*
 * Singleton registry of BitmapCache instances keyed by an integer model id, all sharing one
 * BitmapReusePool. Builder checks the id, creates the cache and registers it under the manager's
 * lock. Each build and removeCache calls distributeMemory, which splits a quarter of the heap
 * limit for bitmaps and an eighth for wrappers among the registered caches by weight.
 */
package com.evernote.android.bitmap.cache;

import android.util.SparseArray;

import androidx.annotation.NonNull;

public final class BitmapCacheManager {

    private static final BitmapCacheManager INSTANCE = new BitmapCacheManager();

    private final SparseArray<BitmapCache<?, ?>> caches = new SparseArray<>();

    private final BitmapReusePool reusePool = new BitmapReusePool();

    // Splits the available memory between the caches according to their weights
    static void distributeMemory(BitmapCacheManager self) {
        int weightSum = 0;

        for (int i = self.caches.size() - 1; i >= 0; i--) {
            weightSum += self.caches.valueAt(i).getWeight();
        }

        long availableMem = Runtime.getRuntime().maxMemory() / 1024;
        BitmapReusePool reusablePool = (availableMem / 1024 >= 512) ? self.reusePool : null;
        for (int i = self.caches.size() - 1; i >= 0; i--) {
            BitmapCache<?, ?> cache = self.caches.valueAt(i);
            double factor = (double) cache.getWeight() / weightSum;
            cache.resize((int) (availableMem * 0.25 * factor), (int) (availableMem * 0.125 * factor), reusablePool);
        }
    }

    private BitmapCacheManager() {
    }

    public static BitmapCacheManager getInstance() {
        return INSTANCE;
    }

    public <K extends CacheKey, T extends BitmapHelperProvider<K>> BitmapCacheManager.Builder<K, T> newBuilder(int modelId, @NonNull KeyFactory2<K, T> keyFactory) {
        return new BitmapCacheManager.Builder<>(modelId, keyFactory);
    }

    /**
     * The other caches are resized before the removed cache is emptied. Its evicted bitmaps still
     * go to the shared pool if it was given one.
     */
    public synchronized void removeCache(int modelId) {
        BitmapCache cache;
        synchronized (this) {
            cache = this.caches.get(modelId);
        }
        this.caches.remove(modelId);
        distributeMemory(this);
        if (cache != null) {
            cache.evictAll();
        }
    }

    /**
     * Defaults: reuse on, DEFAULT_LOADER when no loader is set, no simulated delay.
     */
    public final class Builder<K extends CacheKey, T extends BitmapHelperProvider<K>> {
        private final int id;
        private final KeyFactory2<K, T> keyFactory;
        private BitmapLoader<K> loader;
        private boolean reuseEnabled;
        private boolean simulateDelay;

        private Builder(int id, KeyFactory2<K, T> keyFactory) {
            this.id = id;
            this.keyFactory = keyFactory;
            this.reuseEnabled = true;
        }

        @NonNull
        public BitmapCache<K, T> build() {
            synchronized (BitmapCacheManager.this) {
                // Each id may be registered once; building a second cache with the same id throws.
                if (BitmapCacheManager.this.caches.indexOfKey(this.id) >= 0) {
                    throw new IllegalArgumentException("A cache with the id " + this.id + " already exists");
                } else if (this.keyFactory == null) {
                    throw new IllegalArgumentException("Key factory can\'t be null");
                } else {
                    if (this.loader == null) {
                        //noinspection unchecked
                        this.loader = (BitmapLoader<K>) BitmapLoader.DEFAULT_LOADER;
                    }

                    // Every cache built here gets weight 100, so the caches split memory equally.
                    BitmapCache<K, T> cache = new BitmapCache<>(this.keyFactory, this.loader, 100, this.reuseEnabled, this.simulateDelay);
                    BitmapCacheManager.this.caches.put(this.id, cache);
                    // Resizes the new cache and every existing one to the new equal shares.
                    BitmapCacheManager.distributeMemory(BitmapCacheManager.this);
                    return cache;
                }
            }
        }

        @NonNull
        public BitmapCacheManager.Builder<K, T> setLoader(BitmapLoader<K> loader) {
            this.loader = loader;
            return this;
        }

        @NonNull
        public BitmapCacheManager.Builder<K, T> setReuseEnabled(boolean reuseEnabled) {
            this.reuseEnabled = reuseEnabled;
            return this;
        }

        @NonNull
        public BitmapCacheManager.Builder<K, T> setSimulateDelay(boolean simulateDelay) {
            this.simulateDelay = simulateDelay;
            return this;
        }
    }
}
