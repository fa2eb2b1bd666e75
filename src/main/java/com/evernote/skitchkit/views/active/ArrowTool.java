package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.operations.OperationVisitor;

import transform.ViewTransform;

/**
 * Moves an existing arrow of the document; end points and head size are reported in view
 * coordinates (the arrow edit maps them back to the model).
 */
public class ArrowTool extends ShapeTool {

    public ArrowTool(SkitchDomArrow node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitArrow(this);
    }

    @Override
    public SkitchDomArrow getWrappedNode() {
        return (SkitchDomArrow) mNode;
    }

    private SkitchDomPoint start() {
        SkitchDomPoint p = toView(getWrappedNode().getStartPoint());
        return p != null ? p : new SkitchDomPoint();
    }

    private SkitchDomPoint end() {
        SkitchDomPoint p = toView(getWrappedNode().getEndPoint());
        return p != null ? p : new SkitchDomPoint();
    }

    public float getStartX() {
        return start().getX();
    }

    public float getStartY() {
        return start().getY();
    }

    public float getEndX() {
        return end().getX();
    }

    public float getEndY() {
        return end().getY();
    }

    /** Head size in view pixels. */
    public float getToolArrowSize() {
        return getWrappedNode().getToolArrowSize() * mModelToView.getScale() * moveScale();
    }
}
