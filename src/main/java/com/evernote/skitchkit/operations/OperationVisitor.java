/*
 * Declares the callbacks through which each active tool is handed to a visitor, plus factory
 * methods that produce undoable actions from a drawing, a node or a stamp change. Tools reach it
 * two ways: overloaded execute methods, picked by the argument's compile-time type, and named
 * visit methods for the remaining tools. Because the overloads are resolved statically, the
 * declared type of the variable a caller passes decides which method runs, not the object's
 * runtime class.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.views.active.ActiveDrawing;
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
import com.evernote.skitchkit.views.active.ActiveElement;
import com.evernote.skitchkit.views.active.ShapeTool;
import com.evernote.skitchkit.views.active.StampTool;
import com.evernote.skitchkit.views.active.TextTool;
import com.evernote.skitchkit.views.active.wetpen.WetPenTool;

public interface OperationVisitor {
    /**
     * Receives the root of the drawing as a whole rather than a single tool.
     */
    void visitBox (ActiveDrawing drawingRoot);
    void execute(PenTool penTool);
    void execute(TextTool textTool);
    void execute(ShapeTool shapeTool);
    /**
     * A tool held in a variable typed as ActiveElement lands here even if the object is a more
     * specific tool with its own overload.
     */
    void execute(ActiveElement activeElement);
    void execute(FreehandTool freehandTool);
    void execute(ImageTool imageTool);
    void execute(StampTool stampTool);
    void execute(EraserTool eraserTool);
    void visitCrop(CropTool crop);
    void execute(SelectionTool selectionTool);
    void execute(PixelateTool pixelateTool);
    void visitWetPen(WetPenTool wetPenTool);
    void visitLine(LineTool lineTool);
    void visitArrow(ArrowTool arrowTool);
    void visitRect(RectTool rectTool);
    void visitRoundRect(RoundRectTool roundRectTool);
    void visitEllipse(EllipseTool ellipseTool);
    void visitPolygon(PolygonTool polygonTool);
    void visitSmudge(ActiveSelectionTool selectionTool);
    void visitPolygonEdit(PolygonEditTool polygonEditTool);

    /**
     * The angle is a boxed Integer, the same type TailOperation uses for a stamp's tail angle.
     */
    UndoableAction createStampOperation(SkitchDomStamp mSelectedStamp, String stampName, Integer rotationAngleDegrees);

    /**
     * Two overloads, one for an in-progress drawing and one for an existing node; the argument's
     * compile-time type selects which runs.
     */
    UndoableAction createOperation(ActiveDrawing drawing);
    UndoableAction createOperation(SkitchDomNode node);
}
