/*
 * Caps the width a parent offers before RelativeLayout measures, so the layout and its children
 * fit within the maximum; a maxWidth of zero or less leaves measuring as it is.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout that never measures wider than its maximum width (0: no maximum).
 */
public class MaxWidthRelativeLayout extends RelativeLayout {

    private int maxWidth;

    public MaxWidthRelativeLayout(Context context) {
        super(context);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxWidthRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // A new cap changes the measured size, so a new layout pass is asked for, not only a
        // redraw.
        requestLayout();
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a larger offer is cut: with maxWidth 600, an EXACTLY 1000 spec becomes EXACTLY 600,
        // while AT_MOST 400 passes unchanged.
        if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            // UNSPECIFIED turns into AT_MOST, so the layout may still end up narrower than the
            // cap.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.AT_MOST : MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
