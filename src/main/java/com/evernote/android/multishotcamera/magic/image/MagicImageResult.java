/*
 * Holds the outcome of one magic-camera capture as a Parcelable value, so it can travel between
 * components in a Parcel or intent extra. One constructor fills fixed business-card values from an
 * id and a path. The other copies state from a MagicImage and resolves the saved file for a chosen
 * image mode. Equality and hashing depend on the id alone, and writeToParcel and the private
 * Parcel constructor must handle the fields in the same order.
 */
package com.evernote.android.multishotcamera.magic.image;

import android.os.Parcel;
import android.os.Parcelable;

import logging.Logger2;
import com.evernote.android.pagecam.PageCamPostIt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Result object with the necessary information of a magic image.
 */
public class MagicImageResult implements ImageResult {

    private final long mId;
    private final String mImagePath;

    private final boolean mMagicMode;
    private final boolean mAutoCapture;

    private final ImageMode mImageMode;
    private final ImageMode mDetectedMode;

    private final List<MagicTag> mMagicTags;
    private final PageCamPostIt mPostItData;

    /**
     * Builds a result with no tags or post-it data, marked as magic mode and auto capture, with
     * both image mode and detected mode set to BUSINESS_CARD; only the id and path come from the
     * caller.
     */
    MagicImageResult(long id, String imagePath) {
        mId = id;
        mImagePath = imagePath;
        mMagicMode = true;
        mAutoCapture = true;
        mImageMode = ImageMode.BUSINESS_CARD;
        mDetectedMode = ImageMode.BUSINESS_CARD;
        mMagicTags = null;
        mPostItData = null;

    }

    /**
     * The given imageMode can differ from the image's detected mode, and it also decides which
     * rotation and which file are looked up.
     */
    MagicImageResult(MagicImage magicImage, ImageMode imageMode) {
        mId = magicImage.getId();
        mMagicMode = magicImage.isMagicMode();
        mAutoCapture = magicImage.isAutoCapture();
        mImageMode = imageMode;
        mDetectedMode = magicImage.getDetectedMode();
        mMagicTags = magicImage.getTagsAsList();
        mPostItData = magicImage.getPostItData();

        final File imageFile = magicImage.getFileHelper().getFileIfExists(imageMode,
                magicImage.getRotation(imageMode));

        // A missing file leaves mImagePath null, so callers of getImagePath must handle null.
        if (imageFile == null) {
            Logger2.d("Final file is null");
            mImagePath = null;
        } else {
            mImagePath = imageFile.getAbsolutePath();
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Two results match when their ids match, even if path, modes or tags differ; hashCode
        // below folds the same id, so the two stay consistent.
        return mId == ((MagicImageResult) o).mId;
    }

    @Override
    public ImageMode getDetectedMode() {
        return mDetectedMode;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ImageMode getImageMode() {
        return mImageMode;
    }

    @Override
    public String getImagePath() {
        return mImagePath;
    }

    @Override
    public PageCamPostIt getPostItData() {
        return mPostItData;
    }

    @Override
    public List<MagicTag> getTags() {
        return mMagicTags;
    }

    /**
     * Folds the 64-bit id into an int by XORing its upper and lower halves; for example, id
     * 0x100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        return (int) (mId ^ (mId >>> 32));
    }

    @Override
    public boolean isAutoCapture() {
        return mAutoCapture;
    }

    @Override
    public boolean isMagicMode() {
        return mMagicMode;
    }

    /**
     * Booleans are written as single bytes, 1 or 0. The Parcel constructor reads the fields back
     * in this exact order, so adding or moving a field means changing both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mImagePath);
        dest.writeByte((byte) (mMagicMode ? 1 : 0));
        dest.writeByte((byte) (mAutoCapture ? 1 : 0));
        dest.writeParcelable(mImageMode, flags);
        dest.writeParcelable(mDetectedMode, flags);
        dest.writeTypedList(mMagicTags);
        dest.writeSerializable(mPostItData);
    }

    private MagicImageResult(Parcel in) {
        mId = in.readLong();
        mImagePath = in.readString();
        mMagicMode = in.readByte() != 0;
        mAutoCapture = in.readByte() != 0;
        mImageMode = in.readParcelable(ImageMode.class.getClassLoader());
        mDetectedMode = in.readParcelable(ImageMode.class.getClassLoader());

        // The reading side fills a newly made ArrayList with tags recreated through
        // MagicTag.CREATOR.
        mMagicTags = new ArrayList<>();
        in.readTypedList(mMagicTags, MagicTag.CREATOR);
        mPostItData = (PageCamPostIt) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MagicImageResult> CREATOR = new Parcelable.Creator<MagicImageResult>() {
        @Override
        public MagicImageResult createFromParcel(Parcel in) {
            return new MagicImageResult(in);
        }

        @Override
        public MagicImageResult[] newArray(int size) {
            return new MagicImageResult[size];
        }
    };
}
