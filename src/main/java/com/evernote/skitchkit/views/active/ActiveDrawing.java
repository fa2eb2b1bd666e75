package com.evernote.skitchkit.views.active;

import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import scaling.ScaleGesture;

/**
 * A drawing in progress on the markup overlay (a new mark being drawn, or an existing node being
 * moved or edited). It collects touch input in view coordinates, draws itself through a
 * renderer (Traversable) and, when committed, hands itself to an {@link OperationVisitor} that
 * builds the undoable operation for it.
 */
public interface ActiveDrawing extends Traversable {

    /** Double dispatch: calls the visitor method for this drawing's kind. */
    void acceptProducerVisitor(OperationVisitor visitor);

    /** A drag step from last to current (view coordinates); node is the node under the finger, or null. */
    void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node);

    void onSingleTapUp(MotionEvent e);

    void onScale(ScaleGesture gesture);

    /** Ends the drawing; it takes no more input. */
    void finish();

    /** Drops state kept for drawing after the drawing ended (e.g. drying ink). */
    void wipeDelayedDrawingState();

    /** The document node this drawing edits, or null for a new mark. */
    SkitchDomNode getWrappedNode();

    boolean isWrappingCurrentNode();

    /** True when dragging the drawing itself (before it is committed) moves it. */
    boolean isDraggableWhileDrawing();

    boolean isFinishedOnTouchUp();

    boolean isFinishedOnNewScale();

    boolean isFinishedOnScaleEnd();
}
