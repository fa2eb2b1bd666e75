/*
 * Creates and fills MagicCacheKey objects for the bitmap cache's key factory. Keys built from a
 * MagicImage take its current mode and rotation with BitmapMode.DEFAULT. Copies of another key
 * keep that key's bitmap mode and pass no image, so MagicCacheKey.init looks the image up by id to
 * compute the position.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.cache.KeyFactory2;
import com.evernote.android.multishotcamera.magic.image.MagicImage;

/**
 * Factory to create or reuse MagicCacheKey instances. Based on {@link KeyFactory2}.
 */
class MagicCacheKeyFactory extends KeyFactory2<MagicCacheKey, MagicImage> {

    @Override
    protected MagicCacheKey createKey() {
        return new MagicCacheKey();
    }

    @Override
    protected void prepareKey(@NonNull MagicImage source, @NonNull MagicCacheKey outKey) {
        outKey.init(source.getId(), source.getImageMode(), source.getRotation(),
                MagicCacheKey.BitmapMode.DEFAULT, source);
    }

    @Override
    protected void prepareKey(@NonNull MagicCacheKey source, @NonNull MagicCacheKey outKey) {
        outKey.init(source.mId, source.mImageMode, source.mRotation, source.mBitmapMode, null);
    }
}
