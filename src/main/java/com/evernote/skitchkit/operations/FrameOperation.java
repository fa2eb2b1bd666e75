/*
 * Switches a stamp's or bitmap's frame between a recorded old rectangle and a new one. The
 * constructor copies the node's current frame and the target, and apply and unapply install fresh
 * copies of them. getDomBounds covers both frames so the area left and the area entered are
 * redrawn. Nodes of other kinds have no frame here and are left untouched.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;

/**
 * Moves or resizes a framed node (stamp or image) to a new frame in model coordinates; unapply
 * restores the old frame.
 */
public class FrameOperation implements DomOperation {

    private final transient SkitchDomNode mNode;
    private final SkitchDomRect mOldFrame;
    private final SkitchDomRect mNewFrame;

    public FrameOperation(SkitchDomNode node, SkitchDomRect newFrame) {
        mNode = node;
        SkitchDomRect old = frameOf(node);
        // Copied now, before apply changes the node, so unapply has the old position. The value is
        // null when the node has no frame.
        mOldFrame = old != null ? new SkitchDomRect(old) : null;
        mNewFrame = new SkitchDomRect(newFrame);
    }

    private static SkitchDomRect frameOf(SkitchDomNode node) {
        if (node instanceof SkitchDomStamp) {
            return ((SkitchDomStamp) node).getFrame();
        }
        if (node instanceof SkitchDomBitmap) {
            return ((SkitchDomBitmap) node).getFrame();
        }
        return null;
    }

    private void setFrame(SkitchDomRect frame) {
        if (frame == null) {
            return;
        }
        // A fresh copy each time keeps the stored rectangles apart from the node, so later edits
        // to the node's frame cannot alter what undo or redo restores.
        SkitchDomRect copy = new SkitchDomRect(frame);
        if (mNode instanceof SkitchDomStamp) {
            ((SkitchDomStamp) mNode).setFrame(copy);
        } else if (mNode instanceof SkitchDomBitmap) {
            ((SkitchDomBitmap) mNode).setFrame(copy);
        }
    }

    @Override
    public void apply() {
        setFrame(mNewFrame);
    }

    @Override
    public void unapply() {
        setFrame(mOldFrame);
    }

    @Override
    public RectF getDomBounds() {
        RectF bounds = mNewFrame.getRectF();
        // Without an old frame, only the new area is redrawn.
        if (mOldFrame != null) {
            bounds.union(mOldFrame.getRectF());
        }
        return bounds;
    }

    @Override
    public String getAnalyticsString() {
        return "move_node";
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
