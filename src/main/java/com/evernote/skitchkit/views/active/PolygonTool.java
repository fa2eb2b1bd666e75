package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import transform.ViewTransform;

/**
 * Moves an existing straight line of the document; its end points are reported in view
 * coordinates (the line edit maps them back to the model).
 */
public class PolygonTool extends ShapeTool {

    public PolygonTool(SkitchDomLine node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    protected PolygonTool(CanvasModel state) {
        super(state);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitPolygon(this);
    }

    @Override
    public SkitchDomLine getWrappedNode() {
        return (SkitchDomLine) mNode;
    }

    public SkitchDomPoint getStartPoint() {
        return getWrappedNode() == null ? null : toView(getWrappedNode().getStartPoint());
    }

    public SkitchDomPoint getEndPoint() {
        return getWrappedNode() == null ? null : toView(getWrappedNode().getEndPoint());
    }
}
