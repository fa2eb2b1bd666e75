package com.evernote.skitchkit.views.active;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import transform.ViewTransform;

/**
 * Draws a new ellipse inside the box from the first touch point to the current one; built from an
 * existing ellipse node it moves that ellipse instead (see {@link CropTool}).
 */
public class EllipseTool extends CropTool {

    private PointF mFirstTouch;
    private float mCenterX;
    private float mCenterY;
    private float mXRadius;
    private float mYRadius;

    public EllipseTool(CanvasModel state) {
        super(state);
    }

    public EllipseTool(SkitchDomEllipse node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        if (isEditing()) {
            visitor.visitCrop(this);
        } else {
            visitor.visitEllipse(this);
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
        if (mFirstTouch == null) {
            mFirstTouch = new PointF(startX(last, current), startY(last, current));
        }
        mCenterX = (mFirstTouch.x + current.getX()) / 2f;
        mCenterY = (mFirstTouch.y + current.getY()) / 2f;
        mXRadius = Math.abs(current.getX() - mFirstTouch.x) / 2f;
        mYRadius = Math.abs(current.getY() - mFirstTouch.y) / 2f;
        mPath.reset();
        ArrowGeometry.ellipse(mPath, mCenterX, mCenterY, mXRadius, mYRadius);
    }

    public PointF getFirstTouch() {
        return mFirstTouch != null ? mFirstTouch : new PointF(mCenterX, mCenterY);
    }

    /** New ellipse: the centre in view coordinates (a fresh point on every call). */
    @Override
    public SkitchDomPoint getCenter() {
        return isEditing() ? super.getCenter() : new SkitchDomPoint(mCenterX, mCenterY);
    }

    @Override
    public float getXRadius() {
        return isEditing() ? super.getXRadius() : mXRadius;
    }

    @Override
    public float getYRadius() {
        return isEditing() ? super.getYRadius() : mYRadius;
    }

    /** Rotation of the ellipse; new ellipses are axis-aligned. */
    public float getTheta() {
        return isEditing() && getWrappedNode() != null ? getWrappedNode().getTheta() : 0f;
    }
}
