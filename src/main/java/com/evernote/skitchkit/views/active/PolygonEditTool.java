package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.operations.OperationVisitor;

import transform.ViewTransform;

/**
 * Moves an existing polygon (rectangle, rounded rectangle) of the document; its vertices are
 * reported in view coordinates.
 */
public class PolygonEditTool extends ShapeTool {

    public PolygonEditTool(SkitchDomPolygon node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitPolygonEdit(this);
    }

    @Override
    public SkitchDomPolygon getWrappedNode() {
        return (SkitchDomPolygon) mNode;
    }

    /** New vertex objects at the moved positions, in view coordinates. */
    public SkitchDomPoint[] getVertices() {
        SkitchDomPoint[] vertices = getWrappedNode().getVertices();
        if (vertices == null) {
            return new SkitchDomPoint[0];
        }
        SkitchDomPoint[] moved = new SkitchDomPoint[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            moved[i] = toView(vertices[i]);
        }
        return moved;
    }
}
