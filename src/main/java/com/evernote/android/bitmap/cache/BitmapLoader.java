/*
 * Decodes a cached image wrapper into a bitmap for BitmapCache. DEFAULT_LOADER swaps the requested
 * bounds for images at 90 or 270 degrees. It decodes within those bounds, capped by GpuSizeView's
 * maximum size once that is known. It then rotates the result by the orientation and offers the
 * unrotated decode to the reuse pool.
 */
package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.ui.GpuSizeView;

import imaging.CachedBitmapSize;

public interface BitmapLoader<K extends CacheKey> {

    BitmapLoader<CacheKey> DEFAULT_LOADER = new BitmapLoader<CacheKey>() {
        @Override
        public Bitmap getBitmap(CacheKey key, CachedBitmapSize bitmapSize, int minWidth, int minHeight, @Nullable
            BitmapReusePool reusePool) {
            int screenOrientation = bitmapSize.getOrientation();
            int allowedWidth = minWidth;
            int allowedHeight = minHeight;
            // Bounds apply to the decoded image before rotation. For orientation 90, a request of
            // 800x600 decodes with 600x800, so the rotated result matches the request.
            if (screenOrientation == 90 || screenOrientation == 270) {
                allowedWidth = minHeight;
                allowedHeight = minWidth;
            }

            Bitmap bitmap;
            if (GpuSizeView.isMaxSizeKnown()) {
                bitmap = bitmapSize.getDecoder().decode(allowedWidth, allowedHeight, GpuSizeView.getMaxWidth(), GpuSizeView.getMaxHeight(), reusePool, null);
            } else {
                bitmap = bitmapSize.getDecoder().decode(allowedWidth, allowedHeight, Integer.MAX_VALUE, Integer.MAX_VALUE, reusePool, null);
            }

            // Only 0 skips rotation; any other orientation value is applied through the matrix.
            if (screenOrientation == 0) {
                return bitmap;
            } else {
                Matrix matrix = new Matrix();
                matrix.postRotate((float) screenOrientation);
                // createBitmap with a matrix returns a new rotated bitmap, so the decoded one is
                // no longer needed and can be reused.
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (reusePool != null) {
                    reusePool.addReusable(bitmap);
                }

                return newBitmap;
            }
        }
    };

    Bitmap getBitmap(K key, CachedBitmapSize bitmapSize, int minWidth, int minHeight, @Nullable BitmapReusePool
        reusePool);
}
