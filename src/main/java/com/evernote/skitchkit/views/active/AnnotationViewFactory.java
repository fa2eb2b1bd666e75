package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchEditModeNode;
import com.evernote.skitchkit.views.DaltetroActiveDrawingView;
import com.evernote.skitchkit.views.active.wetpen.WetPenTool;

import app.annotation.ToolType;
import app.canvas.CanvasModel;

/**
 * Makes the drawing for the canvas's selected tool, and the edit drawing for nodes that can be
 * edited in place (texts).
 */
public class AnnotationViewFactory implements AnnotationViewProducer {

    private final DaltetroActiveDrawingView view;

    public AnnotationViewFactory(DaltetroActiveDrawingView view) {
        this.view = view;
    }

    @Override
    public ActiveDrawing createDrawing(CanvasModel state) {
        if (state == null) {
            return null;
        }
        ToolType tool = state.getCurrentlySelectedTool();
        if (tool == null) {
            return null;
        }
        switch (tool) {
            case PEN:
                return state.hasWetInk() ? new WetPenTool(state) : new ActiveElement(state);
            case MARKER:
                return new ActiveElement(state);
            case LINE:
                return new LineTool(state);
            case ARROW:
                return new PenTool(state);
            case CIRCLE:
                return new EllipseTool(state);
            case RECTANGLE:
                return new RectTool(state);
            case ROUND_RECT:
                return new RoundRectTool(state);
            case TEXT:
                return new TextTool(state, view.getResources());
            case PIXELATOR:
                return new PixelateTool(state);
            case STAMP:
                return new StampTool(state);
            case CUTTER:
                return new EraserTool(state);
            case CROP:
            case PAN:
            default:
                // Cropping and panning are handled by the canvas itself, not by a drawing.
                return null;
        }
    }

    /**
     * The drawing a tap on the empty canvas starts: a text or stamp is placed at the tap, the
     * cutter removes what was tapped; the stroke tools start nothing on a tap.
     */
    public ActiveDrawing createDefaultDrawing(CanvasModel state) {
        if (state == null || state.getCurrentlySelectedTool() == null) {
            return null;
        }
        switch (state.getCurrentlySelectedTool()) {
            case TEXT:
            case STAMP:
            case CUTTER:
                return createDrawing(state);
            default:
                return null;
        }
    }

    /** The in-place edit drawing for node, or null when node cannot be edited in place. */
    public SkitchEditModeNode createEditableNode(SkitchDomNode node, DaltetroActiveDrawingView drawingView) {
        if (node instanceof SkitchDomText) {
            return new TextTool((SkitchDomText) node, drawingView.getViewTransform());
        }
        return null;
    }
}
