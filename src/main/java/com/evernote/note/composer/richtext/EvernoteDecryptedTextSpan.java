/*
 * A character span that carries four optional strings (encrypted payload, cipher, cipher length
 * and hint) plus an mPersisted flag, with DECRYPTED_SPAN_ID as its type. It leaves the paint
 * unchanged, so covered text draws like plain text. The four strings cross a Parcel as a presence
 * byte plus a value each, in a fixed order that writeToParcel and the Parcel constructor share.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

public class EvernoteDecryptedTextSpan extends CharacterStyle implements EvernoteCustomSpan {
    /**
     * EvernoteImageSpan also uses this colour to fill the box behind its bitmap.
     */
    public static final int BACKGROUND_COLOR = Color.parseColor("#dfdfdf");
    public static final Parcelable.Creator<EvernoteDecryptedTextSpan> CREATOR = new Parcelable.Creator<EvernoteDecryptedTextSpan>() {
        @Override
        public EvernoteDecryptedTextSpan createFromParcel(Parcel in) {
            return new EvernoteDecryptedTextSpan(in);
        }

        @Override
        public EvernoteDecryptedTextSpan[] newArray(int size) {
            return new EvernoteDecryptedTextSpan[size];
        }
    };
    public String mCipher;
    public String mCipherLen;
    public String mEncryptedText;
    public String mHint;
    /**
     * Not parceled, so a span rebuilt from a Parcel has this set to false.
     */
    public boolean mPersisted;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteDecryptedTextSpan(String encryptedText, String cipher, String cipherLen, String hint) {
        this.mEncryptedText = encryptedText;
        this.mCipher = cipher;
        this.mCipherLen = cipherLen;
        this.mHint = hint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is payload, cipher, cipher length, then hint. Changing it here without
        // changing the Parcel constructor would shift every later field.
        if (this.mEncryptedText != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.mEncryptedText);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mCipher != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.mCipher);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mCipherLen != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.mCipherLen);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.mHint != null) {
            dest.writeByte((byte) 1);
            dest.writeString(this.mHint);
            // Returning here skips the trailing 0 byte, which is written only when the hint is
            // null.
            return;
        }
        dest.writeByte((byte) 0);
    }

    /**
     * Each field written as null arrives here as a 0 byte, and the field stays null.
     */
    public EvernoteDecryptedTextSpan(Parcel in) {
        if (in.readByte() == (byte) 1) {
            this.mEncryptedText = in.readString();
        }
        if (in.readByte() == (byte) 1) {
            this.mCipher = in.readString();
        }
        if (in.readByte() == (byte) 1) {
            this.mCipherLen = in.readString();
        }
        if (in.readByte() == (byte) 1) {
            this.mHint = in.readString();
        }
    }

    @Override
    public int getSpanType() {
        return 1001;
    }

    /**
     * Left empty, so covered text keeps the paint's existing colours; BACKGROUND_COLOR is not
     * applied here.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
