/*
 * Holds one picker entry's fields behind getters and setters, and writes them to a Parcel so lists
 * of entries can travel in an Intent extra. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them, and CREATOR builds entries through that constructor.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One picture or video of the album picker: its file path, a thumbnail path (the file itself
 * when no thumbnail was made), its media type and the picker's selection flag. Passed back to
 * callers in the "EXTRA_CHECKED_IMAGES" list.
 */
public class AlbumFile implements Parcelable {
    /**
     * These are the values of mMediaType, and a new entry starts as TYPE_IMAGE.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private String mPath;
    private String mName;
    private String mThumbPath;
    private String mMimeType;
    private int mMediaType = TYPE_IMAGE;
    private long mAddDate;
    private long mSize;
    private long mDuration;
    private boolean isChecked;

    public AlbumFile() {
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** The thumbnail to show; the file's own path when it has none. */
    public String getThumbPath() {
        // Both a null and an empty thumbnail path fall back to mPath.
        return TextUtils.isEmpty(mThumbPath) ? mPath : mThumbPath;
    }

    public void setThumbPath(String thumbPath) {
        mThumbPath = thumbPath;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public boolean isVideo() {
        // A file counts as video by its media type or by a MIME type starting with "video/". For
        // example, TYPE_IMAGE with "video/mp4" still reports true.
        return mMediaType == TYPE_VIDEO || (mMimeType != null && mMimeType.startsWith("video/"));
    }

    public long getAddDate() {
        return mAddDate;
    }

    public void setAddDate(long addDate) {
        mAddDate = addDate;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor's read order, so changing one means
        // changing the other.
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeString(mThumbPath);
        dest.writeString(mMimeType);
        dest.writeInt(mMediaType);
        dest.writeLong(mAddDate);
        dest.writeLong(mSize);
        dest.writeLong(mDuration);
        // The boolean is written as the byte 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    protected AlbumFile(Parcel in) {
        mPath = in.readString();
        mName = in.readString();
        mThumbPath = in.readString();
        mMimeType = in.readString();
        mMediaType = in.readInt();
        mAddDate = in.readLong();
        mSize = in.readLong();
        mDuration = in.readLong();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel source) {
            return new AlbumFile(source);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
