// Stand-in for material-menu (com.balysv.materialmenu): a drawable that draws the burger, arrow,
// close (X) or check icon with three stroked lines in one colour.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The icon sits in a 40dp square (times the scale) and is 20dp wide. Each state is three line
 * segments given relative to the centre, in half icon widths; a segment of zero length is not
 * drawn.
 */
public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        /** 3dp lines */
        REGULAR(3),
        /** 2dp lines */
        THIN(2),
        /** 1dp lines */
        EXTRA_THIN(1);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final float SIZE_DP = 40f;
    private static final float ICON_WIDTH_DP = 20f;
    /** Distance between the burger's lines, in half icon widths. */
    private static final float BAR_GAP = 0.6f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private final float halfIconWidth;
    private IconState iconState = IconState.BURGER;

    /**
     * @param scale             multiplies the icon's size
     * @param transformDuration length in ms of an animated change of state; this stand-in only
     *                          changes state at once (setIconState), so it is not used
     */
    public MaterialMenuDrawable(Context context, int color, Stroke stroke, int scale, int transformDuration) {
        float density = context.getResources().getDisplayMetrics().density;
        this.size = Math.round(SIZE_DP * density * scale);
        this.halfIconWidth = ICON_WIDTH_DP * density * scale / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.strokeWidth * density * scale);
        paint.setColor(color);
    }

    /** Shows the given state at once. */
    public void setIconState(IconState state) {
        if (state == null || state == iconState) {
            return;
        }
        iconState = state;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float[] segments = segmentsOf(iconState);
        for (int i = 0; i < segments.length; i += 4) {
            float x1 = segments[i], y1 = segments[i + 1], x2 = segments[i + 2], y2 = segments[i + 3];
            if (x1 == x2 && y1 == y2) {
                continue;
            }
            canvas.drawLine(cx + x1 * halfIconWidth, cy + y1 * halfIconWidth,
                    cx + x2 * halfIconWidth, cy + y2 * halfIconWidth, paint);
        }
    }

    private static float[] segmentsOf(IconState state) {
        switch (state) {
            case ARROW:
                return new float[]{
                        -1f, 0f, 0f, -1f,
                        -1f, 0f, 1f, 0f,
                        -1f, 0f, 0f, 1f};
            case X:
                return new float[]{
                        -0.8f, -0.8f, 0.8f, 0.8f,
                        0f, 0f, 0f, 0f,
                        -0.8f, 0.8f, 0.8f, -0.8f};
            case CHECK:
                return new float[]{
                        -0.85f, 0.05f, -0.25f, 0.65f,
                        0f, 0f, 0f, 0f,
                        -0.25f, 0.65f, 0.9f, -0.55f};
            case BURGER:
            default:
                return new float[]{
                        -1f, -BAR_GAP, 1f, -BAR_GAP,
                        -1f, 0f, 1f, 0f,
                        -1f, BAR_GAP, 1f, BAR_GAP};
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
