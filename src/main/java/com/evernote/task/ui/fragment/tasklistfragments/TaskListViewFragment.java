/*
 * A two-section picker with fixed smart categories above and task lists below, plus cancel and
 * commit buttons. Each section's binder is told about the other's selection, so only one row looks
 * selected. Deleting the selected list moves the selection to Today. Tapping a row only updates
 * the pending choice; commit returns it with RESULT_OK, and cancel or back return RESULT_CANCELED.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.task.binder.CategoryAdapter;
import app.task.binder.TaskListAdapter;

import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.SmartListType;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.obnevio.evertask.R;

import contract.TaskListPresenter;
import contract.TaskView2;

import app.share2.TaskListActionListener;

import app.tasks.ui.FixedListPresenter;

public class TaskListViewFragment extends BaseTaskListFragment {

    /**
     * Both binders are fields because each section's click handler must update the other section's
     * selected guid.
     */
    private CategoryAdapter listBinder;
    private TaskListAdapter inboxBinder;

    @Override
    public TaskListPresenter createPresenter(TaskView2 view) {
        return new FixedListPresenter(view);
    }

    @Override
    public void setupList() {
        listBinder = new CategoryAdapter(selectedListGuid, new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, String title) {
                // Passing the smart-list id to the task-list binder makes it stop highlighting its
                // own row, then both sections redraw.
                inboxBinder.setSelectedGuid(id);
                adapter.notifyDataSetChanged();
                selectedListGuid = id;
                selectedListTitle = title;
            }
        });
        adapter.register(SmartListType.class, listBinder);
        TaskListTitleBinder taskListTitleBinder = new TaskListTitleBinder(new TaskListTitleBinder.AddTaskListener() {
            @Override
            public void onAddClicked() {
                TaskPayWallHelper.getInstance().checkTaskListPayWall(
                        getContext(),
                        new TaskPayWallHelper.PayWallCallback() {
                            @Override
                            public void onResult(boolean isBlocked) {
                                if (!isBlocked) {
                                    // The add button always offers AI creation on this screen and
                                    // does not log the creation event.
                                    showNewListDialog(null, null, Boolean.FALSE, Boolean.TRUE);
                                }
                            }
                        }
                );
            }
        });
        adapter.register(String.class, taskListTitleBinder);

        inboxBinder = new TaskListAdapter(selectedListGuid, true, new TaskListActionListener() {
            @Override
            public void onTaskListOpened(String listGuid, String listTitle) {
                // The mirror of the category click: the category binder learns the task-list guid
                // so its own highlight clears.
                listBinder.setSelectedGuid(listGuid);
                adapter.notifyDataSetChanged();
                selectedListGuid = listGuid;
                selectedListTitle = listTitle;
            }

            @Override
            public void onTaskListRenamed(String listGuid, String listTitle) {
                showNewListDialog(listGuid, listTitle, Boolean.TRUE, Boolean.FALSE);
            }

            @Override
            public void onTaskListDeleted(String listGuid, String listTitle) {
                showDeleteConfirm(listGuid);
            }
        });
        adapter.register(TaskList.class, inboxBinder);

        adapter.setItems(((FixedListPresenter)presenter).getAdapter());
        taskListView.setLayoutManager(new LinearLayoutManager(getContext()));
        taskListView.setAdapter(adapter);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCommitted = true;
                finishActivity();
            }
        });
        view.findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCommitted = false;
                finishActivity();
            }
        });
    }

    @Override
    public void onListDeleted(String guid) {
        // Only reacts when the deleted guid is the one currently selected; deleting any other
        // list, or an empty guid, leaves the selection unchanged.
        if (listBinder != null && adapter != null
                && !TextUtils.isEmpty(guid) && TextUtils.equals(guid, selectedListGuid)) {
            // For example, deleting the selected list moves the highlight, guid and localized
            // title to the Today smart list, so the pending result never points at a list that no
            // longer exists.
            listBinder.setSelectedGuid(SmartListType.TODAY.guid);
            adapter.notifyDataSetChanged();
            selectedListGuid = SmartListType.TODAY.guid;
            selectedListTitle = getString(SmartListType.TODAY.title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns from the create or delete dialogs.
        Tracker.trackEvent("task", "page_switch", "page_switch", null);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back counts as cancel, discards any pending tap, and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            resultCommitted = true;
            finishActivity();
            return true;
        }
        return false;
    }
}
