/*
 * Switches a text node between its state before and after editing. The constructor copies the
 * text, origin and font from both the node and the edited copy. apply and unapply each write one
 * set back, every time as new objects.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomFont;
import com.evernote.skitchkit.models.SkitchDomPoint;
import com.evernote.skitchkit.models.SkitchDomText;

/**
 * Changes an existing text node to the edited copy's text, position and font; unapply restores
 * the old values.
 */
public class TextEditOperation implements DomOperation {

    private final transient SkitchDomText mNode;
    private final String mOldText;
    private final String mNewText;
    private final SkitchDomPoint mOldOrigin;
    private final SkitchDomPoint mNewOrigin;
    private final SkitchDomFont mOldFont;
    private final SkitchDomFont mNewFont;

    public TextEditOperation(SkitchDomText node, SkitchDomText edited) {
        mNode = node;
        mOldText = node.getText();
        mOldOrigin = node.getOrigin() != null ? new SkitchDomPoint(node.getOrigin()) : null;
        mOldFont = node.getFont() != null ? new SkitchDomFont(node.getFont()) : null;
        mNewText = edited.getText();
        // If the edited copy has no origin or font, the old one is reused, so apply keeps the
        // node's value.
        mNewOrigin = edited.getOrigin() != null ? new SkitchDomPoint(edited.getOrigin()) : mOldOrigin;
        mNewFont = edited.getFont() != null ? new SkitchDomFont(edited.getFont()) : mOldFont;
    }

    @Override
    public void apply() {
        // Text is always written, even when null, while origin and font are written only when a
        // snapshot exists.
        mNode.setText(mNewText);
        if (mNewOrigin != null) {
            // Fresh copies keep the snapshots unshared with the node, so later changes to the node
            // do not alter what redo or undo writes.
            mNode.setOrigin(new SkitchDomPoint(mNewOrigin));
        }
        if (mNewFont != null) {
            mNode.setFont(new SkitchDomFont(mNewFont));
        }
    }

    @Override
    public void unapply() {
        mNode.setText(mOldText);
        // A node that had no origin or font keeps whatever it has when the edit is undone.
        if (mOldOrigin != null) {
            mNode.setOrigin(new SkitchDomPoint(mOldOrigin));
        }
        if (mOldFont != null) {
            mNode.setFont(new SkitchDomFont(mOldFont));
        }
    }

    @Override
    public RectF getDomBounds() {
        return null;
    }

    @Override
    public String getAnalyticsString() {
        return "edit_text";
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
