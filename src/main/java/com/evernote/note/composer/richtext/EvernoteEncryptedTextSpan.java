/*
 * A replacement span that draws a fixed-width indicator image in place of the characters it
 * covers. It holds the same payload, cipher, cipher length and hint strings as
 * EvernoteDecryptedTextSpan, and its Parcel layout matches that span's field for field. Layout
 * asks getSize for a constant width. draw then stretches a lazily decoded bitmap across that
 * width, between the line's top and bottom, inset by 3 px.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;
import com.obnevio.evertask.R;

public class EvernoteEncryptedTextSpan extends ReplacementSpan implements EvernoteCustomSpan {
    public static final String DEFAULT_STR = ". ";
    /**
     * Read once, when the class loads, from a dimension resource and truncated to an int, so the
     * app context must exist before this class is first used.
     */
    public static final int ENCRYPTED_VIEW_SIZE_IN_PX = ((int) Evernote.getAppContext().getResources().getDimension(R.dimen.encrypted_view_width));
    public static final Parcelable.Creator<EvernoteEncryptedTextSpan> CREATOR = new Parcelable.Creator<EvernoteEncryptedTextSpan>() {
        @Override
        public EvernoteEncryptedTextSpan createFromParcel(Parcel in) {
            return new EvernoteEncryptedTextSpan(in);
        }

        @Override
        public EvernoteEncryptedTextSpan[] newArray(int size) {
            return new EvernoteEncryptedTextSpan[size];
        }
    };
    /**
     * Vertical inset in px; draw applies the same 3 px as a literal.
     */
    public static final int PADDING = 3;
    /**
     * Decoded on the first draw and then reused by this span instance; it is never parceled.
     */
    private Bitmap mBitmap;
    public String mCipher;
    public String mCipherLen;
    public String mEncryptedText;
    public String mHint;
    /**
     * Not parceled, so it is always false after unparcelling.
     */
    public boolean mPersisted;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteEncryptedTextSpan(String encryptedText, String cipher, String cipherLen, String hint) {
        this.mEncryptedText = encryptedText;
        this.mCipher = cipher;
        this.mCipherLen = cipherLen;
        this.mHint = hint;
    }

    @Override
    public int getSpanType() {
        return 1000;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Ignores the text and leaves fm untouched, so the span always takes this width and does
        // not change the line height.
        return ENCRYPTED_VIEW_SIZE_IN_PX;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (this.mBitmap == null) {
            this.mBitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.text_encryption_indicator);
        }
        Rect src = new Rect(0, 0, this.mBitmap.getWidth(), this.mBitmap.getHeight());
        // The source is the whole bitmap. The destination is ENCRYPTED_VIEW_SIZE_IN_PX wide and 6
        // px shorter than the line box, so the image is scaled to fit; with top 0 and bottom 40 it
        // covers y 3 to 37.
        canvas.drawBitmap(this.mBitmap, src, new RectF(x, (float) (top + 3), ((float) ENCRYPTED_VIEW_SIZE_IN_PX) + x, (float) (bottom - 3)), paint);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a presence byte and then the value for each field, in the same order as the
        // Parcel constructor reads them.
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
            return;
        }
        dest.writeByte((byte) 0);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a 0 flag leaves the field null.
     */
    public EvernoteEncryptedTextSpan(Parcel in) {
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
}
