/*
 * Records a size proportion together with a tag name and parallel arrays of attribute names and
 * values, with RELATIVE_SPAN_ID as its type. The constructor requires the two arrays to be the
 * same length when both are given. Parceling writes the proportion and the encrypted-span flag,
 * then the tag and its attribute pairs only when a tag name exists. The two persisted flags are
 * not parceled.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteRelativeSizeSpan implements EvernoteCustomSpan {
    public static final Parcelable.Creator<EvernoteRelativeSizeSpan> CREATOR = new Parcelable.Creator<EvernoteRelativeSizeSpan>() {
        @Override
        public EvernoteRelativeSizeSpan createFromParcel(Parcel in) {
            return new EvernoteRelativeSizeSpan(in);
        }

        @Override
        public EvernoteRelativeSizeSpan[] newArray(int size) {
            return new EvernoteRelativeSizeSpan[size];
        }
    };
    public String[] mAttrs;
    public boolean mPartOfEncryptedSpan;
    public boolean mPersistedEnd;
    public boolean mPersistedStart;
    public float mProportion;
    public String mTagName;
    public String[] mVals;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteRelativeSizeSpan(float proportion, String tagName, String[] attrs, String[] vals) {
        this.mProportion = proportion;
        this.mTagName = tagName;
        this.mAttrs = attrs;
        this.mVals = vals;
        // The fields are set before this check, but a mismatch throws, so no instance with unequal
        // arrays is returned; for example, 2 attrs with 1 val fails.
        if (attrs != null && vals != null && attrs.length != vals.length) {
            throw new IllegalArgumentException("invalid param");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(this.mProportion);
        // The boolean is written as int 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.mPartOfEncryptedSpan ? 1 : 0);
        if (this.mTagName != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.mTagName);
            // If either array is missing, a count of 0 is written with no pairs after it, so the
            // reader leaves both arrays null.
            if (this.mAttrs == null || this.mVals == null) {
                dest.writeInt(0);
            } else {
                int i;
                // The count comes from mAttrs. The constructor check keeps mVals the same length,
                // as long as neither public array is replaced later.
                int l = this.mAttrs.length;
                dest.writeInt(l);
                for (i = 0; i < l; i++) {
                    dest.writeString(this.mAttrs[i]);
                    dest.writeString(this.mVals[i]);
                }
            }
        } else {
            // Without a tag name, the attribute arrays are not written at all, even when they are
            // set.
            dest.writeByte((byte) 0);
        }
    }

    public EvernoteRelativeSizeSpan(Parcel in) {
        // Starts true and is cleared unless the stored int is exactly 1.
        boolean partOfEncryptedSpan = true;
        this.mProportion = in.readFloat();
        if (in.readInt() != 1) {
            partOfEncryptedSpan = false;
        }
        this.mPartOfEncryptedSpan = partOfEncryptedSpan;
        if (in.readByte() == (byte) 1) {
            this.mTagName = in.readString();
            int length = in.readInt();
            // A count of 0 leaves mAttrs and mVals null rather than empty.
            if (length > 0) {
                this.mAttrs = new String[length];
                this.mVals = new String[length];
                for (int i = 0; i < length; i++) {
                    this.mAttrs[i] = in.readString();
                    this.mVals[i] = in.readString();
                }
            }
        }
    }

    @Override
    public int getSpanType() {
        return 1004;
    }
}
