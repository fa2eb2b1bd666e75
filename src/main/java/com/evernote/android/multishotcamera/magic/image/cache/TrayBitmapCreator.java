/*
 * Loads bitmaps for the magic image cache. DEFAULT keys go straight to the default loader, while
 * TRAY bitmaps are built by scaling a source bitmap.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.BitmapLoader;
import com.evernote.android.bitmap.cache.BitmapReusePool;

import imaging.CachedBitmapSize;

/**
 * BitmapLoader that scales down a cached or freshly loaded bitmap for tray keys.
 */
public class TrayBitmapCreator implements BitmapLoader<MagicCacheKey> {
    @Override
    public Bitmap getBitmap(MagicCacheKey key, CachedBitmapSize orientedSize, int width, int height,
            @Nullable BitmapReusePool reusePool) {
        if (key.mBitmapMode == MagicCacheKey.BitmapMode.DEFAULT) {
            return DEFAULT_LOADER.getBitmap(key, orientedSize, width, height, reusePool);
        }
        // The source comes from the cache without triggering a load, with the default loader as a
        // fallback; if both give nothing, the method returns null.
        Bitmap sourceBitmap = MagicBitmapCache.instance().getCache().getCachedOnly(key, false);
        if (sourceBitmap == null) {
            sourceBitmap = DEFAULT_LOADER.getBitmap(key, orientedSize, width, height, reusePool);
        }
        if (sourceBitmap == null) {
            return null;
        }
        // Divides by the smaller factor, so the aspect ratio stays and the result covers the
        // requested box. For example, a 1000x500 source asked for at 100x100 gives factors 10 and
        // 5, so width becomes 1000 / 5 + 0.5 = 200 and the bitmap is 200x100.
        final float widthFactor = sourceBitmap.getWidth() / (float) width;
        final float heightFactor = sourceBitmap.getHeight() / (float) height;
        if (widthFactor < heightFactor) {
            height = (int) (sourceBitmap.getHeight() / widthFactor + 0.5f);
        } else {
            width = (int) (sourceBitmap.getWidth() / heightFactor + 0.5f);
        }
        return Bitmap.createScaledBitmap(sourceBitmap, width, height, true);
    }

}
