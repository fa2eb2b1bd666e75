package com.evernote.android.multishotcamera.util;

import androidx.annotation.NonNull;

import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.image.MagicImageContainer;

/**
 * Weighs the captured images against the largest note the account may save: whether the limit is reached, how
 * much room is left and about how many more images fit (300 KB each when nothing is known yet).
 */
public class StorageHelper {

    private static final long ESTIMATED_IMAGE_SIZE = 300_000L;

    private final MagicImageContainer mImageContainer;
    private final EvernoteAppHelper mAppHelper;
    private final MagicIntent mMagicIntent;

    public StorageHelper(@NonNull MagicImageContainer imageContainer, @NonNull EvernoteAppHelper appHelper,
                         @NonNull MagicIntent magicIntent) {
        mImageContainer = imageContainer;
        mAppHelper = appHelper;
        mMagicIntent = magicIntent;
    }

    private long imagesSize() {
        return mImageContainer.getStorageSize(false);
    }

    public boolean hasReachedNoteSizeLimit() {
        return imagesSize() >= mAppHelper.getMaxNoteSize();
    }

    /**
     * @param withImages whether the captured images go into the note too (not only a PDF made of them)
     * @return the bytes the note can still take
     */
    public long getAvailableStorageSize(boolean withImages) {
        long available = mAppHelper.getMaxNoteSize() - (withImages ? imagesSize() : 0L);
        return Math.max(0L, available);
    }

    /** @return about how many more images fit into the note, judged by the average size of those taken */
    public long getMaxAdditionalImages() {
        int count = mImageContainer.getSize(false);
        long size = imagesSize();
        long average = count > 0 && size > 0 ? size / count : ESTIMATED_IMAGE_SIZE;
        return getAvailableStorageSize(true) / Math.max(1L, average);
    }
}
