/*
 * Lets a caller vet each action before it is undone or merged.
 */
package app.undo;

public interface UndoActionFilter {
  boolean acceptsUndo(UndoAction action);

  boolean acceptsMerge(UndoAction action);
}
