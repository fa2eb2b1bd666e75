/*
 * Arranges its children in rows from left to right, starting a new row when the next child would
 * cross the right padding, and can shift shorter children down so each row is bottom-aligned.
 * onMeasure and onLayout repeat the same wrapping walk. onMeasure measures each visible child
 * against the width inside the padding and adds up row heights into the reported size. onLayout
 * then places children by their measured sizes and calls alignRowToBottom as each row closes and
 * once more for the last row. Gaps come from WrapLayoutParams margins, which the layout fills from
 * its own spacing values.
 */
package com.evernote.ui.bubblefield;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.tortavex.StyleableAttrs;

import com.evernote.ui.helper.DisplayUtils;

public class WrapLayout extends ViewGroup {
    /**
     * Only gates the bottom alignment in alignRowToBottom; rows wrap whether or not it is set.
     */
    private boolean wrapEnabled;
    private int horizontalSpacing;
    private int verticalSpacing;

    public WrapLayout(Context context) {
        this(context, null);
    }

    public WrapLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Spacing defaults to 1dp in both directions and wrapEnabled defaults to off. With attributes,
     * indices 1, 2 and 0 of the styled array supply horizontal spacing, vertical spacing and the
     * flag, and the array is recycled once read.
     */
    public WrapLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.getResources();
        int spacing = DisplayUtils.dpToPx(1.0F);
        if (attrs == null) {
            this.horizontalSpacing = spacing;
            this.verticalSpacing = spacing;
            this.wrapEnabled = false;
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.WRAP_LAYOUT, defStyle, 0);
            this.horizontalSpacing = a.getDimensionPixelSize(1, spacing);
            this.verticalSpacing = a.getDimensionPixelSize(2, spacing);
            this.wrapEnabled = a.getBoolean(0, false);
            a.recycle();
        }

    }

    /**
     * Shifts each visible child in [start, end) down by the gap between the row height and its own
     * height plus vertical margin, keeping its size. For example, a row height of 40 and a child
     * 30 high with margin 2 moves that child down 8. Does nothing when wrapEnabled is off, and
     * returns start unchanged.
     */
    private int alignRowToBottom(int maxChildHeight, int start, int end) {
        if (this.wrapEnabled) {
            for (int i = start; i < end; ++i) {
                View child = this.getChildAt(i);
                // 8 is View.GONE; gone children take no space and are skipped, as in onLayout.
                if (child.getVisibility() != 8) {
                    WrapLayoutParams params = (WrapLayoutParams) child.getLayoutParams();
                    int totalChildHeight = child.getHeight() + (int) params.verticalMargin;
                    int maxMinusTotal = maxChildHeight - totalChildHeight;
                    if (maxMinusTotal > 0) {
                    /* Move views to bottom of row */
                        child.layout(child.getLeft(), child.getTop() + maxMinusTotal,
                                child.getRight(), child.getBottom() + maxMinusTotal);
                    }
                }
            }
        }
        return start;
    }

    @Override
    protected LayoutParams generateLayoutParams (LayoutParams p) {
        // Width, height and animation parameters come from the given params, but the margins
        // always come from this layout's spacing.
        WrapLayoutParams lp = new WrapLayoutParams(horizontalSpacing, verticalSpacing);
        lp.width = p.width;
        lp.layoutAnimationParameters = p.layoutAnimationParameters;
        lp.height = p.height;
        return lp;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check, and ViewGroup then converts them through
        // generateLayoutParams, so children end up with the WrapLayoutParams that the casts in
        // onMeasure and onLayout rely on.
        return p instanceof WrapLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new WrapLayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();

        int maxChildHeight = 0;
        int rowStart = 0;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int childw = child.getMeasuredWidth();
            int childh = child.getMeasuredHeight();

            WrapLayoutParams params
                    = (WrapLayoutParams) child.getLayoutParams();
            // Example: with width 300, right padding 10 and xPos 250, a child 50 wide gives 310 >
            // 300 and wraps. If the first visible child is already too wide, the closed row is
            // empty and yPos moves by 0, so that child is still placed at the top.
            if (xPos + childw + getPaddingRight() > width) {
                /* Move views to bottom of row and reset maxChildHeight */
                alignRowToBottom(maxChildHeight, rowStart, i);
                xPos = getPaddingLeft();
                // Rows advance by the tallest child plus its vertical margin, so the vertical
                // spacing sits below each row.
                yPos += maxChildHeight;
                maxChildHeight = (int) params.verticalMargin + childh;
                rowStart = i;
            }

            child.layout(xPos, yPos, xPos + childw, yPos + childh);
            // The horizontal margin is added after every child, so the next wrap check already
            // includes the gap.
            xPos += (childw + params.horizontalMargin);
            maxChildHeight = (int) Math.max(maxChildHeight, childh + params.verticalMargin);
        }

        /* Repeated here because loop ends before we realign the last row */
        alignRowToBottom(maxChildHeight, rowStart, count);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit there is nothing to wrap against, so the layout reports a zero size
        // and skips measuring its children.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            setMeasuredDimension(0, 0);
            return;
        }

        /* Width is how we wrap. */
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int count = this.getChildCount();
        int xPos = getPaddingLeft();
        int yPos = getPaddingTop();
        int maxChildHeight = 0;

        for (int i = 0; i < count; ++i) {
            View child = this.getChildAt(i);
            if (child.getVisibility() != 8) {
                WrapLayoutParams params = (WrapLayoutParams) child.getLayoutParams();
                int childHeightSpec;
                // Integer.MIN_VALUE is the bit pattern of MeasureSpec.AT_MOST. Under AT_MOST
                // children are capped at the inner height; under EXACTLY they are measured
                // unbounded and the fixed height applies only to this view.
                if (MeasureSpec.getMode(heightMeasureSpec) == Integer.MIN_VALUE) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, Integer.MIN_VALUE);
                } else {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
                }

                // Each child may use up to the full inner width, so no child is measured wider
                // than a row.
                int childWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, Integer.MIN_VALUE);
                child.measure(childWidthSpec, childHeightSpec);
                int cWidth = child.getMeasuredWidth();
                // This check compares against the full width, as onLayout does.
                if (xPos + cWidth + getPaddingRight() > maxWidth + getPaddingLeft() + getPaddingRight()) {
                    xPos = getPaddingLeft();
                    yPos += maxChildHeight;
                    maxChildHeight = (int) params.verticalMargin + child.getMeasuredHeight();
                }

                // The max is taken after the wrap check, so a child counts only toward its own row.
                maxChildHeight = (int) Math.max(maxChildHeight, child.getMeasuredHeight() + params.verticalMargin);
                xPos = (int) (xPos + cWidth + params.horizontalMargin);
            }
        }

        // Reported width is always the full available width, even when children use less.
        int finalWidth = maxWidth + getPaddingLeft() + getPaddingRight();
        int finalHeight;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // yPos is the top of the last row and maxChildHeight its height including margin, so
            // this is the full content height.
            finalHeight = yPos + maxChildHeight + getPaddingBottom();
        } else if (MeasureSpec.getMode(heightMeasureSpec) == Integer.MIN_VALUE) {
            int totalHeight = yPos + maxChildHeight + getPaddingBottom();
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // AT_MOST: content height is used but capped at the available height.
            finalHeight = totalHeight < heightSize ? totalHeight : heightSize;
        } else {
            // EXACTLY: the given height is used whatever the content needs.
            finalHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        this.setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * horizontalMargin is added after a child in its row and verticalMargin below it. Both are
     * cast to int where used, so fractions are dropped. Width and height start at 0 and are
     * overwritten by generateLayoutParams.
     */
    public static class WrapLayoutParams extends ViewGroup.LayoutParams {
        public float horizontalMargin;
        public float verticalMargin;

        public WrapLayoutParams(float horizontalMargin, float verticalMargin) {
            super(0, 0);
            this.horizontalMargin = horizontalMargin;
            this.verticalMargin = verticalMargin;
        }
    }
}
