/*
 * Draws the image clipped to a circle centred in the view, whose radius is half the view's shorter
 * side. After that it strokes a ring just inside that circle, but only if the border color is not
 * 0 and the width is positive.
 */
package com.evernote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image clipped to a circle, with an optional border ring.
 */
public class CircleImageView extends AppCompatImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private float mBorderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The default border is 2dp in pixels, e.g. 4px at density 2; color 0 keeps it hidden
        // until setBorderColor is called.
        mBorderWidth = 2f * context.getResources().getDisplayMetrics().density;
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(0);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public int getBorderColor() {
        return mBorderPaint.getColor();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        mClip.reset();
        mClip.addCircle(cx, cy, radius, Path.Direction.CW);
        // Restoring to the saved count removes the circle clip again before the border is drawn.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (mBorderPaint.getColor() != 0 && mBorderWidth > 0f) {
            // A stroke is centred on its path, so shrinking the radius by half the width keeps the
            // ring inside the circle: a 100x60 view with a 4px border draws its ring at radius 28
            // around (50, 30).
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
