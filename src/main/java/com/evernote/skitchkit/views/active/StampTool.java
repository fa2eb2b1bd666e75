/*
 * Handles a stamp in one of two modes, chosen by the constructor. In the first, a new stamp copied
 * from the canvas's current stamp is placed by a tap or the first drag point. In the second, an
 * existing document stamp has its frame mapped into view space. mModelToView is null only in
 * new-stamp mode, and getWrappedNode and isWrappingCurrentNode use that to tell the modes apart.
 * Drags move mFrame, and pinches scale it about its centre. acceptVisitor draws a fresh preview
 * stamp each time.
 */
package com.evernote.skitchkit.views.active;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomStampImpl;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import stamps.StampPackLoader;
import transform.ViewTransform;

/**
 * Places the canvas's current stamp where the user taps (or drags it to), or moves an existing
 * stamp of the document. The frame is kept in view coordinates.
 */
public class StampTool extends AbstractActiveDrawing {

    /**
     * Gestures change only mFrame, never this stamp's own frame.
     */
    private final SkitchDomStamp mStamp;
    private final SkitchDomRect mFrame;
    private final ViewTransform mModelToView;
    /**
     * False until a new stamp is first centred; true from the start when moving an existing stamp.
     */
    private boolean mPlaced;

    /** A new stamp of the canvas's current kind, sized for the current zoom. */
    public StampTool(CanvasModel state) {
        super(state);
        SkitchDomStamp current = state != null ? state.getCurrentStamp() : null;
        // With no current stamp, the new stamp gets a null name and default text and angle.
        mStamp = new SkitchDomStampImpl(current != null ? current.getStampName() : null);
        if (current != null) {
            mStamp.setTailAngleInDegrees(current.getTailAngleInDegrees());
            mStamp.setText(current.getText());
        }
        SkitchDomRect size = null;
        if (state != null) {
            StampPackLoader loader = state.getStampPackLoader();
            size = state.getMatrixAdjustedStampSize(loader != null ? loader.getStampPackData() : null);
        }
        // Width falls back to 160 when no size is known, and height falls back to half the width
        // when missing or not positive; a size of 120 by 0 gives a 120x60 frame.
        float w = size != null ? size.getWidth() : 160f;
        float h = size != null && size.getHeight() > 0 ? size.getHeight() : w / 2f;
        // The frame starts at the origin and is centred on the user's point by centerAt.
        mFrame = new SkitchDomRect(0, 0, w, h);
        // Null here is what marks new-stamp mode.
        mModelToView = null;
    }

    /** Moves an existing stamp of the document. */
    public StampTool(SkitchDomStamp stamp, ViewTransform modelToView) {
        super(null);
        mStamp = stamp;
        mModelToView = modelToView != null ? modelToView : new ViewTransform();
        // A stamp without a frame gets an empty SkitchDomRect. The result is then mapped through
        // modelToView, so mFrame holds view coordinates.
        mFrame = stamp.getFrame() != null ? new SkitchDomRect(stamp.getFrame()) : new SkitchDomRect();
        RectF rect = mFrame.getRectF();
        mModelToView.mapRect(rect);
        mFrame.set(rect);
        mPlaced = true;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        // New stamps report no wrapped node, because they are not yet in the document.
        return mModelToView != null ? mStamp : null;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return mModelToView != null;
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        return true;
    }

    /**
     * Sets the top-left so that (x, y) is the centre; a 160x80 frame centred at (300,200) gets x
     * 220 and y 160.
     */
    private void centerAt(float x, float y) {
        mFrame.setX(x - mFrame.getWidth() / 2f);
        mFrame.setY(y - mFrame.getHeight() / 2f);
        mPlaced = true;
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // Only new stamps are placed by a tap; taps while moving an existing stamp are ignored.
        if (!mFinished && e != null && mModelToView == null) {
            centerAt(e.getX(), e.getY());
        }
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mFinished || current == null) {
            return;
        }
        // The first point of an unplaced stamp only centres it, and no offset is applied for that
        // point.
        if (!mPlaced) {
            centerAt(current.getX(), current.getY());
            return;
        }
        // The offset between the current position and startX/startY is added to the frame's
        // corner, leaving its size unchanged.
        float tx = current.getX() - startX(last, current);
        float ty = current.getY() - startY(last, current);
        mFrame.setX(mFrame.getX() + tx);
        mFrame.setY(mFrame.getY() + ty);
    }

    @Override
    public void onScale(scaling.ScaleGesture gesture) {
        if (mFinished || gesture == null) {
            return;
        }
        RectF rect = mFrame.getRectF();
        Matrix m = new Matrix();
        // Scaling about the frame centre keeps the centre fixed; factor 2 on a 100x50 frame
        // centred at (150,125) gives 200x100 with the same centre.
        m.setScale(gesture.getScaleFactor(), gesture.getScaleFactor(), rect.centerX(), rect.centerY());
        m.mapRect(rect);
        mFrame.set(rect);
    }

    /** Draws the stamp at its current (view-space) frame. */
    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // A new preview stamp is built on every draw, so drawing never writes the view-space frame
        // into mStamp.
        SkitchDomStampImpl preview = new SkitchDomStampImpl(mStamp.getStampName());
        preview.setText(mStamp.getText());
        preview.setTailAngleInDegrees(mStamp.getTailAngleInDegrees());
        SkitchDomRect modelFrame = new SkitchDomRect(mFrame);
        RectF rect = modelFrame.getRectF();
        // Only a CanvasRenderer with a view transform gets the frame mapped back; every other
        // visitor receives the view-space frame as is.
        if (visitor instanceof render.CanvasRenderer && ((render.CanvasRenderer) visitor).getViewTransform() != null) {
            // The renderer maps model to view, so the view-space frame is handed over in model space.
            Matrix inverse = new Matrix();
            ((render.CanvasRenderer) visitor).getViewTransform().invert(inverse);
            inverse.mapRect(rect);
            modelFrame.set(rect);
        }
        preview.setFrame(modelFrame);
        visitor.execute((SkitchDomStamp) preview);
        // The highlight is drawn only in move mode, where a document stamp is wrapped.
        if (visitor instanceof DaltetroCurrentDrawingVisitor && getWrappedNode() != null) {
            ((DaltetroCurrentDrawingVisitor) visitor).executeHighlight(preview);
        }
    }

    /** The frame in view coordinates. */
    public SkitchDomRect getFrame() {
        return mFrame;
    }

    public String getStampName() {
        return mStamp.getStampName();
    }

    public Integer getTailAngleInDegrees() {
        return mStamp.getTailAngleInDegrees();
    }

    @Override
    public boolean isFinishedOnNewScale() {
        // Together with the next method, the tool is reported finished at the end of a pinch, not
        // when a new one begins.
        return false;
    }

    @Override
    public boolean isFinishedOnScaleEnd() {
        return true;
    }
}
