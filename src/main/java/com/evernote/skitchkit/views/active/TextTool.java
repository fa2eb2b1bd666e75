/*
 * Holds text being placed or edited, in model coordinates, in a private SkitchDomTextImpl; this is
 * the only text the tool draws and moves. The canvas-state constructor starts an empty, unplaced
 * text styled from the state, and the first tap sets its origin and turns on full-screen text
 * editing. The node constructor copies an existing text's fields, starts placed, and reports the
 * original as the wrapped node. Drags shift the origin by the model-space difference between two
 * view points.
 */
package com.evernote.skitchkit.views.active;

import android.content.res.Resources;
import android.view.MotionEvent;

import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomTextImpl;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.operations.OperationVisitor;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;

import app.annotation.AnnotationColor;
import app.canvas.CanvasModel;
import transform.ViewTransform;

/**
 * Text being typed onto the drawing: a new text placed where the user taps, or an existing text
 * node being edited. The text is kept in model coordinates (a copy while editing, so the document
 * changes only when the edit is committed).
 */
public class TextTool extends AbstractActiveDrawing implements SkitchEditModeNode {

    /**
     * The working text. getText returns this object itself, so callers see every later edit and
     * drag.
     */
    private final SkitchDomTextImpl mText = new SkitchDomTextImpl();
    /**
     * Null for new text; isWrappingCurrentNode and getWrappedNode both follow it.
     */
    private final SkitchDomText mOriginal;
    private final ViewTransform mModelToView;
    private boolean mPlaced;

    public TextTool(CanvasModel state, Resources resources) {
        super(state);
        mOriginal = null;
        // May be null, in which case toModel leaves view coordinates unchanged.
        mModelToView = state != null ? state.getModelToViewTransform() : null;
        // Font size defaults to 24 when there is no state.
        float size = state != null ? state.getFontSize() : 24f;
        mText.setFont(new SkitchDomFont(null, size));
        AnnotationColor color = state != null ? state.getCurrentlySelectedColor() : null;
        if (color != null) {
            mText.setFillColor(new SkitchDomColor(color));
        }
        if (state != null && state.getCurrentTextStyle() != null) {
            mText.setTextStyle(state.getCurrentTextStyle());
        }
        // Starts empty, so hasText is false until something other than whitespace is typed.
        mText.setText("");
    }

    public TextTool(SkitchDomText text, ViewTransform modelToView) {
        super(null);
        mOriginal = text;
        mModelToView = modelToView;
        mText.setText(text.getText());
        // Origin and font are built as new objects from the original's. A missing origin gets a
        // new point, and a missing font gets size 24, so later drags and drawing always have both.
        mText.setOrigin(text.getOrigin() != null ? new SkitchDomPoint(text.getOrigin()) : new SkitchDomPoint());
        mText.setFont(text.getFont() != null ? new SkitchDomFont(text.getFont()) : new SkitchDomFont(null, 24f));
        mText.setFillColor(text.getFillColor());
        mText.setStrokeColor(text.getStrokeColor());
        mText.setTextStyle(text.getTextStyle());
        // Already placed, so taps do not move it and drags work at once.
        mPlaced = true;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public void startEdit(DaltetroActiveDrawingView view) {
        // Starting an edit only asks the view to enter full-screen text editing.
        view.enterFullScreenTextEdit();
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return mOriginal;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return mOriginal != null;
    }

    /** The text as typed so far (model coordinates). */
    public SkitchDomText getText() {
        return mText;
    }

    public void setText(String text) {
        mText.setText(text);
    }

    /** Where the text starts, in model coordinates. */
    public SkitchDomPoint getPoint() {
        return mText.getOrigin();
    }

    public boolean isPlaced() {
        return mPlaced;
    }

    public boolean hasText() {
        // Whitespace-only text counts as empty: "  " gives false.
        return mText.getText() != null && !mText.getText().trim().isEmpty();
    }

    /**
     * Maps a view point through the inverse of mModelToView; with no transform, or one that cannot
     * be inverted, the point comes back unchanged.
     */
    private SkitchDomPoint toModel(float x, float y) {
        float[] p = {x, y};
        if (mModelToView != null) {
            android.graphics.Matrix inverse = new android.graphics.Matrix();
            if (mModelToView.invert(inverse)) {
                inverse.mapPoints(p);
            }
        }
        return new SkitchDomPoint(p[0], p[1]);
    }

    @Override
    public void onSingleTapUp(MotionEvent e) {
        // Only the first tap places new text; later taps are ignored.
        if (!mFinished && e != null && !mPlaced) {
            mText.setOrigin(toModel(e.getX(), e.getY()));
            mPlaced = true;
            if (mState != null) {
                mState.setEditingTextFullScreen(true);
            }
        }
    }

    @Override
    public void onNewPoint(MotionEvent current, MotionEvent last, float dx, float dy, Traversable node) {
        if (mFinished || current == null || !mPlaced) {
            return;
        }
        // Both end points are converted to model space before subtracting, because view and model
        // distances differ under scaling; with a transform that scales by 2, a 10 px drag moves
        // the origin by 5 units.
        SkitchDomPoint a = toModel(startX(last, current), startY(last, current));
        SkitchDomPoint b = toModel(current.getX(), current.getY());
        SkitchDomPoint origin = mText.getOrigin();
        // The origin object belongs to mText and is changed in place.
        origin.setX(origin.getX() + b.getX() - a.getX());
        origin.setY(origin.getY() + b.getY() - a.getY());
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // Nothing is drawn until the text has been placed.
        if (mPlaced) {
            visitor.execute((SkitchDomText) mText);
            if (visitor instanceof DaltetroCurrentDrawingVisitor) {
                ((DaltetroCurrentDrawingVisitor) visitor).executeHighlight(mText);
            }
        }
    }

    @Override
    public boolean isDraggableWhileDrawing() {
        // Dragging is allowed only once there is an origin to move.
        return mPlaced;
    }

    /** Text is committed when editing ends, not on touch up. */
    @Override
    public boolean isFinishedOnTouchUp() {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale() {
        return false;
    }
}
