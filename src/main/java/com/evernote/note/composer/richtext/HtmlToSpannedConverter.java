package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

import java.util.Locale;

/**
 * Pieces of the ENML-to-text conversion that the editor's views share: reading a text-align value
 * and the span that keeps an element the editor cannot show.
 */
public final class HtmlToSpannedConverter {

    private HtmlToSpannedConverter() {
    }

    /** The layout alignment for a CSS text-align value; left and unknown values give NORMAL. */
    public static Layout.Alignment getAlignment(String value) {
        if (value == null) {
            return Layout.Alignment.ALIGN_NORMAL;
        }
        switch (value.trim().toLowerCase(Locale.US)) {
            case "center":
                return Layout.Alignment.ALIGN_CENTER;
            case "right":
            case "end":
                return Layout.Alignment.ALIGN_OPPOSITE;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    /**
     * Marks text that stands for an element the editor cannot show; it keeps the element's markup
     * so that it is written back unchanged.
     */
    public static class UnsupportedSpan implements EvernoteCustomSpan {

        public static final Parcelable.Creator<UnsupportedSpan> CREATOR = new Parcelable.Creator<UnsupportedSpan>() {
            @Override
            public UnsupportedSpan createFromParcel(Parcel in) {
                return new UnsupportedSpan(in);
            }

            @Override
            public UnsupportedSpan[] newArray(int size) {
                return new UnsupportedSpan[size];
            }
        };

        public final String mTagName;
        public final String mMarkup;

        public UnsupportedSpan(String tagName, String markup) {
            mTagName = tagName;
            mMarkup = markup;
        }

        public UnsupportedSpan(Parcel in) {
            mTagName = in.readString();
            mMarkup = in.readString();
        }

        @Override
        public int getSpanType() {
            return UNSUPPORTED_SPAN_ID;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mTagName);
            dest.writeString(mMarkup);
        }
    }
}
