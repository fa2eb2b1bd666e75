/*
 * A list picker with cancel and commit buttons. It shows task lists with open, rename and delete
 * actions under an optional add header, and it returns the selection through the base class's
 * result fields. Arguments that name a fixed smart list (other than the inbox) are cleared, so the
 * picker starts with nothing selected.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.task.binder.TaskListAdapter;

import com.evernote.task.model.SmartListType;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.obnevio.evertask.R;

import contract.TaskListPresenter;
import contract.TaskView2;

import app.share2.TaskListActionListener;

import app.tasks.ui.TaskListsPresenter;

public class TaskListFragment extends BaseTaskListFragment {

    @Override
    public TaskListPresenter createPresenter(TaskView2 view) {
        // showAllListsFlag has already been read from the arguments, because the presenter is
        // created after the arguments are loaded.
        return new TaskListsPresenter(view, showAllListsFlag);
    }

    @Override
    public void setupList() {
        adapter.register(TaskList.class, new TaskListAdapter(selectedListGuid, false, new TaskListActionListener() {
            @Override
            public void onTaskListOpened(String listGuid, String listTitle) {
                // Rows are redrawn before the fields change; the highlight comes from the
                // adapter's own state, not from these fields.
                adapter.notifyDataSetChanged();
                selectedListGuid = listGuid;
                selectedListTitle = listTitle;
            }

            @Override
            public void onTaskListRenamed(String listGuid, String listTitle) {
                // A rename reuses the create dialog with the existing guid and title; passing TRUE
                // also logs the "list_creates" event.
                showNewListDialog(listGuid, listTitle, Boolean.TRUE, Boolean.FALSE);
            }

            @Override
            public void onTaskListDeleted(String listGuid, String listTitle) {
                showDeleteConfirm(listGuid);
            }
        }));
        TaskListTitleBinder taskListTitleBinder = new TaskListTitleBinder(new TaskListTitleBinder.AddTaskListener() {
            @Override
            public void onAddClicked() {
                // The add dialog opens only if the paywall check reports no block, and it offers
                // AI creation depending on the argument flag.
                TaskPayWallHelper.getInstance().checkTaskListPayWall(
                        getHostActivity(),
                        new TaskPayWallHelper.PayWallCallback() {
                            @Override
                            public void onResult(boolean isTrialExpired) {
                                if (!isTrialExpired) {
                                    showNewListDialog(null, null, Boolean.FALSE, showAiCreateFlag);
                                }
                            }
                        }
                );
            }
        });
        // The header binder is always registered; the flag only controls whether it draws.
        taskListTitleBinder.setVisible(showCreateNewListFlag);
        adapter.register(String.class, taskListTitleBinder);
        // The adapter shares the presenter's item list, so the presenter's loadData fills it and
        // refreshAdapter redraws it.
        adapter.setItems(((TaskListsPresenter) presenter).getAdapter());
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
                // Commit sets the flag to false, which getResultCode turns into RESULT_OK with the
                // current selection.
                resultCommitted = false;
                finishActivity();
            }
        });
    }

    @Override
    public void refreshAdapter() {
        super.refreshAdapter();
    }

    @Override
    protected void onArgumentsLoaded() {
        // For example, a guid from the fixed smart lists (not the inbox) resets both fields to "",
        // so no list is returned unless the user picks one.
        if (SmartListType.getFixedListGuidExcludeInbox().contains(selectedListGuid))
        {
            selectedListGuid = "";
            selectedListTitle = "";
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Reads the key code from the event rather than the keyCode argument. Back counts as
        // cancel and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            resultCommitted = true;
            finishActivity();
            return true;
        }
        return false;
    }
}
