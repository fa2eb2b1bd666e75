/*
 * Fixes GroupAction's direction to an addition, built either from a live group or from a saved
 * Bundle.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

public class GroupAddedAction extends GroupAction {

  public GroupAddedAction(int viewIndex, RichViewGroup viewGroup) {
    super(true, viewIndex, viewGroup);
  }

  public GroupAddedAction(Bundle b) {
    super(true, b);
  }
}
