/*
 * Fixes GroupAction's direction to a removal, whose group state is snapshotted when it is built
 * from a live group.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

public class GroupRemovedAction extends GroupAction {

  public GroupRemovedAction(int viewIndex, RichViewGroup viewGroup) {
    super(false, viewIndex, viewGroup);
  }

  public GroupRemovedAction(Bundle b) {
    super(false, b);
  }

}
