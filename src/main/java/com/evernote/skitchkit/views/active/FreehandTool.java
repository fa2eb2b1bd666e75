package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.operations.OperationVisitor;

import transform.ViewTransform;

/**
 * Moves an existing freehand stroke (a plain vector node) of the document.
 */
public class FreehandTool extends ShapeTool {

    public FreehandTool(SkitchDomVector node, ViewTransform modelToView) {
        super(node, modelToView);
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.execute(this);
    }
}
