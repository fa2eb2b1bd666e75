package com.evernote.android.collect.image;

import com.evernote.android.media.processor.StorageSuffix;

/**
 * How a collected image is treated: as a photo (the original stored file) or as a document page
 * (the processed, new stored file).
 */
public enum CollectImageMode {
    PHOTO(StorageSuffix.ORIGINAL), DOCUMENT(StorageSuffix.NEW);

    private final StorageSuffix processorItemType;

    CollectImageMode(StorageSuffix processorItemType) {
        this.processorItemType = processorItemType;
    }

    /** Which stored variant of the media item holds the image in this mode. */
    public StorageSuffix getProcessorItemType() {
        return processorItemType;
    }
}
