package com.evernote.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.tortavex.StyleableAttrs;

/**
 * A LinearLayout whose measured width is capped at a maxWidth attribute.
 */
public class RedesignMaxWidthLinearLayout extends LinearLayout {

    private int maxWidth = Integer.MAX_VALUE;

    public RedesignMaxWidthLinearLayout(Context context) {
        super(context);
    }

    public RedesignMaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.RedesignMaxWidthLinearLayout);

        // Read the maximum width attribute
        maxWidth = a.getDimensionPixelSize(5, Integer.MAX_VALUE);

        // Always recycle an instance of TypedAttribute once we are done.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The cap only applies when it is narrower than the offered size, and the original spec
        // mode is kept.
        if (maxWidth > 0 && maxWidth < specWidth) {  //only interfere if the view is wider than our max width
            int specMode = MeasureSpec.getMode(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, specMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
