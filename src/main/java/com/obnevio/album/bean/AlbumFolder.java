/*
 * Groups album files under one name, with a checked flag, and can travel through a Parcel. The
 * writer and the Parcel constructor must use the same order (name, file list, then the checked
 * byte), or the fields are read back shifted.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AlbumFolder implements Parcelable {
    private String mName;
    private boolean isChecked;
    private ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();

    public AlbumFolder() {
    }

    public void addAlbumFile(AlbumFile albumFile){
        mAlbumFiles.add(albumFile);
    }

    /**
     * Returns the live list, so callers that add or remove entries change this folder.
     */
    public ArrayList<AlbumFile> getAlbumFiles(){
        return mAlbumFiles;
    }

    public String getName() {
        return mName;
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

    public void setName(String name) {
        mName = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        dest.writeTypedList(this.mAlbumFiles);
        // The flag is stored as one byte, 1 for checked and 0 otherwise; any nonzero byte reads
        // back as checked.
        dest.writeByte((byte) (isChecked ? 1: 0));
    }

    protected AlbumFolder(Parcel in) {
        this.mName = in.readString();
        this.mAlbumFiles = in.createTypedArrayList(AlbumFile.CREATOR);
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AlbumFolder> CREATOR =
            new Parcelable.Creator<AlbumFolder>() {
        @Override
        public AlbumFolder createFromParcel(Parcel source) {
            return new AlbumFolder(source);
        }

        @Override
        public AlbumFolder[] newArray(int size) {
            return new AlbumFolder[size];
        }
    };
}
