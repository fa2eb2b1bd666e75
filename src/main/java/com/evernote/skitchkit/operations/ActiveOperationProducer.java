/*
 * Turns the drawing in progress on the markup overlay into an undoable operation.
 * createOperation(ActiveDrawing) clears mOperation, lets the drawing call back the visit method
 * for its kind, and returns whatever that method stored. A method that finds nothing to record
 * leaves the result null. The document, view-to-model transform and stamp loader are read from the
 * view's canvas state on each call, so the producer holds no document of its own. Selection-tool
 * drawings recurse into their inner drawing with the same producer.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.AbstractActiveDrawing;
import com.evernote.skitchkit.views.active.ActiveDrawing;
import com.evernote.skitchkit.views.active.ActiveElement;
import com.evernote.skitchkit.views.active.ActiveSelectionTool;
import com.evernote.skitchkit.views.active.ArrowTool;
import com.evernote.skitchkit.views.active.CropTool;
import com.evernote.skitchkit.views.active.EllipseTool;
import com.evernote.skitchkit.views.active.EraserTool;
import com.evernote.skitchkit.views.active.FreehandTool;
import com.evernote.skitchkit.views.active.ImageTool;
import com.evernote.skitchkit.views.active.LineTool;
import com.evernote.skitchkit.views.active.PenTool;
import com.evernote.skitchkit.views.active.PixelateTool;
import com.evernote.skitchkit.views.active.PolygonEditTool;
import com.evernote.skitchkit.views.active.PolygonTool;
import com.evernote.skitchkit.views.active.RectTool;
import com.evernote.skitchkit.views.active.RoundRectTool;
import com.evernote.skitchkit.views.active.SelectionTool;
import com.evernote.skitchkit.views.active.ShapeTool;
import com.evernote.skitchkit.views.active.StampTool;
import com.evernote.skitchkit.views.active.TextTool;
import com.evernote.skitchkit.views.active.wetpen.WetPenTool;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.canvas.CanvasModel;
import transform.ViewTransform;

/**
 * Builds the undoable operation for the markup overlay's drawing by double dispatch: the drawing
 * calls back the method of its kind, which stores the operation for it (null when the drawing
 * changed nothing). Document and transforms come from the overlay's canvas state.
 */
public class ActiveOperationProducer implements OperationVisitor {

    private final DaltetroActiveDrawingView mView;
    /**
     * Result slot written by the visit methods during one createOperation call, and meaningful
     * only right after acceptProducerVisitor returns.
     */
    private UndoableAction mOperation;

    public ActiveOperationProducer(DaltetroActiveDrawingView view) {
        mView = view;
    }

    private CanvasModel state() {
        return mView.getViewState();
    }

    private SkitchDomDocument document() {
        // Returns null when the view has no canvas state, which lets callers test document()
        // before touching viewToModel().
        return state() != null ? state().getDocument() : null;
    }

    private ViewTransform viewToModel() {
        return state().getViewToModelTransform();
    }

    /**
     * Requires at least four coordinate values in the drawing's path, and shorter paths yield no
     * operation.
     */
    private static boolean hasPath(AbstractActiveDrawing drawing) {
        return drawing.getEnumerablePath().getCoordinateCount() >= 4;
    }

    @Override
    public UndoableAction createOperation(ActiveDrawing drawing) {
        // document() is checked before viewToModel() because viewToModel() dereferences the state
        // without a null check.
        if (drawing == null || document() == null || viewToModel() == null) {
            return null;
        }
        // Cleared so that a kind which records nothing cannot return the previous call's
        // operation.
        mOperation = null;
        drawing.acceptProducerVisitor(this);
        return mOperation;
    }

    /** Removes node from the document. */
    @Override
    public UndoableAction createOperation(SkitchDomNode node) {
        if (node == null || document() == null) {
            return null;
        }
        return new NodeOperation(document(), node);
    }

    @Override
    public UndoableAction createStampOperation(SkitchDomStamp stamp, String stampName, Integer rotationAngleDegrees) {
        return new StampTailAndTextOperation(stamp, stampName, rotationAngleDegrees);
    }

    @Override
    public void visitBox(ActiveDrawing drawingRoot) {
        mOperation = null;
    }

    @Override
    public void execute(PenTool penTool) {
        if (hasPath(penTool)) {
            mOperation = new ArrowCreateOperation(penTool, viewToModel(), document());
        }
    }

    @Override
    public void execute(TextTool textTool) {
        if (!textTool.hasText()) {
            return;
        }
        // An existing text node is edited in place. Otherwise a new text node is added, but only
        // once the tool has been placed.
        SkitchDomNode original = textTool.getWrappedNode();
        if (original instanceof SkitchDomText) {
            mOperation = new TextEditOperation((SkitchDomText) original, textTool.getText());
        } else if (textTool.isPlaced()) {
            mOperation = new AddTextOperation(textTool.getText(), document(), mView.getRenderer());
        }
    }

    @Override
    public void execute(ShapeTool shapeTool) {
        // Only a shape wrapping an existing node produces an edit, and a fresh shape with no node
        // yields nothing.
        if (shapeTool.getWrappedNode() != null) {
            mOperation = new VectorPathEditOperation(shapeTool);
        }
    }

    @Override
    public void execute(ActiveElement activeElement) {
        if (hasPath(activeElement)) {
            mOperation = new AddMarkerOperation(activeElement, viewToModel(), document());
        }
    }

    @Override
    public void execute(FreehandTool freehandTool) {
        execute((ShapeTool) freehandTool);
    }

    @Override
    public void execute(ImageTool imageTool) {
        // Always recorded, even when the image was not moved.
        mOperation = new FrameOperation(imageTool.getWrappedNode(), imageTool.getModelFrame());
    }

    @Override
    public void execute(StampTool stampTool) {
        if (stampTool.getWrappedNode() != null) {
            // The tool's frame is in view coordinates, and mapping it through the view-to-model
            // transform gives the model frame stored on the node.
            RectF frame = stampTool.getFrame().getRectF();
            Matrix inverse = viewToModel();
            inverse.mapRect(frame);
            mOperation = new FrameOperation(stampTool.getWrappedNode(), new com.evernote.skitchkit.models.SkitchDomRect(frame));
        } else {
            // No wrapped node means a new stamp is being placed, so a stamp is added using the
            // stamp pack loader from the canvas state.
            mOperation = new StampOperation(stampTool, viewToModel(), document(), state().getStampPackLoader());
        }
    }

    @Override
    public void execute(EraserTool eraserTool) {
        // Removes the node the eraser wraps, and records nothing when it wraps none.
        if (eraserTool.getWrappedNode() != null) {
            mOperation = new NodeOperation(document(), eraserTool.getWrappedNode());
        }
    }

    @Override
    public void visitCrop(CropTool crop) {
        if (crop.getWrappedNode() != null) {
            mOperation = new EllipseEditOperation(crop);
        }
    }

    /** Selecting is not an undoable change. */
    @Override
    public void execute(SelectionTool selectionTool) {
        mOperation = null;
    }

    @Override
    public void execute(PixelateTool pixelateTool) {
        // An empty pixelation rectangle records nothing.
        if (!pixelateTool.getRect().isEmpty()) {
            mOperation = new PixelateOperation(pixelateTool, mView);
        }
    }

    @Override
    public void visitWetPen(WetPenTool wetPenTool) {
        // Wet pen strokes are recorded like any other marker element.
        execute((ActiveElement) wetPenTool);
    }

    @Override
    public void visitLine(LineTool lineTool) {
        if (hasPath(lineTool)) {
            mOperation = new LineOperation(lineTool, viewToModel(), document());
        }
    }

    @Override
    public void visitArrow(ArrowTool arrowTool) {
        // Recorded unconditionally, unlike the drawing kinds that check their path or rectangle
        // first.
        mOperation = new ArrowEditOperation(arrowTool, document());
    }

    @Override
    public void visitRect(RectTool rectTool) {
        // A bounding rectangle with no area records nothing, and rounded rectangles below use the
        // same test.
        if (!rectTool.getBoundingRect().isEmpty()) {
            mOperation = new RectOperation(rectTool, viewToModel(), document());
        }
    }

    @Override
    public void visitRoundRect(RoundRectTool roundRectTool) {
        if (!roundRectTool.getBoundingRect().isEmpty()) {
            mOperation = new RoundRectOperation(roundRectTool, viewToModel(), document());
        }
    }

    @Override
    public void visitEllipse(EllipseTool ellipseTool) {
        // Needs a path and both radii above zero, so an ellipse that is flat in either direction
        // records nothing.
        if (hasPath(ellipseTool) && ellipseTool.getXRadius() > 0 && ellipseTool.getYRadius() > 0) {
            mOperation = new EllipseOperation(ellipseTool, viewToModel(), document());
        }
    }

    @Override
    public void visitPolygon(PolygonTool polygonTool) {
        if (polygonTool.getWrappedNode() != null) {
            mOperation = new LineEditOperation(polygonTool);
        }
    }

    /** The operation of the drawing the selection tool forwards to. */
    @Override
    public void visitSmudge(ActiveSelectionTool selectionTool) {
        // Reset before recursing so that a missing inner drawing yields null. Otherwise the inner
        // drawing's callback overwrites mOperation, and that becomes the result.
        ActiveDrawing inner = selectionTool.getTranslateDrawing();
        mOperation = null;
        if (inner != null) {
            inner.acceptProducerVisitor(this);
        }
    }

    @Override
    public void visitPolygonEdit(PolygonEditTool polygonEditTool) {
        mOperation = new PolygonOperation(polygonEditTool);
    }
}
