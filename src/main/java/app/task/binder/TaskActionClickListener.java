/*
 * Reports a click as a task action to the binder's themeHolder, when one is set, with the holder's
 * current adapter position and the task bound to it.
 */
package app.task.binder;

import android.view.View;

import com.evernote.task.model.Task;
import com.evernote.task.ui.binder.holder.TaskHolder;

class TaskActionClickListener implements View.OnClickListener {

  final TaskItemBinder adapter;
  final TaskHolder holder;
  final Task task;

  TaskActionClickListener(TaskItemBinder adapter, TaskHolder holder, Task task) {
    this.adapter = adapter;
    this.holder = holder;
    this.task = task;
  }

  @Override public void onClick(View v) {
    // Position is read at click time, so it can be RecyclerView.NO_POSITION (-1) while the row is
    // not laid out.
    if (adapter.themeHolder != null) {
      adapter.themeHolder.onTaskActionClick(holder.getAdapterPosition(), task);
    }
  }
}
