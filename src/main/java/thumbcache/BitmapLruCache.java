/*
 * Caches bitmaps by string key in least-recently-used order and tracks a total size: the sum of
 * sizeOf2 over the entries, which is 1 each unless overridden. put adds or replaces an entry and
 * then trims. Once the total exceeds maxSize, entries are evicted from the least recently used end
 * until it falls to maxSize minus a quarter reserve. Map access and counters are guarded by the
 * instance lock.
 */
package thumbcache;

import android.graphics.Bitmap;
import android.util.Log;

import logging.Logger2;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class BitmapLruCache {
    private int evictionCount;
    private int hitCount;
    private int maxSize;
    private int missCount;
    /**
     * Access order: get and put move an entry to the tail, so the head is the least recently used.
     */
    private final LinkedHashMap<String, CacheEntry> map;
    private int putCount;
    private int size;
    /**
     * maxSize / 4 with integer division: 100 gives 25, and 3 gives 0.
     */
    private int reserveSize = 0;

    static {
        new Logger2(BitmapLruCache.class.getSimpleName(), null);
    }

    public BitmapLruCache(int i) {
        if (i <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = i;
        this.map = new LinkedHashMap<>(16, 0.75f, true);
        this.reserveSize = this.maxSize / 4;
    }

    private int safeSizeOf(String str, CacheEntry cacheEntry) {
        int sizeOf2 = sizeOf2(str, cacheEntry);
        if (sizeOf2 < 0) {
            throw new IllegalStateException("Negative size: " + str + "=" + cacheEntry);
        }
        return sizeOf2;
    }

    /**
     * Once the cache grows past the given size, evicts least recently used entries
     * until it is below that size minus the reserve.
     */
    private void trimToSize2(int i) {
        String key;
        CacheEntry value;
        int evictedSize = 0;
        while (true) {
            synchronized (this) {
                // When sizeOf2 is consistent for each entry, the total is never negative and is
                // zero when the map is empty, so these states mean it was not.
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }
                // Eviction starts only when the total exceeds i, then continues until the total is
                // at most i minus the reserve; with maxSize 100, reaching 101 evicts down to 75 or
                // less.
                if ((evictedSize != 0 || this.size > i) && !this.map.isEmpty()) {
                    if (this.size > i - this.reserveSize) {
                        Map.Entry<String, CacheEntry> next = this.map.entrySet().iterator().next();
                        key = next.getKey();
                        value = next.getValue();
                        this.map.remove(key);
                        int safeSizeOf = safeSizeOf(key, value);
                        this.size -= safeSizeOf;
                        evictedSize += safeSizeOf;
                        this.evictionCount++;
                        continue;
                    }
                    Log.d("++++++++++trimToSize()", "GC");
                }
                return;
            }
        }
    }

    public final boolean containsKey(String str) {
        if (str != null) {
            synchronized (this) {
                boolean containsKey = this.map.containsKey(str);
                return containsKey;
            }
        }
        throw new NullPointerException("key == null || value == null");
    }

    public final void evictAll() {
        // With -1 both limits hold for any entry, so every entry is evicted.
        trimToSize2(-1);
    }

    public final Bitmap get(String str) {
        if (str != null) {
            synchronized (this) {
                CacheEntry cacheEntry = this.map.get(str);
                if (cacheEntry != null) {
                    // Per-entry hit count; the cache total is untouched.
                    cacheEntry.size++;
                    this.hitCount++;
                    return cacheEntry.bitmap;
                }
                this.missCount++;
                return null;
            }
        }
        throw new NullPointerException("key == null");
    }

    public final Bitmap put(String str, Bitmap bitmap) {
        if (str != null) {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.bitmap = bitmap;
            CacheEntry put;
            synchronized (this) {
                this.putCount++;
                // The new size is added and a replaced entry's size is subtracted, so a
                // replacement changes the total by new minus old.
                this.size += safeSizeOf(str, cacheEntry);
                put = this.map.put(str, cacheEntry);
                if (put != null) {
                    this.size -= safeSizeOf(str, put);
                }
            }
            // Trimming runs outside this lock and retakes it for each eviction; the new entry sits
            // at the tail, last in line for eviction.
            trimToSize2(this.maxSize);
            return put == null ? null : put.bitmap;
        }
        throw new NullPointerException("key == null");
    }

    public final CacheEntry remove(String str) {
        if (str != null) {
            synchronized (this) {
                CacheEntry remove = this.map.remove(str);
                if (remove != null) {
                    this.size -= safeSizeOf(str, remove);
                }
                return remove;
            }
        }
        throw new NullPointerException("key == null");
    }

    @Override // java.lang.Object
    public final synchronized String toString() {
        int hitRate;
        int i = this.hitCount;
        int total = this.missCount + i;
        if (total != 0) {
            // 3 hits and 1 miss give 75.
            hitRate = 100 * this.hitCount / total;
        } else {
            hitRate = 0;
        }
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", Integer.valueOf(this.maxSize), Integer.valueOf(this.hitCount), Integer.valueOf(this.missCount), Integer.valueOf(hitRate));
    }

    /**
     * One per entry makes maxSize an entry count; ThumbnailCache returns bytes instead.
     */
    protected int sizeOf2(String str, CacheEntry cacheEntry) {
        return 1;
    }
}
