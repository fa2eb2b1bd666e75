package imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * An in-memory cache of decoded bitmaps by key (e.g. a resource guid), bounded by the bytes the
 * bitmaps take; the least recently used ones are dropped first.
 */
public class BitmapCacheBase {

    private final LruCache<String, Bitmap> cache;

    public BitmapCacheBase(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    public boolean contains(String key) {
        return key != null && cache.get(key) != null;
    }

    public void remove(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
