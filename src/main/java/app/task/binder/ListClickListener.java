/*
 * Click listener whose target and argument are cast according to kind. Kind 0 forwards to
 * TaskListAdapter.handleClick with a TaskList, and any other value forwards to
 * TaskFragment.onGuideClicked with a String, so callers must pair each kind with matching object
 * types.
 */
package app.task.binder;

import android.view.View;

import com.evernote.task.model.TaskList;
import com.evernote.task.ui.fragment.TaskFragment;

public final class ListClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

  public ListClickListener(Object target, Object argument, int kind) {
      this.kind = kind;
      this.target = target;
      this.argument = argument;
  }
    @Override
  public final void onClick(View v) {
      switch(kind) {
        case 0: TaskListAdapter.handleClick((TaskListAdapter)target, (TaskList)argument, v); break;
        default: TaskFragment.onGuideClicked((TaskFragment)target, (String)argument, v); break;
      }
  }
}
