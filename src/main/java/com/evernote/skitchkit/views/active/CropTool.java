package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.operations.OperationVisitor;

import app.canvas.CanvasModel;
import transform.ViewTransform;

/**
 * Moves and resizes an existing ellipse of the document. Centre and radii are reported in model
 * coordinates, as the ellipse edit stores them.
 */
public class CropTool extends ShapeTool {

    public CropTool(SkitchDomEllipse node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    protected CropTool(CanvasModel state) {
        super(state);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitCrop(this);
    }

    @Override
    public SkitchDomEllipse getWrappedNode() {
        return (SkitchDomEllipse) mNode;
    }

    /** The moved centre, in model coordinates. */
    public SkitchDomPoint getCenter() {
        SkitchDomEllipse ellipse = getWrappedNode();
        if (ellipse == null || ellipse.getCenter() == null) {
            return null;
        }
        return toModel(toView(ellipse.getCenter()));
    }

    /** The x radius after any pinch, in model units. */
    public float getXRadius() {
        SkitchDomEllipse ellipse = getWrappedNode();
        return ellipse == null ? 0f : ellipse.getXRadius() * moveScale();
    }

    public float getYRadius() {
        SkitchDomEllipse ellipse = getWrappedNode();
        return ellipse == null ? 0f : ellipse.getYRadius() * moveScale();
    }
}
