/*
 * A stateless marker span with READ_ONLY_SPAN_ID as its type. It changes nothing about how text is
 * drawn and writes nothing to a Parcel, so instances differ only by identity.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteReadOnlySpan extends CharacterStyle implements EvernoteCustomSpan {
    public static final Parcelable.Creator<EvernoteReadOnlySpan> CREATOR = new Parcelable.Creator<EvernoteReadOnlySpan>() {
        @Override
        public EvernoteReadOnlySpan createFromParcel(Parcel in) {
            return new EvernoteReadOnlySpan(in);
        }

        @Override
        public EvernoteReadOnlySpan[] newArray(int size) {
            return new EvernoteReadOnlySpan[size];
        }
    };

    public EvernoteReadOnlySpan() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getSpanType() {
        return 1002;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
    }

    /**
     * Writes no bytes, which matches the Parcel constructor reading none.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public EvernoteReadOnlySpan(Parcel in) {
    }
}
