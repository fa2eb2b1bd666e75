/*
 * Binds TaskList items into rows of the same layout used for categories, marking the selected list
 * or showing chevrons. A click goes through ListClickListener to handleClick, which records the
 * guid as selected and calls onTaskListOpened. A long click goes through ListLongClickListener to
 * handleLongClick, which opens the list menu anchored on the title view; it is only wired when the
 * adapter is editable and the list is not "default".
 */
package app.task.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.TaskList;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;

import app.share2.ShareUtils2;
import app.share2.TaskListActionListener;

public class TaskListAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

  private TaskListActionListener callback;
  /**
   * Empty by default; the chevron constructor never sets it.
   */
  private String selectedGuid = "";
  private boolean showChevron = false;
  private boolean editable;

  public TaskListAdapter(String selectedGuid, boolean editable, TaskListActionListener callback) {
    this.selectedGuid = selectedGuid;
    this.editable = editable;
    this.callback = callback;
  }

  /**
   * Chevron-mode constructor: editable stays false, so this adapter never attaches long-click
   * listeners.
   */
  public TaskListAdapter(boolean showChevron, TaskListActionListener callback) {
    this.callback = callback;
    this.showChevron = showChevron;
  }

  /**
   * Static so the listener classes can call it with the adapter they hold; the selection is stored
   * before the callback runs, and no rows are rebound here.
   */
  public static void handleClick(TaskListAdapter taskListAdapter, TaskList taskList, View v) {
    String guid = taskListAdapter.selectedGuid = taskList.guid;
    TaskListActionListener callback = taskListAdapter.callback;
    if (callback != null) {
      callback.onTaskListOpened(guid, taskList.title);
    }
  }

  /**
   * Always returns false; ListLongClickListener ignores this value and returns false itself.
   */
  public static boolean handleLongClick(TaskListAdapter taskListAdapter, TaskList taskList,
      TaskListViewHolder viewHolder, View v) {
    ShareUtils2.showTaskListMenu(taskList, viewHolder.titleView, taskListAdapter.callback);
    return false;
  }

  @Override protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @NonNull Object item) {
    TaskListViewHolder viewHolder = (TaskListViewHolder) holder;
    TaskList taskList = (TaskList) item;

    //set list icon
    if (NullSafeStrings.contentEquals(taskList.guid, "default")) {
      viewHolder.iconView.setImageResource(R.drawable.ic_task_home_inbox);
      taskList.title = viewHolder.itemView.getContext().getString(R.string.task_inbox);
    }
    else {
      viewHolder.iconView.setImageResource(R.drawable.ic_task_list);
    }

    //set list title
    if (!TextUtils.isEmpty(taskList.title)) {
      viewHolder.titleView.setText(taskList.title);
    }
    else {
      viewHolder.titleView.setText("");
    }

    //set list count
    if (taskList.taskCount > 0) {
      viewHolder.countView.setText(String.valueOf(taskList.taskCount));
    }
    else {
      viewHolder.countView.setText("");
    }

    // Set check mark
    if (showChevron) {
      viewHolder.arrowView.setVisibility(View.VISIBLE);
      viewHolder.arrowView.setImageResource(R.drawable.ic_arrow_right2);
    }
    else {
      if (NullSafeStrings.contentEquals(taskList.guid, selectedGuid)) {
        // Show categories check mark
        viewHolder.arrowView.setVisibility(View.VISIBLE);
      }
      else {
        // Hide categories check mark
        viewHolder.arrowView.setVisibility(View.GONE);
      }
    }

    // Kind 0 makes ListClickListener call TaskListAdapter.handleClick with this list.
    viewHolder.itemView
        .setOnClickListener(new ListClickListener(this, taskList, 0));

    // set list item long click
    if (editable) {
      if (NullSafeStrings.contentEquals(taskList.guid, "default")) {
        // The default list gets no menu; clearing the listener also drops any one left on a
        // recycled row from another list.
        viewHolder.itemView.setOnLongClickListener(null);
      }
      else {
        viewHolder.itemView.setOnLongClickListener(new ListLongClickListener(this, taskList,
            viewHolder));
      }
    }
  }

  @Override @NonNull protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new TaskListViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false));
  }

  public void setSelectedGuid(String selectedGuid) {
    this.selectedGuid = selectedGuid;
  }

  static class TaskListViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView countView;
    private ImageView arrowView;

    public TaskListViewHolder(@NonNull View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_task_list_icon);
      titleView = itemView.findViewById(R.id.tv_task_list_name);
      countView = itemView.findViewById(R.id.tv_task_list_size);
      arrowView = itemView.findViewById(R.id.iv_check_mark);
    }

  }

}
