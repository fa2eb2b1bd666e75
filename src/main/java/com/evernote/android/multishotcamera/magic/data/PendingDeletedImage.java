/*
 * Carries an image id and the gallery position it had as a fixed pair, and moves them through a
 * Parcel so the pair can travel in a Bundle or Intent and be read back for an undo.
 */
package com.evernote.android.multishotcamera.magic.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image removed from the gallery that can still be brought back (undo): its id and the position it had.
 */
public class PendingDeletedImage implements Parcelable {

    private final long mImageId;
    private final int mPosition;

    public PendingDeletedImage(long imageId, int position) {
        mImageId = imageId;
        mPosition = position;
    }

    /**
     * Reads a long and then an int, the same order in which writeToParcel writes them; changing
     * one order without the other would mix up the id and the position.
     */
    protected PendingDeletedImage(Parcel in) {
        mImageId = in.readLong();
        mPosition = in.readInt();
    }

    public long getImageId() {
        return mImageId;
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mImageId);
        dest.writeInt(mPosition);
    }

    public static final Creator<PendingDeletedImage> CREATOR = new Creator<PendingDeletedImage>() {
        @Override
        public PendingDeletedImage createFromParcel(Parcel in) {
            return new PendingDeletedImage(in);
        }

        @Override
        public PendingDeletedImage[] newArray(int size) {
            return new PendingDeletedImage[size];
        }
    };
}
