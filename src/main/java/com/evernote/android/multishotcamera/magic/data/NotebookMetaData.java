package com.evernote.android.multishotcamera.magic.data;


import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.c_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Parcelable carrier of the target notebook; the read order in the Parcel constructor must match
 * writeToParcel exactly.
 */
public class NotebookMetaData implements Parcelable {

    private final String mNotebookGuid;
    private final String mOriginalGuid;
    private final boolean mLinked;
    private final boolean mBusiness;
    private final boolean mAllowNotebookChange;

    /**
     * Returns the meta data if it was stored in the bundle, otherwise {@code null}.
     */
    public static NotebookMetaData fromBundle(@NonNull Bundle bundle) {
        // The parcelable sits in a nested bundle under the same key; putInBundle() writes it the
        // same way, so both must change together.
        Bundle child = bundle.getBundle("NOTEBOOK_META_DATA");
        if (child != null) {
            return child.getParcelable("NOTEBOOK_META_DATA");
        } else {
            return null;
        }
    }

    /**
     * Store the notebook meta data in a bundle, or remove it if {@code metaData} is {@code null}.
     */
    public static void putInBundle(@NonNull Bundle bundle, @Nullable NotebookMetaData metaData) {
        if (metaData != null) {
            Bundle child = new Bundle();
            child.putParcelable("NOTEBOOK_META_DATA", metaData);
            bundle.putBundle("NOTEBOOK_META_DATA", child);
        } else {
            // Removes the nested bundle, so a later fromBundle() returns null.
            bundle.remove("NOTEBOOK_META_DATA");
        }
    }

    /**
     * @return The notebook GUID.
     */
    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    /**
     * @return The original notebook GUID.
     */
    public String getOriginalGuid() {
        return mOriginalGuid;
    }

    /**
     * @return Whether the notebook may be changed.
     */
    public boolean isAllowNotebookChange() {
        return mAllowNotebookChange;
    }

    /**
     * @return {@code true} if the corresponding notebook is a business notebook, {@code false} otherwise.
     */
    public boolean isBusiness() {
        return mBusiness;
    }

    /**
     * @return {@code true} if the corresponding notebook is a linked notebook, {@code false} otherwise.
     */
    public boolean isLinked() {
        return mLinked;
    }

    public NotebookMetaData(String notebookGuid, String originalGuid, boolean linked, boolean business,
            boolean allowNotebookChange) {

        mNotebookGuid = notebookGuid;
        mOriginalGuid = originalGuid;
        mLinked = linked;
        mBusiness = business;
        mAllowNotebookChange = allowNotebookChange;
    }

    private NotebookMetaData(Parcel in) {
        mNotebookGuid = in.readString();
        mOriginalGuid = in.readString();
        // Booleans travel as one byte each: 1 for true, 0 for false; any non-zero byte reads as
        // true.
        mLinked = in.readByte() != 0;
        mBusiness = in.readByte() != 0;
        mAllowNotebookChange = in.readByte() != 0;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("NotebookMetaData{mNotebookGuid='");
        c_2.appendWithChar(sb, mNotebookGuid, '\'', ", mOriginalGuid='");
        c_2.appendWithChar(sb, mOriginalGuid, '\'', ", mLinked=");
        return sb.append(mLinked).append(", mBusiness=").append(mBusiness).append(", mAllowNotebookChange=")
                .append(mAllowNotebookChange).append('}').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the Parcel layout: two strings, then linked, business and
        // allowNotebookChange bytes.
        dest.writeString(mNotebookGuid);
        dest.writeString(mOriginalGuid);
        dest.writeByte((byte) (mLinked ? 1 : 0));
        dest.writeByte((byte) (mBusiness ? 1 : 0));
        dest.writeByte((byte) (mAllowNotebookChange ? 1 : 0));
    }

    public static final Creator<NotebookMetaData> CREATOR = new Creator<NotebookMetaData>() {
        @Override
        public NotebookMetaData createFromParcel(Parcel in) {
            return new NotebookMetaData(in);
        }

        @Override
        public NotebookMetaData[] newArray(int size) {
            return new NotebookMetaData[size];
        }
    };
}
