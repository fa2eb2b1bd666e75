/*
 * Deletes every child of a document except its background layer and can add them back. apply
 * gathers the nodes into mRemoved and then removes them. unapply adds them back in the gathered
 * order and empties the list, so apply and unapply must alternate.
 */
package com.evernote.skitchkit.operations;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes every annotation of a document, keeping its background; unapply puts them back in
 * their order.
 */
public class ClearMarkupOperation implements UndoableAction {

    private final transient SkitchDomDocument mDocument;
    private final transient List<SkitchDomNode> mRemoved = new ArrayList<>();

    public ClearMarkupOperation(SkitchDomDocument document) {
        mDocument = document;
    }

    @Override
    public void apply() {
        // Emptied first so that a second apply does not keep nodes from an earlier run.
        mRemoved.clear();
        if (mDocument == null) {
            return;
        }
        for (SkitchDomNode node : mDocument.getChildren()) {
            if (node != mDocument.getBackgroundLayer()) {
                mRemoved.add(node);
            }
        }
        // Removal runs in a second loop so the document's child list is not changed while it is
        // being iterated.
        for (SkitchDomNode node : mRemoved) {
            mDocument.remove(node);
        }
    }

    @Override
    public void unapply() {
        if (mDocument == null) {
            return;
        }
        for (SkitchDomNode node : mRemoved) {
            mDocument.add(node);
        }
        mRemoved.clear();
    }

    @Override
    public boolean shouldAddToBackstack() {
        return true;
    }

    @Override
    public String getAnalyticsString() {
        return "clear_markup";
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
        return true;
    }
}
