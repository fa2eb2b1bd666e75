/*
 * LinearLayout that clamps its own width and height to fractions of the screen, chosen by whether
 * the screen is taller than it is wide, and that can hand its touch events to an interceptor.
 * onMeasure first measures normally. Then, only in dimensions measured under AT_MOST, it raises a
 * size that is below its minimum fraction or lowers one that is above its maximum, and measures
 * again with exact specs.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import app.tortavex.StyleableAttrs;

/**
 * A layout that can scale itself as a fraction of the overall screen size
 * and can also intercept touches.
 */
public class WeightedLinearLayout extends LinearLayout {

    interface TouchInterceptor {
        boolean intercept(MotionEvent ev);
    }

    /**
     * Each bound is a fraction of the screen dimension; 0 turns that bound off, and it is the
     * default, including for the one-argument constructor.
     */
    private float portraitMinWidth;
    private float landscapeMinWidth;
    private float portraitMaxWidth;
    private float landscapeMaxWidth;

    private float portraitMinHeight;
    private float landscapeMinHeight;
    private float portraitMaxHeight;
    private float landscapeMaxHeight;

    private TouchInterceptor touchInterceptor = null;

    public WeightedLinearLayout(Context context) {
        super(context);
    }

    public WeightedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.WEIGHTED_LINEAR_LAYOUT);

        // Styleable indices 0 to 3 hold the landscape bounds and 4 to 7 the portrait bounds, as
        // assigned here.
        landscapeMinWidth = ta.getFloat(3, 0f);
        portraitMinWidth = ta.getFloat(7, 0f);
        landscapeMaxWidth = ta.getFloat(2, 0f);
        portraitMaxWidth = ta.getFloat(6, 0f);

        landscapeMinHeight = ta.getFloat(1, 0f);
        portraitMinHeight = ta.getFloat(5, 0f);
        landscapeMaxHeight = ta.getFloat(0, 0f);
        portraitMaxHeight = ta.getFloat(4, 0f);

        ta.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When an interceptor is set, it decides both interception here and handling in
        // onTouchEvent; without one, the layout intercepts nothing.
        if (this.touchInterceptor != null) {
            return this.touchInterceptor.intercept(ev);
        } else {
            return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

        // Orientation comes from the display size, so a square display counts as landscape.
        final boolean isPortrait = dm.widthPixels < dm.heightPixels;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int weightedWidth = 0;
        int weightedHeight = 0;
        boolean isWidthWeighted = false;

        // measure ourselves normally, so we can see if we need to re-measure
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // see if we need to use fixed width
        final int fixedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        final float minWidth = (isPortrait) ? portraitMinWidth : landscapeMinWidth;
        final float maxWidth = (isPortrait) ? portraitMaxWidth : landscapeMaxWidth;

        if (widthMode == MeasureSpec.AT_MOST) {
            weightedWidth = (int) (dm.widthPixels * minWidth);
            int maxWeightedWidth = (int) (dm.widthPixels * maxWidth);
            // Example: a portrait display 1080 pixels wide with a minimum of 0.5 gives 540, so a
            // first measure of 400 becomes 540. The minimum is checked first, so when it applies,
            // the maximum is not checked.
            if (minWidth > 0.0f && width < weightedWidth) { // do nothing if we're bigger than the min size
                width = weightedWidth;
                isWidthWeighted = true;
            } else if (maxWidth > 0.0f && width > maxWeightedWidth) {
                width = maxWeightedWidth;
                isWidthWeighted = true;
            }
        }

        // see if we need to use fixed height
        final int fixedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        final float minHeight = (isPortrait) ? portraitMinHeight : landscapeMinHeight;
        final float maxHeight = (isPortrait) ? portraitMaxHeight : landscapeMaxHeight;

        boolean isHeightWeighted = false;
        if (heightMode == MeasureSpec.AT_MOST) {
            weightedHeight = (int) (dm.heightPixels * minHeight);
            int maxWeightedHeight = (int) (dm.heightPixels * maxHeight);
            if (minHeight > 0.0f && height < weightedHeight) { // do nothing if we're bigger than the min size
                height = weightedHeight;
                isHeightWeighted = true;
            } else if (maxHeight > 0.0f && height > maxWeightedHeight) {
                height = maxWeightedHeight;
                isHeightWeighted = true;
            }
        }

        // measure again if we need to
        if (isWidthWeighted || isHeightWeighted) {
            // weightedWidth and weightedHeight are reused here as measure specs; a dimension that
            // was not adjusted is pinned to its first measured size, so the second pass changes
            // only the adjusted one.
            weightedWidth = isWidthWeighted ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : fixedWidthMeasureSpec;
            weightedHeight = isHeightWeighted ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : fixedHeightMeasureSpec;
            super.onMeasure(weightedWidth, weightedHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With an interceptor set, its result replaces the default touch handling.
        if (this.touchInterceptor != null) {
            return this.touchInterceptor.intercept(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        this.touchInterceptor = interceptor;
    }
}
