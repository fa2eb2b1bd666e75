/*
 * Carries the state of a preview session through a Parcel: the files to page through, the files
 * checked so far, the page shown and the selection limit. The add methods append to the lists and
 * the getters return them live, so callers edit the stored lists directly. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PreviewFile implements Parcelable {
    //用于预览
    private ArrayList<AlbumFile> mAllFiles = new ArrayList<>();
    //记录预览时被选中的文件
    private ArrayList<AlbumFile> mCheckedFiles = new ArrayList<>();
    //记录当前预览的位置
    private int mCurrentPosition;
    //最多可选择的数量
    private int mLimitCount;

    public PreviewFile() {
        mAllFiles.clear();
        mCheckedFiles.clear();
    }

    /**
     * Appends rather than replaces, so calling it twice with the same list holds each file twice.
     */
    public void addAllFiles(ArrayList<AlbumFile> allFiles) {
        mAllFiles.addAll(allFiles);
    }

    public void addCheckedFiles(ArrayList<AlbumFile> checkedFiles) {
        mCheckedFiles.addAll(checkedFiles);
    }

    public ArrayList<AlbumFile> getAllFiles() {
        return mAllFiles;
    }

    public ArrayList<AlbumFile> getCheckedFiles() {
        return mCheckedFiles;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getLimitCount() {
        return mLimitCount;
    }

    public void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    public void setLimitCount(int limitCount) {
        // Stays 0 until set, since an int field defaults to 0.
        mLimitCount = limitCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.mAllFiles);
        dest.writeTypedList(this.mCheckedFiles);
        // The two ints follow the lists, matching the order in which the Parcel constructor reads
        // them back.
        dest.writeInt(this.mCurrentPosition);
        dest.writeInt(this.mLimitCount);
    }

    private PreviewFile(Parcel in) {
        this.mAllFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.mCheckedFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.mCurrentPosition = in.readInt();
        this.mLimitCount = in.readInt();
    }

    public static final Parcelable.Creator<PreviewFile> CREATOR
            = new Parcelable.Creator<PreviewFile>() {
        @Override
        public PreviewFile createFromParcel(Parcel source) {
            return new PreviewFile(source);
        }

        @Override
        public PreviewFile[] newArray(int size) {
            return new PreviewFile[size];
        }
    };

}
