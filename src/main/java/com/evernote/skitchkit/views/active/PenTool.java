/*
 * Draws a new arrow: the first drag step fixes the start, each later step moves the end, and the
 * whole outline is rebuilt every time, so the path holds only the latest arrow.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;

/**
 * A new arrow being drawn from the first touch point to the current one. The path holds the shaft
 * and the head (filled with the stroke colour).
 */
public class PenTool extends AbstractActiveDrawing {

    /**
     * NaN marks that no drag step has arrived yet; the start getters then fall back to the end
     * point, so an arrow that never moved reads as zero length.
     */
    private float mStartX = Float.NaN;
    private float mStartY;
    private float mEndX;
    private float mEndY;
    private final float mToolArrowSize;

    public PenTool(CanvasModel state) {
        super(state);
        // Without a canvas state, the head is four line widths long.
        mToolArrowSize = state != null ? state.getMatrixAdjustedToolArrowSize() : mLineWidth * 4;
        // Filling with the stroke colour makes the closed outline from ArrowGeometry read as one
        // solid arrow.
        mFillColor = mStrokeColor;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mFinished || current == null) {
            return;
        }
        if (Float.isNaN(mStartX)) {
            mStartX = startX(last, current);
            mStartY = startY(last, current);
        }
        mEndX = current.getX();
        mEndY = current.getY();
        ArrowGeometry.build(mPath, mStartX, mStartY, mEndX, mEndY, mToolArrowSize, mLineWidth);
    }

    public float getStartX() {
        return Float.isNaN(mStartX) ? mEndX : mStartX;
    }

    public float getStartY() {
        return Float.isNaN(mStartX) ? mEndY : mStartY;
    }

    public float getEndX() {
        return mEndX;
    }

    public float getEndY() {
        return mEndY;
    }

    public float getToolArrowSize() {
        return mToolArrowSize;
    }
}
