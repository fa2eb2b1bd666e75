/*
 * Sizes the view from the drawable's aspect ratio whenever the parent gives a width. Otherwise it
 * falls back to the platform's measuring.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fills its width and takes the height that keeps the picture's aspect ratio.
 */
public class AutoFitImageView extends AppCompatImageView {

    public AutoFitImageView(Context context) {
        super(context);
    }

    public AutoFitImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // The fallback covers a missing drawable, one without an intrinsic size (which reports
        // -1), or an UNSPECIFIED width, which gives no width to scale from.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 300 and a 400x200 drawable give 300 * 200 / 400 = 150; the height
            // spec is not consulted.
            int height = Math.round(width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
