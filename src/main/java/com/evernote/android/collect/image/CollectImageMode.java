package com.evernote.android.collect.image;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.android.media.processor.StorageSuffix;

/**
 * How a collected image is treated: as a photo (the original stored file) or as a document page
 * (the processed, new stored file).
 */
public enum CollectImageMode implements Parcelable {
    PHOTO(StorageSuffix.ORIGINAL), DOCUMENT(StorageSuffix.NEW);

    private final StorageSuffix processorItemType;

    CollectImageMode(StorageSuffix processorItemType) {
        this.processorItemType = processorItemType;
    }

    /** Which stored variant of the media item holds the image in this mode. */
    public StorageSuffix getProcessorItemType() {
        return processorItemType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The mode travels in bundles (e.g. the bottom bar's arguments) by its name. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<CollectImageMode> CREATOR = new Creator<CollectImageMode>() {
        @Override
        public CollectImageMode createFromParcel(Parcel in) {
            return valueOf(in.readString());
        }

        @Override
        public CollectImageMode[] newArray(int size) {
            return new CollectImageMode[size];
        }
    };
}
