/*
 * Process-wide bitmap cache that weighs each entry by its pixel bytes. Its 4194304 limit is
 * therefore 4 MiB, and trimming brings the total down to 3 MiB after the quarter reserve.
 */
package thumbcache;

import android.graphics.Bitmap;

import logging.Logger2;

public class ThumbnailCache extends BitmapLruCache {
    private static ThumbnailCache instance;
    protected static final Logger2 LOG;

    static {
        String simpleName = ThumbnailCache.class.getSimpleName();
        LOG = new Logger2(simpleName, null);
    }

    public ThumbnailCache(int i) {
        super(i);
    }

    /**
     * Lazily created on first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) {
            LOG.info("Creating snippet thumbnail cache of size kb =" + 4096, null);
            instance = new ThumbnailCache(4194304);
        }
        return instance;
    }

    @Override // java.lang.Object
    protected void finalize() {
        LOG.info("# GARBAGE COLLECTED #", null);
        try {
            super.finalize();
        } catch (Throwable unused) {
        }
    }

    @Override
    protected int sizeOf2(String str, CacheEntry cacheEntry) {
        Bitmap bitmap = cacheEntry == null ? null : cacheEntry.bitmap;
        if (bitmap != null) {
            int rowBytes = bitmap.getRowBytes();
            int height = bitmap.getHeight();
            // Row stride times height. A 100x50 ARGB_8888 bitmap has 400-byte rows and weighs
            // 20000; a missing bitmap weighs 0.
            int i = rowBytes * height;
            return i;
        }
        return 0;
    }
}
