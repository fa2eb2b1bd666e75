package app.undo;

import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichViewGroup;

import java.util.ArrayList;

import logging.Logger2;

/**
 * The native composer's undo/redo stack. Edits reported through addAction go onto the undo stack
 * (a new edit clears the redo stack); actions added between beginTransaction and endTransaction
 * form one group that a single undo or redo applies as a whole. While an undo or redo is being
 * applied the manager does not record, so the view changes it makes are not recorded again.
 */
public class UndoManager {

  protected static final Logger2 LOG = new Logger2(UndoManager.class.getSimpleName(), null);

  private final RichTextComposerNative composer;

  private final ArrayList<UndoAction> undoStack = new ArrayList<>();
  private final ArrayList<UndoAction> redoStack = new ArrayList<>();

  private boolean applying = false;
  private int transactionDepth = 0;
  /** The last action added inside the open transaction; it closes the group at endTransaction. */
  private UndoAction transactionLast;

  public UndoManager(RichTextComposerNative composer) {
    this.composer = composer;
  }

  /** Edits are taken while the composer is enabled (a disabled composer is not being edited). */
  public boolean isEnabled() {
    return composer.isEnabled();
  }

  /** True when edits are recorded: enabled and not applying an undo or redo. */
  public boolean isRecording() {
    return isEnabled() && !applying;
  }

  public void beginTransaction() {
    if (transactionDepth++ == 0) {
      transactionLast = null;
    }
  }

  public void endTransaction() {
    if (transactionDepth == 0) {
      return;
    }
    if (--transactionDepth == 0) {
      if (transactionLast != null) {
        transactionLast.lastInGroup = true;
      }
      transactionLast = null;
    }
  }

  /**
   * Records one edit. The action completes its data from the composer (a group addition saves the
   * inserted group); one it cannot complete is dropped. A mergeable edit is folded into the
   * previous one when that accepts it (typing a word is one step).
   */
  public void addAction(UndoAction action) {
    if (action == null || !isRecording()) {
      return;
    }
    if (!action.applyToComposer(composer)) {
      LOG.error("addAction(): invalid action " + action, null);
      return;
    }
    boolean inTransaction = transactionDepth > 0;
    action.lastInGroup = !inTransaction;
    redoStack.clear();
    UndoAction top = undoStack.isEmpty() ? null : undoStack.get(undoStack.size() - 1);
    if (top != null && top.canMerge(action)) {
      if (inTransaction) {
        transactionLast = top;
      }
      return;
    }
    undoStack.add(action);
    if (inTransaction) {
      transactionLast = action;
    }
  }

  /** Undoes the newest group of edits; true when a step was undone. */
  public boolean undo() {
    if (undoStack.isEmpty()) {
      return false;
    }
    boolean done = false;
    applying = true;
    try {
      // The top action closes its group; earlier actions of the same group follow it down to the
      // previous group's last action.
      do {
        UndoAction action = undoStack.remove(undoStack.size() - 1);
        if (!apply(action, true)) {
          LOG.error("undo(): could not undo " + action, null);
          break;
        }
        redoStack.add(action);
        done = true;
      } while (!undoStack.isEmpty() && !undoStack.get(undoStack.size() - 1).lastInGroup);
    } finally {
      applying = false;
    }
    return done;
  }

  /** Redoes the newest undone group of edits; true when a step was redone. */
  public boolean redo() {
    if (redoStack.isEmpty()) {
      return false;
    }
    boolean done = false;
    applying = true;
    try {
      // Redo goes forward through the group until its last action.
      while (!redoStack.isEmpty()) {
        UndoAction action = redoStack.remove(redoStack.size() - 1);
        if (!apply(action, false)) {
          LOG.error("redo(): could not redo " + action, null);
          break;
        }
        undoStack.add(action);
        done = true;
        if (action.lastInGroup) {
          break;
        }
      }
    } finally {
      applying = false;
    }
    return done;
  }

  /**
   * Applies one action: block inserts and removals through the composer, text and check edits
   * through the block at the action's index.
   */
  private boolean apply(UndoAction action, boolean undo) {
    if (action instanceof GroupAction) {
      GroupAction groupAction = (GroupAction) action;
      return undo ? groupAction.undo(composer) : groupAction.redo(composer);
    }
    RichViewGroup viewGroup = composer.getViewGroup(action.getViewIndex());
    if (viewGroup == null || !action.applyToView(viewGroup)) {
      return false;
    }
    return undo ? viewGroup.acceptsUndo(action) : viewGroup.acceptsMerge(action);
  }
}
