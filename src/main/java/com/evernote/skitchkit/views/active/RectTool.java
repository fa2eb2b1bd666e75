/*
 * Tracks a rectangle being dragged out on the canvas. The first handled point fixes one corner,
 * and each later point sets the opposite corner. mBounds is kept normalised, with left no greater
 * than right and top no greater than bottom, and buildPath turns it into a closed four-sided path.
 * Subclasses reuse this drag handling and override buildPath to draw a different outline inside
 * the same bounds.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;

/**
 * A new rectangle being drawn from the first touch point (one corner) to the current one.
 */
public class RectTool extends AbstractActiveDrawing {

    /**
     * Stays null until the first handled point, then is set once and never replaced, so the anchor
     * corner is fixed for the whole gesture.
     */
    private PointF mFirstTouch;
    protected final RectF mBounds = new RectF();

    public RectTool(CanvasModel state) {
        super(state);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitRect(this);
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mFinished || current == null) {
            return;
        }
        if (mFirstTouch == null) {
            mFirstTouch = new PointF(startX(last, current), startY(last, current));
        }
        // min/max keeps the bounds upright when dragging up or left; with a first touch at
        // (100,50) and current at (40,80), the bounds become left 40, top 50, right 100, bottom
        // 80.
        mBounds.set(Math.min(mFirstTouch.x, current.getX()), Math.min(mFirstTouch.y, current.getY()),
                Math.max(mFirstTouch.x, current.getX()), Math.max(mFirstTouch.y, current.getY()));
        // Rebuilt on every point so the outline follows the finger.
        buildPath();
    }

    protected void buildPath() {
        mPath.reset();
        mPath.moveTo(mBounds.left, mBounds.top);
        mPath.lineTo(mBounds.right, mBounds.top);
        mPath.lineTo(mBounds.right, mBounds.bottom);
        mPath.lineTo(mBounds.left, mBounds.bottom);
        mPath.close();
    }

    public PointF getFirstTouch() {
        // Before any point it falls back to the bounds' top-left corner, as a new PointF each
        // call.
        return mFirstTouch != null ? mFirstTouch : new PointF(mBounds.left, mBounds.top);
    }

    public Rect getBoundingRect() {
        Rect rect = new Rect();
        // round() snaps each edge of the float bounds to the nearest integer.
        mBounds.round(rect);
        return rect;
    }
}
