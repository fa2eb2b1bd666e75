/*
 * Wraps an existing node so it is shown as the current selection. It holds the node and a
 * model-to-view transform and defines no gesture handling of its own. When visited by the
 * current-drawing visitor it asks for a highlight of the node; any other visitor gets nothing from
 * acceptVisitor.
 */
package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.operations.OperationVisitor;

import transform.ViewTransform;

/**
 * Shows a node as selected (highlighted) without changing it.
 */
public class SelectionTool extends AbstractActiveDrawing {

    private final SkitchDomNode mNode;
    private final ViewTransform mModelToView;

    public SelectionTool(SkitchDomNode node, ViewTransform modelToView) {
        // No canvas state is passed; the node and transform are held here instead.
        super(null);
        mNode = node;
        // A null transform is replaced by a fresh ViewTransform, so getModelToViewMatrix never
        // returns null.
        mModelToView = modelToView != null ? modelToView : new ViewTransform();
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return mNode;
    }

    public SkitchDomNode getTarget() {
        return mNode;
    }

    @Override
    public ViewTransform getModelToViewMatrix() {
        return mModelToView;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        // Always true, because the tool exists only to stand for its node.
        return true;
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        // Any other visitor type is ignored, so the node is never redrawn through this tool.
        if (visitor instanceof DaltetroCurrentDrawingVisitor) {
            ((DaltetroCurrentDrawingVisitor) visitor).executeHighlight(mNode);
        }
    }
}
