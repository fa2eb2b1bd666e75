package com.evernote.note.composer.richtext.Views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved state of one block (row) of the rich-text note, used for undo and for restoring the
 * editor: which kind of block it is (mViewType, the factory that rebuilds it), whether it had the
 * focus, and its id. Subclasses add their own fields and write them after the base ones
 * (type, focus, id, in that order).
 */
public abstract class RVGSavedInstance implements Parcelable {

    public String mViewType;
    public boolean mHasFocus;
    public long mViewGroupId;

    protected RVGSavedInstance(long viewGroupId, boolean hasFocus) {
        this.mViewGroupId = viewGroupId;
        this.mHasFocus = hasFocus;
    }

    protected RVGSavedInstance(Parcel parcel) {
        this.mViewType = parcel.readString();
        this.mHasFocus = parcel.readInt() != 0;
        this.mViewGroupId = parcel.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mViewType);
        dest.writeInt(mHasFocus ? 1 : 0);
        dest.writeLong(mViewGroupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return mViewType + "[id=" + mViewGroupId + ", focus=" + mHasFocus + "]";
    }
}
