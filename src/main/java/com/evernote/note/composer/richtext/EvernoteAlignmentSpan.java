/*
 * A parcelable span that carries one optional style string plus an mPersisted flag, with
 * ALIGNMENT_SPAN_ID as its type. Only the style crosses a Parcel: a presence byte, then the string
 * when that byte is 1.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteAlignmentSpan implements EvernoteCustomSpan {
    public static final Parcelable.Creator<EvernoteAlignmentSpan> CREATOR = new Parcelable.Creator<EvernoteAlignmentSpan>() {
        @Override
        public EvernoteAlignmentSpan createFromParcel(Parcel in) {
            return new EvernoteAlignmentSpan(in);
        }

        @Override
        public EvernoteAlignmentSpan[] newArray(int size) {
            return new EvernoteAlignmentSpan[size];
        }
    };
    /**
     * Not written to the Parcel, so a span rebuilt from a Parcel always starts with this set to
     * false.
     */
    public boolean mPersisted;
    public String mStyle;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteAlignmentSpan(String style) {
        this.mStyle = style;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null style is written as a lone 0 byte, and reading it back leaves mStyle null.
        if (this.mStyle == null) {
            dest.writeByte((byte) 0);
            return;
        }
        dest.writeByte((byte) 1);
        dest.writeString(this.mStyle);
    }

    public EvernoteAlignmentSpan(Parcel in) {
        if (in.readByte() == (byte) 1) {
            this.mStyle = in.readString();
        }
    }

    @Override
    public int getSpanType() {
        // Equals EvernoteCustomSpan.ALIGNMENT_SPAN_ID.
        return 1008;
    }
}
