/*
 * A parcelable span that carries one optional size string and reports ABSOLUTE_SPAN_ID as its
 * type. It declares no drawing methods. writeToParcel and the Parcel constructor must stay in
 * step: a presence byte comes first, then the string only when that byte is 1.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAbsoluteSizeSpan implements EvernoteCustomSpan {
    public static final Parcelable.Creator<EvernoteAbsoluteSizeSpan> CREATOR = new Parcelable.Creator<EvernoteAbsoluteSizeSpan>() {
        @Override
        public EvernoteAbsoluteSizeSpan createFromParcel(Parcel in) {
            return new EvernoteAbsoluteSizeSpan(in);
        }

        @Override
        public EvernoteAbsoluteSizeSpan[] newArray(int size) {
            return new EvernoteAbsoluteSizeSpan[size];
        }
    };
    public String mSize;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteAbsoluteSizeSpan(String size) {
        this.mSize = size;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 byte stands for a null size, and the Parcel constructor then leaves mSize null.
        if (this.mSize == null) {
            dest.writeByte((byte) 0);
            return;
        }
        dest.writeByte((byte) 1);
        dest.writeString(this.mSize);
    }

    public EvernoteAbsoluteSizeSpan(Parcel in) {
        if (in.readByte() == (byte) 1) {
            this.mSize = in.readString();
        }
    }

    @Override
    public int getSpanType() {
        // Equals EvernoteCustomSpan.ABSOLUTE_SPAN_ID.
        return 1007;
    }
}
