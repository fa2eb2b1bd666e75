package com.evernote.android.multishotcamera.magic.image.cache;

import android.content.Context;
import android.content.res.Resources;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.bitmap.cache.BitmapCacheManager;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;

/**
 * Global cache to hold the already pre-processed images.
 */
public final class MagicBitmapCache {

    /**
     * Identifier of this cache in BitmapCacheManager; also used to remove it when the simulation
     * flag changes.
     */
    private static final int MAGIC_IMAGE_CACHE = 8294;
    private static final MagicBitmapCache INSTANCE = new MagicBitmapCache();

    private BitmapCache<MagicCacheKey, MagicImage> mCache;
    private boolean mSimulateSlowCache;

    private MagicBitmapCache() {
    }

    public static MagicBitmapCache instance() {
        return INSTANCE;
    }

    /**
     * Get the cache for the pre-processed magic images, created on first access.
     * <p>
     * To create a key use {@link MagicCacheKey#from(MagicImage)}.
     * </p>
     */
    public synchronized BitmapCache<MagicCacheKey, MagicImage> getCache() {
        // Created lazily under the instance lock so concurrent callers share one cache.
        if (mCache == null) {

            MagicCacheKeyFactory keyFactory = new MagicCacheKeyFactory();
            BitmapCacheManager.Builder<MagicCacheKey, MagicImage> builder =
                    BitmapCacheManager.getInstance().newBuilder(MAGIC_IMAGE_CACHE, keyFactory);
            builder.setLoader(new TrayBitmapCreator());
            builder.setSimulateDelay(mSimulateSlowCache);
            mCache = builder.build();
        }
        return mCache;
    }

    /**
     * tray size in pixel
     *
     * @param context context to get access to the resources
     * @return calculated width / height in pixel for the tray bitmaps
     */
    public int getTraySize(Context context) {
        final Resources resources = context.getResources();
        float trayHeight = resources.getDimension(R.dimen.amsc_magic_tray_height);
        // Tray items take 80% of the tray height, e.g. a 100px tray gives 80px items.
        int trayItemSize = (int) (trayHeight * 0.8F);
        return trayItemSize;
    }

    /**
     * Synchronized with getCache through the instance lock. Changing the flag drops the existing
     * cache and every bitmap in it.
     */
    public synchronized void setSimulateSlowCache(boolean simulateSlowCache) {
        if (mSimulateSlowCache != simulateSlowCache) {
            mSimulateSlowCache = simulateSlowCache;
            // remove the previous cache so that the next access creates a new one
            BitmapCacheManager.getInstance().removeCache(MAGIC_IMAGE_CACHE);
            mCache = null;
        }
    }
}
