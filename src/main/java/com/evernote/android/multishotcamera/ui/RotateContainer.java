package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows its (first) child turned by 0, 90, 180 or 270 degrees clockwise: at 90 and 270 the child is
 * measured with width and height swapped, so a tray laid out for portrait fits a landscape slot.
 */
public class RotateContainer extends FrameLayout {

    private int mOrientation;

    public RotateContainer(Context context) {
        super(context);
    }

    public RotateContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** @param degrees clockwise rotation of the content, a multiple of 90 */
    public void setOrientation(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        normalized = (normalized / 90) * 90;
        if (normalized != mOrientation) {
            mOrientation = normalized;
            requestLayout();
            invalidate();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    private boolean isSwapped() {
        return mOrientation == 90 || mOrientation == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || !isSwapped()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(child, heightMeasureSpec, widthMeasureSpec);
        int width = resolveSize(child.getMeasuredHeight() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(child.getMeasuredWidth() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (child == null || !isSwapped()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The child keeps its own (unrotated) size, centered; drawing turns it into place.
        int width = right - left;
        int height = bottom - top;
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mOrientation == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        canvas.rotate(mOrientation, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (mOrientation == 0) {
            return super.dispatchTouchEvent(event);
        }
        // Touches are turned back into the child's coordinates.
        MotionEvent rotated = MotionEvent.obtain(event);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(-mOrientation, getWidth() / 2f, getHeight() / 2f);
        rotated.transform(matrix);
        try {
            return super.dispatchTouchEvent(rotated);
        } finally {
            rotated.recycle();
        }
    }
}
