/*
 * Places children left to right in rows and starts a new row when the next child would run past
 * the available width, like words in a paragraph. onMeasure runs this wrapping pass to add up the
 * row heights into the view's height. onLayout repeats the same pass to place each child, adding
 * verticalSpacing between rows and counting child margins. Both passes skip GONE children. Both
 * put at least one child on each row, even a child wider than the whole width. onLayout also
 * records how many children each row holds.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.tortavex.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * Number of children on each row from the last layout pass. onLayout clears and refills it
     * every time.
     */
    private List<Integer> lineCounts = new ArrayList<>();
    private int verticalSpacing = 0;

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Default MarginLayoutParams let child margins count in both the measure pass and the
        // layout pass.
        return new ViewGroup.MarginLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new ViewGroup.MarginLayoutParams(p);
    }

    /**
     * Used for children inflated from XML, so their margin attributes are read.
     */
    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new ViewGroup.MarginLayoutParams(getContext(), attrs);
    }

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        lineCounts = new ArrayList<>();

        // When the attribute is not set, the spacing between rows is 0px.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.FLOW_LAYOUT);
        // spacing added between rows
        verticalSpacing = ta.getDimensionPixelSize(0x00000001, 0);
        ta.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int t1 = getPaddingTop();

        // This view's width. lineWidth starts at both paddings, so comparing it with maxWidth
        // already allows for the padding.
        int maxWidth = r-l;
        int lineWidth = paddingLeft+paddingRight;
        int measuredWidth, measuredHeight;
        int lineHeight = 0;
        int left = paddingLeft;
        int top = t1;
        int horizontalGap, verticalGap;
        int lineCount = 0;

        lineCounts.clear();

        for (int i=0;i<getChildCount();++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            measuredWidth = child.getMeasuredWidth();
            measuredHeight = child.getMeasuredHeight();

            int viewLeft;
            int viewTop;
            int viewRight;
            int viewBottom;

            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
                horizontalGap = marginLp.leftMargin + marginLp.rightMargin;
                verticalGap = marginLp.topMargin + marginLp.bottomMargin;

                viewLeft = left + marginLp.leftMargin;
                viewTop = top + marginLp.topMargin;
                viewRight = viewLeft + measuredWidth;
                viewBottom = viewTop + measuredHeight;
            } else {
                horizontalGap = 0;
                verticalGap = 0;

                viewLeft = left;
                viewTop = top;
                viewRight = viewLeft + measuredWidth;
                viewBottom = viewTop + measuredHeight;
            }

            measuredWidth += horizontalGap;
            measuredHeight += verticalGap;

            // Wraps only when the row already holds a child, so a child wider than the row still
            // gets a row of its own. Example: maxWidth 300 with padding 10 on each side and two
            // children 150 wide. After the first child, lineWidth is 170; 170 + 150 = 320 > 300,
            // so the second child starts a new row.
            if (lineWidth > paddingLeft+paddingRight && lineWidth + measuredWidth > maxWidth) {
                lineCounts.add(lineCount);
                lineCount = 0;

                top += lineHeight + verticalSpacing;
                lineHeight = 0;

                left = paddingLeft;
                lineWidth = paddingLeft+paddingRight;

                // Recomputes the child's position for the new row, because the values above used
                // the old row's cursor.
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    viewLeft = left + ((MarginLayoutParams) lp).leftMargin;
                    viewTop = top + ((MarginLayoutParams) lp).topMargin;
                    viewRight = viewLeft + child.getMeasuredWidth();
                    viewBottom = viewTop + child.getMeasuredHeight();
                } else {
                    viewLeft = left;
                    viewTop = top;
                    viewRight = viewLeft + child.getMeasuredWidth();
                    viewBottom = viewTop + child.getMeasuredHeight();
                }
            }

            child.layout(viewLeft, viewTop, viewRight, viewBottom);
            lineCount++;
            // The row height is the tallest child on the row, margins included.
            if (measuredHeight > lineHeight) {
                lineHeight = measuredHeight;
            }
            lineWidth = lineWidth + measuredWidth;
            left += measuredWidth;
        }

        // Records the last row. With no visible children this records a single 0.
        lineCounts.add(lineCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int l = getPaddingLeft();
        int r = getPaddingRight();
        int t = getPaddingTop();
        int b = getPaddingBottom();

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measuredWidth, measuredHeight;
        int lineWidth = l+r;
        int lineHeight = 0;
        int top = t;
        int horizontalGap, verticalGap;

        for (int i=0;i<getChildCount();++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();

            if (lp instanceof ViewGroup.MarginLayoutParams) {
                // Passing top - t as the height used makes each child's available height shrink by
                // the rows above it. The width used is 0, because wrapping handles the width.
                measureChildWithMargins(child, widthMeasureSpec, 0,
                        heightMeasureSpec, top - t);
                ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
                horizontalGap = marginLp.leftMargin + marginLp.rightMargin;
                verticalGap = marginLp.topMargin + marginLp.bottomMargin;
            } else {
                measureChild(child, widthMeasureSpec,
                        heightMeasureSpec);
                horizontalGap = 0;
                verticalGap = 0;
            }

            measuredWidth = horizontalGap + child.getMeasuredWidth();
            measuredHeight = verticalGap + child.getMeasuredHeight();

            // The same wrap rule as onLayout, but measured against the width from the spec.
            if (lineWidth > l+r && lineWidth + measuredWidth > width) {
                top += lineHeight + verticalSpacing;
                lineWidth = l+r;
                lineHeight = 0;
            }

            if (measuredHeight > lineHeight) {
                lineHeight = measuredHeight;
            }
            lineWidth += measuredWidth;
        }

        // Example: top and bottom padding 8, two rows 40 tall and spacing 6. top ends at 8 + 40 +
        // 6 = 54, so the desired height is 54 + 40 + 8 = 102.
        int desiredHeight = top + lineHeight + b;
        // Both AT_MOST and UNSPECIFIED take the desired height, even when it is above an AT_MOST
        // bound. The width is always the size from the spec.
        if (heightMode != MeasureSpec.EXACTLY) {
            height = desiredHeight;
        }

        setMeasuredDimension(width, height);
    }
}
