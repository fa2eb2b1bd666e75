package com.evernote.skitchkit.views.active;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import scaling.ScaleGesture;
import transform.ViewTransform;

/**
 * Moves (and pinch-scales) an existing vector node of the document. The node's path is copied into
 * view coordinates; drags and pinches transform that copy, and the accumulated change is kept in
 * {@link #mMove} so subclasses can map the node's other geometry the same way. Committing builds
 * an edit of the node's path.
 */
public class ShapeTool extends AbstractActiveDrawing {

    protected final SkitchDomVector mNode;
    protected final ViewTransform mModelToView;
    /** The view-space change made so far (drags and pinches). */
    protected final Matrix mMove = new Matrix();

    public ShapeTool(SkitchDomVector node, ViewTransform modelToView) {
        super(null);
        mNode = node;
        mModelToView = modelToView != null ? modelToView : new ViewTransform();
        if (node != null) {
            if (node.getPath() != null) {
                mPath.parse(node.getPath());
                mPath.transform(mModelToView);
            }
            mLineWidth = node.getLineWidth() * mModelToView.getScale();
            mStrokeColor = node.getStrokeColor();
            mFillColor = node.getFillColor();
        }
    }

    /** A tool that draws a new shape rather than editing a node. */
    protected ShapeTool(CanvasModel state) {
        super(state);
        mNode = null;
        mModelToView = state != null && state.getModelToViewTransform() != null
                ? state.getModelToViewTransform() : new ViewTransform();
    }

    /** True while this tool edits an existing node (false: it draws a new one). */
    public boolean isEditing() {
        return mNode != null;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return mNode;
    }

    /** The node this tool works on (same as the wrapped node). */
    public SkitchDomNode getTarget() {
        return getWrappedNode();
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return mNode != null;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return mNode != null;
    }

    @Override
    public ViewTransform getViewToModelMatrix() {
        ViewTransform inverse = new ViewTransform();
        if (!mModelToView.invert(inverse)) {
            inverse.reset();
        }
        return inverse;
    }

    @Override
    public ViewTransform getModelToViewMatrix() {
        return mModelToView;
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mFinished || current == null || mNode == null) {
            return;
        }
        float tx = current.getX() - startX(last, current);
        float ty = current.getY() - startY(last, current);
        Matrix step = new Matrix();
        step.setTranslate(tx, ty);
        applyStep(step);
    }

    @Override
    public void onScale(ScaleGesture gesture) {
        if (mFinished || gesture == null || mNode == null) {
            return;
        }
        Matrix step = new Matrix();
        step.setScale(gesture.getScaleFactor(), gesture.getScaleFactor(), gesture.getFocusX(), gesture.getFocusY());
        applyStep(step);
        mLineWidth *= gesture.getScaleFactor();
    }

    protected void applyStep(Matrix step) {
        mPath.transform(step);
        mMove.postConcat(step);
    }

    /** A model-space point of the node mapped to its current view position. */
    protected SkitchDomPoint toView(SkitchDomPoint model) {
        if (model == null) {
            return null;
        }
        float[] p = {model.getX(), model.getY()};
        mModelToView.mapPoints(p);
        mMove.mapPoints(p);
        return new SkitchDomPoint(p[0], p[1]);
    }

    /** A current view position mapped back to model space. */
    protected SkitchDomPoint toModel(SkitchDomPoint view) {
        float[] p = {view.getX(), view.getY()};
        getViewToModelMatrix().mapPoints(p);
        return new SkitchDomPoint(p[0], p[1]);
    }

    /** The scale of the view-space change so far. */
    protected float moveScale() {
        float[] v = new float[9];
        mMove.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return mNode == null;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return mNode != null;
    }
}
