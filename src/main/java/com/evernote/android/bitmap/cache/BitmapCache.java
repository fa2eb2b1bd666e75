/*
 * Caches decoded bitmaps, encoded image wrappers and image dimensions in three LRU caches, and
 * decodes missing bitmaps through a BitmapLoader. A load checks the bitmap cache first. On a miss
 * it finds or reads the wrapper from the value's BytesConverter, decodes it and stores the result.
 * Keys come from KeyFactory2's pool: a method given releaseKey true returns the caller's key to
 * the pool, and every key stored in a cache is a separate copy obtained for it. BitmapCacheManager
 * sets cache limits and the reuse pool through resize.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;

import com.evernote.android.bitmap.BitmapSize;

import imaging.BytesConverter;
import imaging.CachedBitmapSize;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

import logging.Logger2;

public final class BitmapCache<K extends CacheKey, S extends BitmapHelperProvider<K>> {

    private final KeyFactory2<K, S> keyFactory;

    /**
     * Sized in kilobytes by BitmapLruCache.sizeOf; the 10000 limit holds only until resize applies
     * the manager's share.
     */
    private final BitmapLruCache bitmapCache;

    private final WrapperLruCache wrapperCache;

    /**
     * Counted in entries, not bytes, since SizeLruCache keeps the default sizeOf.
     */
    private final SizeLruCache sizeCache;

    private final BitmapLoader<K> loader;

    /**
     * Relative share used by BitmapCacheManager when it splits heap memory between caches.
     */
    private final int weight;

    private final boolean reuseEnabled;

    private final boolean simulateDelay;

    /**
     * Null until resize runs, and stays null when reuse is disabled; handed to the loader and fed
     * by evicted bitmaps.
     */
    private BitmapReusePool reusePool;

    /**
     * Lets the async load lambda take its own key copy on the io thread.
     */
    static CacheKey obtainKey(BitmapCache cache, CacheKey cacheKey) {
        return cache.keyFactory.obtainKey(cacheKey);
    }

    BitmapCache(@NonNull KeyFactory2<K, S> keyFactory, @NonNull BitmapLoader<K> loader, int weight, boolean reuseEnabled, boolean
        simulateDelay) {
        this.keyFactory = keyFactory;
        this.loader = loader;
        this.weight = weight;
        this.reuseEnabled = reuseEnabled;
        this.simulateDelay = simulateDelay;
        this.bitmapCache = new BitmapLruCache(10000);
        this.wrapperCache = new WrapperLruCache(5000);
        this.sizeCache = new SizeLruCache();
    }

    /**
     * A non-positive minWidth or minHeight turns the size check off. A bitmap smaller than asked
     * still counts when the wrapper shows it is the image's full size, since decoding again can't
     * give more. Example: asked 800x600 with 400x300 cached; a 400x300 wrapper returns the bitmap,
     * a 1600x1200 wrapper returns null so the caller decodes. The key is released on every path
     * when the flag is set.
     */
    private Bitmap getCachedBitmap(K key, boolean releaseKey, int minWidth, int minHeight) {
        Bitmap bitmap = this.bitmapCache.get(key);
        if (minWidth <= 0 || minHeight <= 0) {
            releaseKey(key, releaseKey);
            return bitmap;
        } else if (bitmap == null || bitmap.getWidth() < minWidth || bitmap.getHeight() < minHeight) {
            // We can use an existing bitmap under certain conditions
            if (bitmap != null) {
                K wrapperKey = this.keyFactory.obtainKey(key);
                CachedBitmapSize cachedBitmapSize = this.wrapperCache.get(wrapperKey);
                releaseKey(wrapperKey, true);
                releaseKey(key, releaseKey);
                // A smaller bitmap is still usable when it already has the full size of the original image
                if (cachedBitmapSize != null && cachedBitmapSize.getWidth() == bitmap.getWidth()
                    && cachedBitmapSize.getHeight() == bitmap.getHeight()) {
                    return bitmap;
                }
                return null;
            }
            releaseKey(key, releaseKey);
            return null;
        } else {
            releaseKey(key, releaseKey);
            return bitmap;
        }
    }

    // Logs whenever the fill level of the cache crosses another quarter
    private <R> void putInCache(LruCache<K, R> cache, K key, R item, String logTag) {
        // Fill level in quarters: with maxSize 10000, size 2400 gives 2400/10000/0.25 = 0.96,
        // sector 0. After a put raising size to 2600 it gives 1.04, sector 1, so "grew to 1/4" is
        // logged once per quarter crossed.
        int oldSizeSector = (int) ((float) cache.size() / cache.maxSize() / 0.25F);
        cache.put(key, item);
        int newSizeSector = (int) ((float) cache.size() / cache.maxSize() / 0.25F);
        if (oldSizeSector < newSizeSector) {
            Logger2.verbose("%s cache grew to %d/4", logTag, newSizeSector);
        }
    }

    /**
     * With false the caller keeps ownership of the key and must release it itself.
     */
    private void releaseKey(K key, boolean releaseKey) {
        if (releaseKey) {
            this.keyFactory.release(key);
        }
    }

    /**
     * LruCache.evictAll reports each removal to entryRemoved, so cleared bitmaps reach the reuse
     * pool when one is set.
     */
    public void evictAll() {
        this.bitmapCache.evictAll();
        this.wrapperCache.evictAll();
        this.sizeCache.evictAll();
    }

    /**
     * Synchronized, so loads on one cache run one at a time, and a second request for a key just
     * loaded finds the stored bitmap if it is big enough. Every lookup and store gets its own key
     * copy, which the callee releases. The caller's key is released at the end per releaseKey.
     * Returns null when no wrapper can be read.
     */
    public synchronized Bitmap loadBitmap(K key, boolean releaseKey, S value, int minWidth, int minHeight) {
        long startTime = System.currentTimeMillis();
        Bitmap cached = getCachedBitmap(this.keyFactory.obtainKey(key), true, minWidth, minHeight);
        if (cached != null) {
            releaseKey(key, releaseKey);
            return cached;
        } else {
            CachedBitmapSize wrapper = getImageWrapper(this.keyFactory.obtainKey(key), true, value);
            if (wrapper == null) {
                releaseKey(key, releaseKey);
                return null;
            } else {
                Bitmap bitmap = this.loader.getBitmap(key, wrapper, minWidth, minHeight, this.reusePool);
                // putBitmap keeps a cached bitmap unless the new one is larger in a dimension, so
                // the returned bitmap may not be the one left in the cache.
                putBitmap(this.keyFactory.obtainKey(key), true, bitmap);
                releaseKey(key, releaseKey);
                long loadingTime = System.currentTimeMillis() - startTime;
                Logger2.verbose("Loaded bitmap %s, took %d ms", key, loadingTime);
                return bitmap;
            }
        }
    }

    public synchronized Bitmap getBitmap(S value, int minWidth, int minHeight) {
        return this.loadBitmap(this.keyFactory.obtainKey(value), true, value, minWidth, minHeight);
    }

    /**
     * Bitmap could be null
     */
    public Bitmap getCachedOnly(K key, boolean releaseKey) {
        // -1 disables the minimum-size check, so any cached bitmap is returned.
        return getCachedBitmap(key, releaseKey, -1, -1);
    }

    /**
     * Bitmap could be null
     */
    public Bitmap getCached(S value) {
        return getCachedOnly(this.keyFactory.obtainKey(value), true);
    }

    /**
     * Subscription is on the main thread when a cached hit is served from the main looper.
     * Otherwise results are observed on the scheduler of the main thread.
     */
    public Maybe<Bitmap> loadBitmapAsync(K key, boolean releaseKey, S value, int minWidth, int minHeight) {
        K bitmapKey = keyFactory.obtainKey(key);
        // The cache check runs on the calling thread; only a miss goes to the io scheduler.
        Bitmap bitmap = getCachedBitmap(bitmapKey, true, minWidth, minHeight);
        Maybe<Bitmap> task;
        if (bitmap != null) {
            releaseKey(key, releaseKey);
            task = Maybe.just(bitmap);
        } else {
            // The lambda copies the key for loadBitmap, which releases that copy. It then releases
            // the caller's key, which must stay valid until the background load runs.
            Callable<Bitmap> load = () -> {
                if (simulateDelay) {
                    // Imitates slow loading.
                    SystemClock.sleep(500); // Imitate potential load time
                }
                K cacheKey = (K) obtainKey(BitmapCache.this, key);
                Bitmap b = loadBitmap(cacheKey, true, value, minWidth, minHeight);
                releaseKey(key, releaseKey);
                return b;
            };
            task = Maybe.fromCallable(load).subscribeOn(Schedulers.io());
        }
        Scheduler subscriptionScheduler;
        if (bitmap != null) {
            // A hit on the main looper uses trampoline, so observers get the bitmap right away on
            // the main thread instead of through a post. Hits on other threads and all decoded
            // results are posted to the main thread.
            subscriptionScheduler = Looper.getMainLooper() == Looper.myLooper() ? Schedulers.trampoline() : AndroidSchedulers.mainThread();
        } else {
            subscriptionScheduler = AndroidSchedulers.mainThread();
        }
        return task.observeOn(subscriptionScheduler);
    }

    public Maybe<Bitmap> loadBitmapAsync(S value) {
        // With MAX_VALUE minimums a cached bitmap counts only when the wrapper shows it is full
        // size; otherwise the image is decoded with these bounds.
        return loadBitmapAsync(value, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Maybe<Bitmap> loadBitmapAsync(S value, int minWidth, int minHeight) {
        return loadBitmapAsync(keyFactory.obtainKey(value), true, value, minWidth, minHeight);
    }

    /**
     * Looks in the size cache first. On a miss it falls back to the wrapper, read from the value
     * if needed, and caches its dimensions. Returns null when no wrapper can be read.
     */
    public BitmapSize getBitmapSize(K key, boolean releaseKey, S value) {
        BitmapSize cachedSize = this.sizeCache.get(key);
        if (cachedSize == null) {
            CachedBitmapSize wrapper = getImageWrapper(this.keyFactory.obtainKey(key), true, value);
            if (wrapper == null) {
                Logger2.warn("imageWrapper is null in getBitmapSize");
                releaseKey(key, releaseKey);
                return null;
            }
            cachedSize = new BitmapSize(wrapper.getWidth(), wrapper.getHeight());
            this.putInCache(this.sizeCache, this.keyFactory.obtainKey(key), cachedSize, "Size");
        }
        releaseKey(key, releaseKey);
        return cachedSize;
    }

    public BitmapSize getBitmapSize(S value) {
        return this.getBitmapSize(this.keyFactory.obtainKey(value), true, value);
    }

    /**
     * Only reads the size cache and never reads image data, so it returns null until a size has
     * been stored.
     */
    public BitmapSize peekBitmapSize(S value) {
        K key = this.keyFactory.obtainKey(value);
        BitmapSize size = this.sizeCache.get(key);
        releaseKey(key, true);
        return size;
    }

    /**
     * On a miss the wrapper is read through the value's BytesConverter for this key.
     * putImageWrapper then stores both the wrapper and its dimensions.
     */
    public CachedBitmapSize getImageWrapper(K key, boolean releaseKey, S value) {
        CachedBitmapSize size = (CachedBitmapSize) this.wrapperCache.get(key);
        if (size == null) {
            BytesConverter helper = value.getBitmapHelper(key);
            if (helper == null) {
                Logger2.warn("BitmapHelper null, can't read data, key %s, value %s", key, value);
                releaseKey(key, releaseKey);
                return null;
            }
            size = helper.getImageWrapper();
            putImageWrapper(this.keyFactory.obtainKey(key), true, size);
        }
        releaseKey(key, releaseKey);
        return size;
    }

    public CachedBitmapSize getImageWrapper(S value) {
        return getImageWrapper(this.keyFactory.obtainKey(value), true, value);
    }

    int getWeight() {
        return weight;
    }

    public void putBitmap(K key, boolean releaseKey, Bitmap bitmap) {
        // Only replace a cached bitmap with a larger one.
        Bitmap existingBitmap = this.bitmapCache.get(key);
        // Either larger dimension triggers replacement: existing 400x300 and new 300x400 replaces.
        // The replaced bitmap passes through entryRemoved to the reuse pool.
        if (existingBitmap == null || existingBitmap.getWidth() < bitmap.getWidth()
            || existingBitmap.getHeight() < bitmap.getHeight()) {
            this.putInCache(this.bitmapCache, this.keyFactory.obtainKey(key), bitmap, "Bitmap");
        }
        releaseKey(key, releaseKey);
    }

    public void putBitmapSize(K key, boolean releaseKey, BitmapSize size) {
        this.putInCache(this.sizeCache, this.keyFactory.obtainKey(key), size, "Size");
        releaseKey(key, releaseKey);
    }

    public void putImageWrapper(K key, boolean releaseKey, CachedBitmapSize wrapper) {
        this.putInCache(this.wrapperCache, this.keyFactory.obtainKey(key), wrapper, "ImageWrapper");
        // sizeKey only serves as a template for the stored size key, and is released right after.
        K sizeKey = this.keyFactory.obtainKey(key);
        BitmapSize size = new BitmapSize(wrapper.getWidth(), wrapper.getHeight());
        this.putInCache(this.sizeCache, this.keyFactory.obtainKey(sizeKey), size, "Size");
        releaseKey(sizeKey, true);
        releaseKey(key, releaseKey);
    }

    public void removeBitmap(S value) {
        K key = this.keyFactory.obtainKey(value);
        // The removed bitmap goes through entryRemoved, so it can be reused for later decodes.
        this.bitmapCache.remove(key);
        releaseKey(key, true);
    }

    void resize(int bitmapSize, int imageWrapperSize, BitmapReusePool reusablePool) {
        // The pool is set before the caches shrink, so bitmaps evicted by the smaller limits go to
        // the new pool.
        this.reusePool = !this.reuseEnabled ? null : reusablePool;
        this.bitmapCache.resize(bitmapSize);
        this.wrapperCache.resize(imageWrapperSize);
    }

    private final class BitmapLruCache extends LruCache<K, Bitmap> {
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(K key, Bitmap bitmap) {
            // Kilobytes: pixels/1024 times bytes per pixel, with a null config taken as ARGB_8888
            // and other configs at one byte. Example: 1024x768 ARGB_8888 gives 768*4 = 3072. A
            // bitmap under 1024 pixels counts as 0.
            int result = bitmap.getWidth() * bitmap.getHeight() / 1024;
            Bitmap.Config config = bitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            switch (config) {
                case ARGB_4444:
                case RGB_565:
                    result *= 2;
                    break;
                case ARGB_8888:
                    result *= 4;
            }
            return result;
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, Bitmap oldValue, Bitmap newValue) {
            if (oldValue != null) {
                if (BitmapCache.this.reusePool != null) {
                    BitmapCache.this.reusePool.addReusable(oldValue);
                }
                Logger2.verbose("Bitmap removed, evicted %b, %s, size %dx%d, config %s", evicted, key, oldValue.getWidth(),
                    oldValue.getHeight(), oldValue.getConfig());
            } else {
                Logger2.verbose("Bitmap removed, evicted %b, %s, old bitmap null", evicted, key);
            }
        }
    }

    private final class SizeLruCache extends LruCache<K, BitmapSize> {
        public SizeLruCache() {
            super(200);
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, BitmapSize oldValue, BitmapSize newValue) {
            if (oldValue != null) {
                Logger2.verbose("BitmapSize removed, evicted %b, %s, size %dx%d", evicted, key, oldValue.getWidth(), oldValue.getHeight());
            } else {
                Logger2.verbose("BitmapSize removed, evicted %b, %s, old size null", evicted, key);
            }
        }
    }

    private final class WrapperLruCache extends LruCache<K, CachedBitmapSize> {
        public WrapperLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(K key, CachedBitmapSize value) {
            byte[] data = value.getData();
            // Kilobytes of encoded data; null data counts as 1, and data under 1024 bytes counts
            // as 0.
            return data == null ? 1 : data.length / 1024;
        }

        @Override
        protected void entryRemoved(boolean evicted, K key, CachedBitmapSize oldValue, CachedBitmapSize newValue) {
            if (oldValue != null) {
                Logger2.verbose("ImageWrapper removed, evicted %b, %s, size %dx%d", evicted, key, oldValue.getWidth(), oldValue.getHeight());
            } else {
                Logger2.verbose("ImageWrapper removed, evicted %b, %s, old wrapper null", evicted, key);
            }
        }
    }
}
