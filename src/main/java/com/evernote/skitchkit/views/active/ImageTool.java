/*
 * Lets an existing image be dragged: the image's frame is mapped into view coordinates once, moved
 * by each drag step, and mapped back to model coordinates when read. While active it draws only a
 * highlight of the image, and it commits through the visitor's execute method.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import transform.ViewTransform;

/**
 * Moves an image placed on the drawing. The frame is tracked in view coordinates.
 */
public class ImageTool extends AbstractActiveDrawing {

    private final SkitchDomBitmap mBitmap;
    private final ViewTransform mModelToView;
    private final RectF mFrame;

    public ImageTool(SkitchDomBitmap bitmap, ViewTransform modelToView) {
        super(null);
        mBitmap = bitmap;
        mModelToView = modelToView != null ? modelToView : new ViewTransform();
        // Without a frame, the tracked rectangle starts empty at the origin.
        mFrame = bitmap.getFrame() != null ? bitmap.getFrame().getRectF() : new RectF();
        // From here on, mFrame holds view coordinates.
        mModelToView.mapRect(mFrame);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomBitmap getWrappedNode() {
        return mBitmap;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mFinished || current == null) {
            return;
        }
        // Offsets by the distance from the step's start point to the current point, so the frame
        // keeps the image's size.
        mFrame.offset(current.getX() - startX(last, current), current.getY() - startY(last, current));
    }

    /** The top-left corner of the moved frame, in view coordinates. */
    public SkitchDomPoint getOrigin() {
        return new SkitchDomPoint(mFrame.left, mFrame.top);
    }

    /** The moved frame in model coordinates. */
    public SkitchDomRect getModelFrame() {
        // Copies the frame so mFrame stays in view coordinates; when the transform cannot be
        // inverted, the copy is returned unmapped, still in view coordinates.
        RectF rect = new RectF(mFrame);
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        if (mModelToView.invert(inverse)) {
            inverse.mapRect(rect);
        }
        return new SkitchDomRect(rect);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // Other visitors get nothing from this drawing.
        if (visitor instanceof DaltetroCurrentDrawingVisitor) {
            ((DaltetroCurrentDrawingVisitor) visitor).executeHighlight(mBitmap);
        }
    }
}
