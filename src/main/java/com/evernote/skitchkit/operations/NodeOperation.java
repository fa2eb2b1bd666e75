/*
 * Deletes one node wherever it sits in the document tree and can reinsert it. apply searches for
 * the node, records its parent's child list and index, and removes it there. unapply inserts it
 * back into that same list. unapply does nothing if apply never ran or never found the node.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.List;

/**
 * Removes one node from the document (the cutter, or "delete" on a selected node); unapply puts it
 * back at the same place in its parent.
 */
public class NodeOperation implements DomOperation {

    private final transient SkitchDomDocument mDocument;
    private final transient SkitchDomNode mNode;
    private transient List<SkitchDomNode> mParentChildren;
    /**
     * Holds −1 until locate finds the node, and unapply checks it.
     */
    private int mIndex = -1;

    public NodeOperation(SkitchDomDocument document, SkitchDomNode node) {
        mDocument = document;
        mNode = node;
    }

    /**
     * Searches depth-first, checking the parent's own children before descending, and stops at the
     * first match. It records the live child list and the index on into.
     */
    private static boolean locate(SkitchDomNode parent, SkitchDomNode node, NodeOperation into) {
        List<SkitchDomNode> children = parent.getChildren();
        if (children == null) {
            return false;
        }
        int index = children.indexOf(node);
        if (index >= 0) {
            into.mParentChildren = children;
            into.mIndex = index;
            return true;
        }
        for (SkitchDomNode child : children) {
            if (locate(child, node, into)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void apply() {
        if (mDocument == null || mNode == null) {
            return;
        }
        if (locate(mDocument, mNode, this)) {
            mParentChildren.remove(mIndex);
        }
    }

    @Override
    public void unapply() {
        if (mParentChildren == null || mIndex < 0) {
            return;
        }
        // Clamped so that a list which has shrunk since apply takes the node at its end. With
        // index 5 and 3 children left, the node is inserted at 3 instead of throwing.
        mParentChildren.add(Math.min(mIndex, mParentChildren.size()), mNode);
    }

    @Override
    public RectF getDomBounds() {
        return null;
    }

    @Override
    public String getAnalyticsString() {
        return "delete_node";
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewImmediately() {
        return true;
    }

    @Override
    public boolean shouldRemoveCurrentDrawingViewWithDelay() {
        return false;
    }

    @Override
    public boolean shouldResetToDefaultTool() {
        return false;
    }
}
