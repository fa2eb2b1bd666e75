/*
 * Base for the tools' in-progress drawings. The constructor copies the line width and the selected
 * colour from the canvas state. The path grows in view coordinates and can be scaled until
 * finish() sets mFinished. acceptVisitor hands the path, width and colours to a current-drawing
 * visitor for rendering, plus the wrapped node for highlighting. The transform getters fall back
 * to identity when no state exists, so subclasses can call them without checks.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;

import app.annotation.AnnotationColor;
import app.canvas.CanvasModel;
import app.util2.PathBuilder;
import scaling.ScaleGesture;
import transform.ViewTransform;

/**
 * Shared state of the drawings in progress: the path in view coordinates, the line width (view
 * pixels) and colours taken from the canvas state when the drawing starts, and the finished flag.
 */
public abstract class AbstractActiveDrawing implements ActiveDrawing {

    protected final PathBuilder mPath = new PathBuilder();
    protected float mLineWidth;
    protected SkitchDomColor mStrokeColor;
    protected SkitchDomColor mFillColor;
    protected boolean mFinished;
    /**
     * May be null, and every use below checks it.
     */
    protected final CanvasModel mState;

    protected AbstractActiveDrawing(CanvasModel state) {
        mState = state;
        if (state != null) {
            // Read once here, so later changes to the state's width or colour do not affect a
            // drawing already started.
            mLineWidth = state.getMatrixAdjustedLineWidth();
            AnnotationColor color = state.getCurrentlySelectedColor();
            // Without a selected colour the stroke stays null. The fill is never set here, so
            // subclasses supply it.
            if (color != null) {
                mStrokeColor = new SkitchDomColor(color);
            }
        }
    }

    public PathBuilder getEnumerablePath() {
        return mPath;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public SkitchDomColor getStrokeColor() {
        return mStrokeColor;
    }

    public SkitchDomColor getFillColor() {
        return mFillColor;
    }

    public boolean isFinished() {
        return mFinished;
    }

    /** The view-to-model transform of the canvas state (identity without a state). */
    public ViewTransform getViewToModelMatrix() {
        if (mState != null && mState.getViewToModelTransform() != null) {
            return mState.getViewToModelTransform();
        }
        // Returns a new identity on each call, so changes the caller makes to it are not kept.
        return new ViewTransform();
    }

    /** The model-to-view transform of the canvas state (identity without a state). */
    public ViewTransform getModelToViewMatrix() {
        if (mState != null && mState.getModelToViewTransform() != null) {
            return mState.getModelToViewTransform();
        }
        return new ViewTransform();
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // Other visitor types receive nothing, and null colours are sent as 0 argb.
        if (visitor instanceof DaltetroCurrentDrawingVisitor) {
            ((DaltetroCurrentDrawingVisitor) visitor).executeActivePath(mPath, mLineWidth,
                    mStrokeColor == null ? 0 : mStrokeColor.argb(), mFillColor == null ? 0 : mFillColor.argb());
            if (getWrappedNode() != null) {
                ((DaltetroCurrentDrawingVisitor) visitor).executeHighlight(getWrappedNode());
            }
        }
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
    }

    /** Scales the path about the gesture's focus. */
    @Override
    public void onScale(ScaleGesture gesture) {
        // A finished drawing is no longer scaled.
        if (gesture == null || mFinished) {
            return;
        }
        Matrix m = new Matrix();
        // Scales about the focus, so a factor of 2 with focus (100, 100) moves a point at (110,
        // 100) to (120, 100).
        m.setScale(gesture.getScaleFactor(), gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
        mPath.applyTransform(m);
    }

    @Override
    public void finish() {
        mFinished = true;
    }

    @Override
    public void wipeDelayedDrawingState() {
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        // Compares by identity, so an equal but different node instance does not count.
        return getWrappedNode() != null && mState != null && mState.getActiveNode() == getWrappedNode();
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return false;
    }

    /**
     * By default a drawing ends on touch up or when a new scale gesture starts, but not when a
     * scale gesture ends.
     */
    @Override
    public boolean isFinishedOnTouchUp() {
        return true;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return false;
    }

    /** The view-space x of the first point of a drag (the event's history start). */
    protected static float startX(MotionEvent last, MotionEvent current) {
        return last != null ? last.getX() : current.getX();
    }

    /**
     * Same as startX, for the y coordinate.
     */
    protected static float startY(MotionEvent last, MotionEvent current) {
        return last != null ? last.getY() : current.getY();
    }
}
