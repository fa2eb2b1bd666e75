/*
 * Reports which editing operations (undo, redo, cut and merge) are currently available.
 */
package app.undo;

public interface UndoCapabilities {
  boolean canUndo();

  boolean canRedo();

  boolean canCut();

  boolean canMerge();
}
