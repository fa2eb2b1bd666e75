package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;

/**
 * The cutter: the first annotation the finger passes over (or taps) is removed from the drawing
 * when the gesture ends.
 */
public class EraserTool extends AbstractActiveDrawing {

    private SkitchDomNode mTarget;
    private SkitchDomPoint mPoint;

    public EraserTool(CanvasModel state) {
        super(state);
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
        mPoint = new SkitchDomPoint(current.getX(), current.getY());
        if (mTarget == null && node instanceof SkitchDomNode) {
            mTarget = (SkitchDomNode) node;
        }
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        if (e != null) {
            mPoint = new SkitchDomPoint(e.getX(), e.getY());
        }
        if (mTarget == null && mState != null && mState.getActiveNode() != null) {
            mTarget = mState.getActiveNode();
        }
    }

    /** The node to remove, or null when nothing was touched. */
    @Override
    public SkitchDomNode getWrappedNode() {
        return mTarget;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }

    /** The node to remove when it is a text, else null. */
    public SkitchDomText getText() {
        return mTarget instanceof SkitchDomText ? (SkitchDomText) mTarget : null;
    }

    /** The last touch point, in view coordinates. */
    public SkitchDomPoint getPoint() {
        return mPoint;
    }
}
