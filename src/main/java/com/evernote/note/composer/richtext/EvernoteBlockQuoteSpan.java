/*
 * A parcelable span holding one optional style string, with BLOCKQUOTE_SPAN_ID as its type. It
 * declares no drawing methods. Its Parcel layout is a presence byte followed by the string only
 * when that byte is 1, and the constructor reads it back in the same order.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;

public class EvernoteBlockQuoteSpan implements EvernoteCustomSpan {
    public static final Parcelable.Creator<EvernoteBlockQuoteSpan> CREATOR = new Parcelable.Creator<EvernoteBlockQuoteSpan>() {
        @Override
        public EvernoteBlockQuoteSpan createFromParcel(Parcel in) {
            return new EvernoteBlockQuoteSpan(in);
        }

        @Override
        public EvernoteBlockQuoteSpan[] newArray(int size) {
            return new EvernoteBlockQuoteSpan[size];
        }
    };
    public String mStyle;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteBlockQuoteSpan(String style) {
        this.mStyle = style;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A 0 byte with no string stands for null, so the reader leaves mStyle null.
        if (this.mStyle == null) {
            dest.writeByte((byte) 0);
            return;
        }
        dest.writeByte((byte) 1);
        dest.writeString(this.mStyle);
    }

    public EvernoteBlockQuoteSpan(Parcel in) {
        if (in.readByte() == (byte) 1) {
            this.mStyle = in.readString();
        }
    }

    @Override
    public int getSpanType() {
        // Equals EvernoteCustomSpan.BLOCKQUOTE_SPAN_ID.
        return 1006;
    }
}
