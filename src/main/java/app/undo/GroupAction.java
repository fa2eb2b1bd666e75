/*
 * Records the insertion or removal of a whole view group, keeping the group's saved state and
 * index so undo and redo can remove it or reinsert it through the composer. For a removal the
 * state is captured at construction. For an addition it is filled in later by applyToView or
 * applyToComposer, which read it from the live group. undo and redo both route through applyGroup,
 * which picks insert or remove by comparing the requested direction with the recorded one.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichViewGroup;

public abstract class GroupAction extends UndoAction {

  private RVGSavedInstance savedInstance = null;
  /**
   * True for an added group; it fixes the ActionType and decides whether undo or redo is the call
   * that reinserts the saved state.
   */
  private boolean added;

  @Override
  public Bundle toBundle() {
    Bundle b = createBundle();
    b.putParcelable("SI_VG_ACTION_SAVED_INSTANCE", savedInstance);
    return b;
  }

  @Override
  public boolean isInvalid() {
    return viewIndex < 0 || savedInstance == null;
  }

  public GroupAction(boolean added, int viewIndex, RichViewGroup viewGroup) {
    super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, false, viewGroup.getViewGroupId(), false);
    this.added = added;
    this.viewIndex = viewIndex;
    // A removed group is snapshotted now, while it still exists; an added group is snapshotted
    // later from the live view.
    if (!added)
      savedInstance = viewGroup.saveState();
  }

  @Override
  public boolean applyToView(RichViewGroup viewGroup) {
    boolean bSuccess = !isInvalid();
    if (bSuccess == true)
      return true;
    // The saved state is missing: re-initialize the data from the viewgroup
    if (viewIndex < 0)
      return false;
    if (viewGroup == null)
      return false;
    // Captures the state lazily so that a later insertion at viewIndex has something to insert.
    savedInstance = viewGroup.saveState();
    return true;
  }

  @Override
  public boolean applyToComposer(RichTextComposer composer) {
    // Duplicated code above.
    boolean bSuccess = !isInvalid();
    if (bSuccess == true)
      return true;
    if (viewIndex < 0)
      return false;
    // The composer is cast to RichTextComposerNative to look up the group at the recorded index; a
    // missing group makes the call fail.
    RichViewGroup viewGroup = ((RichTextComposerNative) composer).getViewGroup(viewIndex);
    if (viewGroup == null)
      return false;
    savedInstance = viewGroup.saveState();
    return true;

  }

  /**
   * Inserts when the requested direction matches the original edit, otherwise removes.
   * Example: undoing an addition (doAdd false, added true) removes the group at viewIndex.
   */
  protected boolean applyGroup(RichTextComposer composer, boolean doAdd) {
    boolean bSuccess = true;
    if (doAdd == added) {
      bSuccess = ((RichTextComposerNative) composer).insertViewGroup(savedInstance, viewIndex);
    } else
    {
      bSuccess = ((RichTextComposerNative) composer).removeViewGroup(viewIndex);
    }
    return bSuccess;
  }

  public boolean undo(RichTextComposer composer) {
    return applyGroup(composer, false);
  }

  public boolean redo(RichTextComposer composer) {
    return applyGroup(composer, true);
  }

  @Override
  public String toString() {
    if (savedInstance != null) {
      return super.toString() + String.format(" viewType=%s", savedInstance.mViewType);
    } else
      return super.toString() + String.format(" _savedInstance == null", savedInstance != null);
  }

  /**
   * Restores the direction and saved state written by toBundle; viewIndex and the other shared
   * fields come from the base constructor.
   */
  public GroupAction(boolean added, Bundle b) {
    super(added ? ActionType.GroupAdded : ActionType.GroupRemoved, b);
    this.added = added;
    savedInstance = (RVGSavedInstance) b.getParcelable("SI_VG_ACTION_SAVED_INSTANCE");
  }

}
