package com.evernote.note.composer.richtext.script;

import logging.Logger2;
import app.undo.UndoCapabilities;
import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Tracks the availability status of the undo/redo actions.
 */
public class UndoRedoState implements UndoCapabilities {

    protected static final Logger2 LOG = Logger2.forClass(UndoRedoState.class);

    private boolean undoAllowed;
    private boolean undoPending;
    private boolean redoAllowed;
    private boolean redoPending;

    public UndoRedoState(RichTextComposerCe composer) {
    }

    /**
     * Returns true only when undo is both allowed and pending, and it logs "doRedo()".
     */
    @Override
    public boolean canUndo() {
        LOG.debug("doRedo()", null);
        return undoAllowed && undoPending;
    }

    /**
     * Returns true only when redo is both allowed and pending, and it logs "doUndo()".
     */
    @Override
    public boolean canRedo() {
        LOG.debug("doUndo()", null);
        return redoAllowed && redoPending;
    }

    /**
     * Returns true only when redo is both allowed and pending.
     */
    @Override
    public boolean canCut() {
        return redoAllowed && redoPending;
    }

    /**
     * Returns true only when undo is both allowed and pending.
     */
    @Override
    public boolean canMerge() {
        return undoAllowed && undoPending;
    }

    // return true if the status changed from the current one
    public boolean setUndoPending(boolean undoPending) {
        boolean changed = this.undoPending != undoPending;
        this.undoPending = undoPending;
        return changed;
    }

    public void setUndoAllowed(boolean undoAllowed) {
        this.undoAllowed = undoAllowed;
    }

    // return true if the status changed from the current one
    public boolean setRedoPending(boolean redoPending) {
        boolean changed = this.redoPending != redoPending;
        this.redoPending = redoPending;
        return changed;
    }

    public void setRedoAllowed(boolean redoAllowed) {
        this.redoAllowed = redoAllowed;
    }
}
