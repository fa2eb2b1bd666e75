/*
 * Long-click listener that hands the adapter, list and holder captured at bind time to
 * TaskListAdapter.handleLongClick.
 */
package app.task.binder;

import android.view.View;

import com.evernote.task.model.TaskList;

public final class ListLongClickListener implements View.OnLongClickListener {
	public final TaskListAdapter adapter;
	public final TaskList task;
	public final TaskListAdapter.TaskListViewHolder holder;

  public ListLongClickListener(TaskListAdapter adapter, TaskList task, TaskListAdapter.TaskListViewHolder holder) {
    this.adapter = adapter;
    this.task = task;
    this.holder = holder;
  }
  @Override
  public final boolean onLongClick(View v) {
	TaskListAdapter.handleLongClick(adapter, task, holder, v);
	// Returns false, reporting the long click as not consumed, regardless of what handleLongClick
	// returns.
	return false;
  }
}
