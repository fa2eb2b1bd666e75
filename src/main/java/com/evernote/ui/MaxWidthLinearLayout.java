/*
 * A LinearLayout that caps its width. The cap is read once from styled attributes, and onMeasure
 * shrinks the incoming width spec to it while keeping the spec's mode.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.tortavex.StyleableAttrs;

public class MaxWidthLinearLayout extends LinearLayout {

    private int maxWidth = Integer.MAX_VALUE;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.layoutAttrs);
        // A missing attribute leaves the cap at Integer.MAX_VALUE, which never triggers the clamp.
        maxWidth = ta.getDimensionPixelSize(5, Integer.MAX_VALUE);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 600px cap with a 1080px AT_MOST spec becomes 600px AT_MOST. A cap of zero or
        // below is ignored.
        if (maxWidth > 0 && maxWidth < width) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
