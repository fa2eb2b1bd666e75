/*
 * Lazily created singleton that maps an existing node to the undoable action restyling it with the
 * canvas model's current tool setting: arrow size for arrows, line width for other vectors, font
 * size for text. Nodes of any other type yield null, so callers must check the result.
 */
package com.evernote.skitchkit.operations;

import app.canvas.CanvasModel;
import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;

public class OperationFactory {

    private static OperationFactory instance;

    private OperationFactory() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized OperationFactory getInstance() {
        if (instance == null) {
            instance = new OperationFactory();
        }

        return instance;
    }

    public UndoableAction createOperation(SkitchDomNode node, CanvasModel canvasModel) {
        UndoableAction ret;

        // Arrows are tested first, so an arrow that is also a SkitchDomVector gets an arrow-size
        // change rather than a line-width change.
        if (node instanceof SkitchDomArrow) {
            SkitchDomArrow arrow = (SkitchDomArrow) node;

            float selectedArrowSize = canvasModel.getToolArrowSize();
            ret = new ArrowSizeOperation(arrow, selectedArrowSize);
        } else if (node instanceof SkitchDomVector) {
            SkitchDomVector vector = (SkitchDomVector) node;

            float selectedLineWidth = canvasModel.getLineWidth();
            ret = new LineWidthOperation(vector, selectedLineWidth);
        } else if (node instanceof SkitchDomText) {
            float selectedFontSize = canvasModel.getFontSize();
            ret = new FontSizeOperation((SkitchDomText) node, selectedFontSize);
        } else {
            // Unsupported node types get no action; the caller receives null.
            ret = null;
        }

        return ret;
    }

}
