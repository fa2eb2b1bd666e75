/*
 * A replacement span that draws a drawable resource as an inline image over a box filled with
 * EvernoteDecryptedTextSpan.BACKGROUND_COLOR. getSize decodes the bitmap on its first call and
 * stores the padded width in mSize. draw reuses both, so getSize must run before draw. Only the
 * resource id is parceled, and the bitmap is decoded again after unparcelling.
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

public class EvernoteImageSpan extends ReplacementSpan implements EvernoteCustomSpan {
    public static final String DEFAULT_STR = " ";
    public static final int PADDING_HORIZONTAL = 6;
    public static final int PADDING_VERTICAL = 6;
    public static final Parcelable.Creator<EvernoteImageSpan> CREATOR = new Parcelable.Creator<EvernoteImageSpan>() {
        @Override
        public EvernoteImageSpan createFromParcel(Parcel in) {
            return new EvernoteImageSpan(in);
        }

        @Override
        public EvernoteImageSpan[] newArray(int size) {
            return new EvernoteImageSpan[size];
        }
    };
    /**
     * The width last computed by getSize; draw uses it for both the background box and the bitmap
     * bounds.
     */
    private int mSize;
    Bitmap bitmap;
    int resId;

    @Override
    public int describeContents() {
        return 0;
    }

    public EvernoteImageSpan(int resId) {
        this.resId = resId;
    }

    @Override
    public int getSpanType() {
        return 1003;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // If the resource cannot be decoded, bitmap stays null, the width reported is 0, and the
        // next call tries the decode again.
        if (this.bitmap == null) {
            this.bitmap = BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), this.resId);
        }
        this.mSize = 0;
        if (this.bitmap != null) {
            // Width plus 6 px padding on each side, e.g. a 20 px bitmap gives 32 px.
            this.mSize = this.bitmap.getWidth() + (PADDING_HORIZONTAL * 2);
        }
        return this.mSize;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The box is filled first so that the bitmap is drawn on top of it.
        paint.setColor(EvernoteDecryptedTextSpan.BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, (float) top, ((float) this.mSize) + x, (float) bottom, paint);
        // Insets the bitmap 6 px horizontally, so with mSize 32 at x 0 it fills 6 to 26 and
        // keeps its 20 px width.
        canvas.drawBitmap(this.bitmap, new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight()), new RectF(x + 6.0f, (float) top, (((float) this.mSize) + x) - 6.0f, (float) bottom), paint);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only resId crosses the Parcel; the next getSize rebuilds the bitmap and mSize.
        dest.writeInt(this.resId);
    }

    public EvernoteImageSpan(Parcel in) {
        this.resId = in.readInt();
    }
}
