package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import transform.ViewTransform;

/**
 * Draws a new straight line from the first touch point to the current one; built from an existing
 * line node it moves that line instead (see {@link PolygonTool}).
 */
public class LineTool extends PolygonTool {

    private float mStartX = Float.NaN;
    private float mStartY;
    private float mEndX;
    private float mEndY;

    public LineTool(CanvasModel state) {
        super(state);
    }

    public LineTool(SkitchDomLine node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        if (isEditing()) {
            visitor.visitPolygon(this);
        } else {
            visitor.visitLine(this);
        }
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (isEditing()) {
            super.onNewPoint(current, last, dx, dy, node);
            return;
        }
        if (mFinished || current == null) {
            return;
        }
        if (Float.isNaN(mStartX)) {
            mStartX = startX(last, current);
            mStartY = startY(last, current);
        }
        mEndX = current.getX();
        mEndY = current.getY();
        mPath.reset();
        mPath.moveTo(mStartX, mStartY);
        mPath.lineTo(mEndX, mEndY);
    }

    /** New line: the start in view coordinates (a fresh point on every call). */
    @Override
    public SkitchDomPoint getStartPoint() {
        if (isEditing()) {
            return super.getStartPoint();
        }
        return Float.isNaN(mStartX) ? new SkitchDomPoint(mEndX, mEndY) : new SkitchDomPoint(mStartX, mStartY);
    }

    @Override
    public SkitchDomPoint getEndPoint() {
        return isEditing() ? super.getEndPoint() : new SkitchDomPoint(mEndX, mEndY);
    }
}
