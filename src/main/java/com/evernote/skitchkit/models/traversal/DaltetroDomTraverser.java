package com.evernote.skitchkit.models.traversal;

import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.List;

/**
 * Visits a node and then all of its descendants, depth first, in child order.
 */
public abstract class DaltetroDomTraverser implements DaltetroDomVisitor {

    private boolean mEnabled = true;

    public void traverseNodes(SkitchDomNode node) {
        if (node == null || !mEnabled) {
            return;
        }
        node.acceptVisitor(this);
        List<SkitchDomNode> children = node.getChildren();
        if (children != null) {
            for (SkitchDomNode child : children) {
                traverseNodes(child);
            }
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * A disabled traverser visits nothing.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
