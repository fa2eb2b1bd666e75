package com.evernote.android.multishotcamera.magic.image.cache;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.cache.CacheKey;
import com.evernote.android.multishotcamera.magic.image.ImageMode;
import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

/**
 * Basic mutable CacheKey with equals and hashcode methods based on id, rotation, image mode and bitmap mode
 */
public final class MagicCacheKey extends CacheKey {

    /**
     * The mode to distinguish different kind of bitmaps from the same {@link #mId}.
     */
    public enum BitmapMode {
        /**
         * The default mode to generate full screen quality bitmaps.
         */
        DEFAULT,
        /**
         * The tray mode to generate slim row bitmaps and use existing mode bitmaps.
         */
        TRAY
    }

    /**
     * The magic image id from {@link MagicImage#getId()}
     */
    long mId;
    /**
     * The image mode of the cached bitmap.
     */
    ImageMode mImageMode;
    /**
     * The rotation of the cached bitmap.
     * @see MagicImage#getRotation(ImageMode)
     */
    int mRotation;

    /**
     * Indicate that this key refers to a full screen bitmap which might be used as a base for the tray mode.
     * @see {@link BitmapMode}
     */
    BitmapMode mBitmapMode;

    /**
     * to sort cache keys by their cache items position.
     */
    int mPosition;

    /**
     * Keys are mutable and reused by the key factory; always call init before use.
     */
    MagicCacheKey() {
    }

    public void init(long id, @NonNull ImageMode imageMode, int rotation,
            @NonNull BitmapMode bitmapMode, @Nullable MagicImage magicImage) {
        mId = id;
        mImageMode = imageMode;
        mRotation = rotation;
        mBitmapMode = bitmapMode;
        // Without an image the key looks it up by id; the position is only for ordering and
        // logging, and -1 means the image is not in the container.
        if (magicImage == null) {
            magicImage = MagicImageContainer.instance().getImageById(id);
        }
        if (magicImage != null) {
            mPosition = MagicImageContainer.instance().getPosition(magicImage, true);
        } else {
            mPosition = -1;
        }
    }

    /**
     * mPosition is deliberately left out of equals and hashCode, so the same bitmap matches
     * regardless of the item's position in the list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MagicCacheKey cacheKey = (MagicCacheKey) o;

        if (mId != cacheKey.mId) {
            return false;
        }
        if (mRotation != cacheKey.mRotation) {
            return false;
        }
        if (mImageMode != cacheKey.mImageMode) {
            return false;
        }
        if (mBitmapMode != cacheKey.mBitmapMode) {
            return false;
        }

        return true;
    }

    /**
     *
     * @return id of cache key as {@link MagicImage#getId()}
     */
    public long getId() {
        return mId;
    }

    /**
     *
     * @return image mode of the cached bitmap
     */
    public ImageMode getImageMode() {
        return mImageMode;
    }

    /**
     *
     * @return rotation as {@link MagicImage#getRotation(ImageMode)}
     */
    public int getRotation() {
        return mRotation;
    }

    @Override
    public int hashCode() {
        // Must use the same fields as equals; adding one to equals without adding it here breaks
        // cache lookups.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (mImageMode != null ? mImageMode.hashCode() : 0);
        result = 31 * result + mRotation;
        result = 31 * result + (mBitmapMode != null ? mBitmapMode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder("CacheKey{mPosition=").append(mPosition)
                .append(", mId=").append(mId)
                .append(", mImageMode=").append(mImageMode)
                .append(", mRotation=").append(mRotation)
                .append(", mBitmapMode=").append(mBitmapMode)
                .append('}')
                .toString();
    }

    /**
     * Create an instance of the key based on the pre-processed image.
     * @param magicImage the image
     * @return new MagicCacheKey instance
     */
    public static MagicCacheKey from(MagicImage magicImage) {
        return from(magicImage, magicImage.getImageMode(), magicImage.getRotation());
    }

    /**
     * Helper method to create the cache key for list tray bitmaps.
     * @param magicImage the image
     * @return new MagicCacheKey instance
     */
    public static MagicCacheKey fromTray(MagicImage magicImage) {
        return from(magicImage, magicImage.getImageMode(), magicImage.getRotation(), BitmapMode.TRAY);
    }

    /**
     * Create a basic MagicCacheKey with the given parameters.
     * @param magicImage the image
     * @param imageMode the image mode
     * @param rotation {@link MagicImage#getRotation(ImageMode)}
     * @return new MagicCacheKey instance
     */
    public static MagicCacheKey from(MagicImage magicImage, ImageMode imageMode, int rotation) {
        return from(magicImage, imageMode, rotation, BitmapMode.DEFAULT);
    }

    /**
     * Create a basic MagicCacheKey with the given parameters. The keys are mutable and
     * each call to this method creates a separate instance.
     * @param magicImage the image
     * @param imageMode the image mode
     * @param rotation {@link MagicImage#getRotation(ImageMode)}
     * @param bitmapMode {@link BitmapMode}
     * @return new MagicCacheKey instance
     */
    public static MagicCacheKey from(MagicImage magicImage, ImageMode imageMode, int rotation,
            BitmapMode bitmapMode) {
        MagicCacheKey cacheKey = new MagicCacheKey();
        cacheKey.init(magicImage.getId(), imageMode, rotation, bitmapMode, magicImage);
        return cacheKey;
    }

    /**
     * DEFAULT key with rotation 0, whatever the image's current rotation.
     */
    public static MagicCacheKey fromZeroRotation(MagicImage magicImage) {
        return from(magicImage, magicImage.getImageMode(), 0, BitmapMode.DEFAULT);
    }
}
