/*
 * Wraps the drawing that a translate producer makes for the canvas's active node, and passes
 * drags, scales, finishing and rendering on to it, so moving the node goes through that inner
 * drawing. With no producer or no active node the inner drawing is null and every forwarded call
 * does nothing.
 */
package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import scaling.ScaleGesture;

/**
 * Takes over the canvas's active node while a pinch moves or resizes it: wraps the drawing that
 * the translate producer makes for the node and forwards input to it.
 */
public class ActiveSelectionTool extends AbstractActiveDrawing {

    private final ActiveDrawing mTranslateDrawing;

    public ActiveSelectionTool(TranslateViewProducer producer, CanvasModel state) {
        super(state);
        SkitchDomNode node = state != null ? state.getActiveNode() : null;
        // state is known to be non-null here, since node is non-null only when state is; the start
        // point passed to the producer is 0,0.
        mTranslateDrawing = producer != null && node != null
                ? producer.createActiveDrawing(node, state.getModelToViewTransform(), 0f, 0f) : null;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        // Commits through the visitor's smudge method, not a method for the wrapped node's kind.
        visitor.visitSmudge(this);
    }

    /** The drawing that moves the node, or null when the node cannot be moved. */
    public ActiveDrawing getTranslateDrawing() {
        return mTranslateDrawing;
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return mTranslateDrawing != null ? mTranslateDrawing.getWrappedNode() : null;
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        if (mTranslateDrawing != null) {
            mTranslateDrawing.acceptVisitor(visitor);
        }
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mTranslateDrawing != null) {
            mTranslateDrawing.onNewPoint(current, last, dx, dy, node);
        }
    }

    @Override
    public void onScale(ScaleGesture gesture) {
        if (mTranslateDrawing != null) {
            mTranslateDrawing.onScale(gesture);
        }
    }

    @Override
    public void finish() {
        // Finishes this wrapper first, then the inner drawing, so neither takes more input.
        super.finish();
        if (mTranslateDrawing != null) {
            mTranslateDrawing.finish();
        }
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    /**
     * A new pinch keeps the drawing alive; it ends only when the pinch ends.
     */
    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }
}
