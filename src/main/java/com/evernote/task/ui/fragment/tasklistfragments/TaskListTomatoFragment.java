/*
 * A smart-list picker that commits on the first tap: selecting a category or a task list stores it
 * and finishes the host at once with RESULT_OK. Its layout has only a cancel button, and cancel
 * and back return RESULT_CANCELED. The presenter supplies a mixed item list of smart lists, a
 * header string and task lists, each drawn by its own binder.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.task.binder.CategoryAdapter;
import app.task.binder.TaskListAdapter;

import com.evernote.task.model.SmartListType;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.obnevio.evertask.R;

import contract.TaskListPresenter;
import contract.TaskView2;

import app.share2.TaskListActionListener;

import app.tasks.ui.SmartListPresenter;

public class TaskListTomatoFragment extends BaseTaskListFragment {

    /**
     * Kept as a field but used only inside setupList.
     */
    private CategoryAdapter listBinder;

    /**
     * Clears the cancelled flag before finishing, so the host reads RESULT_OK with whatever
     * selection was just stored.
     */
    static void commitAndFinish(TaskListTomatoFragment fragment) {
        fragment.resultCommitted = false;
        fragment.finishActivity();
    }

    @Override
    public TaskListPresenter createPresenter(TaskView2 view) {
        return new SmartListPresenter(view);
    }

    @Override
    public void setupList() {
        // The fields are set before commitAndFinish, so getResultIntent returns the item just
        // tapped.
        listBinder = new CategoryAdapter(selectedListGuid, new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id, String title) {
                selectedListGuid = id;
                selectedListTitle = title;
                TaskListTomatoFragment.commitAndFinish(TaskListTomatoFragment.this);
            }
        });
        listBinder.setShowChevron(true);
        adapter.register(SmartListType.class, listBinder);
        // Built with the extra false argument, unlike the other pickers; the add button opens the
        // plain create dialog after a paywall check.
        TaskListTitleBinder taskListTitleBinder = new TaskListTitleBinder(false, new TaskListTitleBinder.AddTaskListener() {
            @Override
            public void onAddClicked() {
                TaskPayWallHelper.getInstance().checkTaskListPayWall(
                        getContext(),
                        new TaskPayWallHelper.PayWallCallback() {
                            @Override
                            public void onResult(boolean isTrialExpired) {
                                if (!isTrialExpired) {
                                    // showCreateDialog ignores its arguments, so passing nulls
                                    // here still opens a blank creation dialog with no AI option.
                                    showCreateDialog(null, null);
                                }
                            }
                        }
                );
            }
        });
        adapter.register(String.class, taskListTitleBinder);

        // Task-list rows can only be opened here; the rename and delete callbacks do nothing, so
        // no edit dialog is reachable from this screen.
        TaskListAdapter linkNotebooksBinder = new TaskListAdapter(true, new TaskListActionListener() {
            @Override
            public void onTaskListOpened(String listGuid, String listTitle) {
                selectedListGuid = listGuid;
                selectedListTitle = listTitle;
                TaskListTomatoFragment.commitAndFinish(TaskListTomatoFragment.this);
            }

            @Override
            public void onTaskListRenamed(String listGuid, String listTitle) {

            }

            @Override
            public void onTaskListDeleted(String listGuid, String listTitle) {
                // ignored
            }
        });
        adapter.register(TaskList.class, linkNotebooksBinder);

        // Binds the presenter's item list directly; the item types must match the three classes
        // registered above, or the adapter cannot draw them.
        adapter.setItems(((SmartListPresenter)presenter).getAdapter());
        taskListView.setLayoutManager(new LinearLayoutManager(getContext()));
        taskListView.setAdapter(adapter);
    }

    /**
     * A no-op, since this screen offers no delete action.
     */
    @Override
    public void onListDeleted(String guid) {
    }

    @Override
    public void bindViews(View view) {
        // Only a cancel button is wired; committing happens through row taps.
        super.bindViews(view);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCommitted = true;
                finishActivity();
            }
        });
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back counts as cancel and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            resultCommitted = true;
            finishActivity();
            return true;
        }
        return false;
    }

    /**
     * Replaces the base layout with this screen's own layout, which must still contain the list
     * view that bindViews looks up.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.task_list_tomato_layout;
    }
}
