/*
 * Base for recorded editor actions. It holds the action type, the target group's id and index, and
 * flags shared by every subclass, and writes them into a Bundle that subclasses extend through
 * createBundle. Subclasses decide validity, serialization and how they bind to a view or composer.
 * Merging is refused by default and overridden only where consecutive actions can collapse.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views.RichViewGroup;

import logging.Logger2;
public abstract class UndoAction {

  protected static final Logger2 LOG = new Logger2(UndoAction.class
      .getSimpleName(), null);

  public enum ActionType {
    TextReplace, GroupAdded, GroupRemoved, CheckChanged;
    @Override
    public String toString() {

      return this.name();
    }
  }

  /**
   * Stays -1 until a subclass assigns an index; the subclasses shown treat any negative index as
   * invalid.
   */
  protected int viewIndex = -1;

  protected boolean performedByViewFlag;

  protected final ActionType type;

  protected long viewId = 0;

  /**
   * Marks the end of a group of actions; the text action's canMerge refuses to merge past it
   * unless the other action is also marked last in group.
   */
  protected boolean lastInGroup = false;

  protected boolean mergeable = false;

  protected Bundle createBundle() {
    Bundle b = new Bundle();
    b.putString("SI_ACTION_TYPE", this.type.name());
    b.putBoolean("SI_ACTION_PERFORMED_BY_VIEW", performedByViewFlag);
    b.putInt("SI_ACTION_VIEW_INDEX", viewIndex);
    b.putLong("SI_ACTION_VIEW_ID", viewId);
    b.putBoolean("SI_ACTION_LAST_IN_GROUP", lastInGroup);
    return b;
  }

  public ActionType getType() {
    return type;
  }

  public long getViewId() {
    return viewId;
  }

  public int getViewIndex() {
    return viewIndex;
  }

  public boolean isPerformedByView() {
    return performedByViewFlag;
  }

  public abstract boolean isInvalid();

  public abstract Bundle toBundle();

  public UndoAction(ActionType type, boolean performedByView, long viewGroupId, boolean mergeable) {
    this.type = type;
    this.performedByViewFlag = performedByView;
    this.viewId = viewGroupId;
    this.mergeable = mergeable;
  }

  /**
   * Reads the same keys that createBundle writes; mergeable is not among them, so a restored
   * action keeps its default of false.
   */
  public UndoAction(ActionType type, Bundle b) {
    this.type = type;
    performedByViewFlag = b.getBoolean("SI_ACTION_PERFORMED_BY_VIEW");
    viewIndex = b.getInt("SI_ACTION_VIEW_INDEX");
    viewId = b.getLong("SI_ACTION_VIEW_ID");
    lastInGroup = b.getBoolean("SI_ACTION_LAST_IN_GROUP");
  }

  public abstract boolean applyToView(RichViewGroup viewGroup);

  public abstract boolean applyToComposer(RichTextComposer composer);

  public boolean canMerge(UndoAction nextAction) {
    return false;
  }

  @Override
  public String toString() {
    return String
        .format(
            "Undo Action: %s performedByView=%b _viewIndex=%s _bLastInGroup=%b _ViewGroupId=%d",
            type.toString(), performedByViewFlag, viewIndex, lastInGroup, viewId);
  }

}
