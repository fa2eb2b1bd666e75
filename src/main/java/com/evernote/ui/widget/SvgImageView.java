/*
 * Shows a drawable chosen by resource id, mapping a raw resource to the drawable of the same name.
 * When asked, it sets its height from its measured width and the picture's aspect ratio, and it
 * clips drawing to a shape whose top corners, bottom corners or both are rounded. Setting the
 * picture or the height mode asks for a new layout; setting corners asks only for a redraw.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view for the app's vector art, set by resource id; it can round its top or bottom
 * corners and take the height that keeps the picture's aspect ratio.
 */
public class SvgImageView extends AppCompatImageView {

    private float cornerRadius;
    private boolean roundTop;
    private boolean roundBottom;
    private boolean adjustHeight;
    private final Path clipPath = new Path();

    public SvgImageView(Context context) {
        super(context);
    }

    public SvgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the picture of that resource (a drawable, or a raw resource with a drawable of the same name). */
    public void setRawResourceId(int resId) {
        // Any resource that is not raw is used as the drawable id as it is.
        int drawableId = resId;
        try {
            String type = getResources().getResourceTypeName(resId);
            if ("raw".equals(type)) {
                // getIdentifier gives 0 when the package has no drawable of that entry name, which
                // clears the image below.
                int id = getResources().getIdentifier(getResources().getResourceEntryName(resId), "drawable",
                        getContext().getPackageName());
                drawableId = id != 0 ? id : 0;
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            // An id the resources do not know clears the image instead of throwing.
            drawableId = 0;
        }
        if (drawableId != 0) {
            setImageResource(drawableId);
        } else {
            setImageDrawable(null);
        }
        // A new picture may have another aspect ratio, which changes the adjusted height.
        requestLayout();
    }

    public void setCorners(float radius, boolean top, boolean bottom) {
        cornerRadius = radius;
        roundTop = top;
        roundBottom = bottom;
        invalidate();
    }

    public void setAdjustHeight(boolean adjust) {
        adjustHeight = adjust;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal measure runs first, so its width is the base for the adjusted height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Drawable d = getDrawable();
        if (adjustHeight && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            int width = getMeasuredWidth();
            // The height spec is ignored here: a measured width of 300 and a 200×100 picture give
            // a height of 150.
            int height = Math.round(width * (float) d.getIntrinsicHeight() / d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no radius or no edge chosen, drawing is not clipped at all.
        if (cornerRadius > 0 && (roundTop || roundBottom)) {
            float t = roundTop ? cornerRadius : 0;
            float b = roundBottom ? cornerRadius : 0;
            clipPath.reset();
            // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so t rounds the top edge and b the bottom.
            clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()),
                    new float[]{t, t, t, t, b, b, b, b}, Path.Direction.CW);
            // Save and restore keep the clip to the image's own drawing.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
