package com.evernote.skitchkit.views.active;

import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.DaltetroDomVisitor;
import com.evernote.skitchkit.operations.OperationVisitor;

/**
 * Keeps drawing a node on the overlay for a moment after it stops being the active node, until
 * the document view draws it again. Makes no operation.
 */
public class ActiveNodeDrawing extends AbstractActiveDrawing {

    private final SkitchDomNode mNode;

    public ActiveNodeDrawing(SkitchDomNode node) {
        super(null);
        mNode = node;
    }

    @Override
    public void acceptProducerVisitor(OperationVisitor visitor) {
        visitor.visitBox(this);
    }

    @Override
    public void acceptVisitor(DaltetroDomVisitor visitor) {
        if (mNode != null) {
            mNode.acceptVisitor(visitor);
        }
    }

    @Override
    public SkitchDomNode getWrappedNode() {
        return mNode;
    }

    @Override
    public boolean isWrappingCurrentNode() {
        return false;
    }
}
