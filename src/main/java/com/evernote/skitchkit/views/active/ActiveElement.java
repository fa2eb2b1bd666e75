package com.evernote.skitchkit.views.active;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.annotation.AnnotationColor;
import app.annotation.ToolType;
import app.canvas.CanvasModel;

/**
 * A freehand stroke (pen or highlighter) being drawn: every drag step adds a segment to the path.
 * Redraws only the region of the new segment through its owner.
 */
public class ActiveElement extends AbstractActiveDrawing implements OwnedDrawing {

    private OwnerListener mOwner;
    private boolean mStarted;

    public ActiveElement(CanvasModel state) {
        super(state);
        if (state != null && state.getCurrentlySelectedTool() == ToolType.MARKER) {
            // The highlighter draws a wider, translucent stroke of the selected colour.
            AnnotationColor color = state.getCurrentlySelectedColor();
            if (color != null) {
                mStrokeColor = new com.evernote.skitchkit.models.SkitchDomColor(color.getHighlighterColor());
            }
            mLineWidth = mLineWidth * 3;
        }
    }

    @Override
    public void setOwner(OwnerListener owner) {
        mOwner = owner;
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
        float x0 = startX(last, current);
        float y0 = startY(last, current);
        if (!mStarted) {
            mPath.moveTo(x0, y0);
            mStarted = true;
        }
        mPath.lineTo(current.getX(), current.getY());
        onPointAdded(current.getX(), current.getY());
        if (mOwner != null) {
            RectF dirty = new RectF(Math.min(x0, current.getX()), Math.min(y0, current.getY()),
                    Math.max(x0, current.getX()), Math.max(y0, current.getY()));
            Rect rect = new Rect();
            dirty.roundOut(rect);
            int pad = (int) Math.ceil(mLineWidth);
            rect.inset(-pad, -pad);
            mOwner.invalidateRegion(this, rect);
        }
    }

    /** Hook for subclasses that track the stroke's points. */
    protected void onPointAdded(float x, float y) {
    }

    /** A tap draws a dot. */
    @Override
    public void onSingleTapUp(MotionEvent e) {
        if (mFinished || e == null || mStarted) {
            return;
        }
        mPath.moveTo(e.getX(), e.getY());
        mPath.lineTo(e.getX() + 0.5f, e.getY() + 0.5f);
        mStarted = true;
        if (mOwner != null) {
            mOwner.invalidateRegion(this, null);
        }
    }
}
