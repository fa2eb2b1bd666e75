/*
 * Records a to-do check-box change so it can be saved to a Bundle and replayed. applyCheck sets
 * the box to the recorded target state, and undoCheck sets it to the opposite. Each returns false
 * when the box already sits where that call would put it. The action is invalid, and its apply
 * hooks report failure, while its view index is negative.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views.BaseViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;

import logging.Logger2;
public class CheckChangedAction extends UndoAction {

  static {
    new Logger2(CheckChangedAction.class
        .getSimpleName(), null);
  }

  /**
   * Only the target state is kept; undo restores its negation rather than a separately stored
   * earlier state.
   */
  private boolean checkedState = false;

  @Override
  public Bundle toBundle() {
    Bundle b = createBundle();
    b.putBoolean("SI_CHECK_TO", checkedState);
    return b;
  }

  @Override
  public boolean isInvalid() {
    return viewIndex < 0;
  }

  public CheckChangedAction(RichViewGroup viewGroup, int viewIndex, boolean toCheckedState) {
    // The group id is read through BaseViewGroup, so the passed group must also be a BaseViewGroup
    // or the cast throws.
    super(ActionType.CheckChanged, true, ((BaseViewGroup) viewGroup).getViewGroupId(), false);
    this.checkedState = toCheckedState;
    this.viewIndex = viewIndex;
  }

  @Override
  public boolean applyToView(RichViewGroup viewGroup) {
    return !isInvalid();
  }

  @Override
  public boolean applyToComposer(RichTextComposer composer) {
    return !isInvalid();
  }

  public boolean applyCheck(ToDoViewGroup toDoViewGroup) {
    boolean bApplied = false;
    // Toggles only when needed: with checkedState true and the box unchecked, the box is set
    // checked and true is returned; if it is already checked, nothing changes and false is
    // returned.
    if (toDoViewGroup.isChecked() != checkedState) {
      toDoViewGroup.setChecked(checkedState);
      bApplied = true;
    }
    return bApplied;
  }

  public boolean undoCheck(ToDoViewGroup toDoViewGroup) {
    boolean bApplied = false;
    if (toDoViewGroup.isChecked() == checkedState) {
      toDoViewGroup.setChecked(!checkedState);
      bApplied = true;
    }
    return bApplied;
  }

  @Override
  public String toString() {
    return super.toString() + String.format(" toCheckState='%b'", checkedState);
  }

}
