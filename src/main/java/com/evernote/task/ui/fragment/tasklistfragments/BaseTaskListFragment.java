/*
 * A base fragment for choosing a task list, which returns the chosen list's guid and title to its
 * host. onCreateView reads the launch arguments, creates the presenter through the subclass, binds
 * the views, calls setupList and then loads the data, in that order. The selected guid, title and
 * result flag are fields shared with the subclasses and with the helper listeners, which call back
 * into the presenter and the onListDeleted hook. Saving, deleting or creating a list (including
 * through the AI dialog) sends the "sync_task_complete" broadcast or hands work to the presenter,
 * which then refreshes the rows through refreshAdapter.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.task.model.TaskList;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.fragment.BaseRefreshFragment;
import com.evernote.task.ui.widget.NewTaskListDialogBuilder;
import com.evernote.util.DialogHelper;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment;
import com.obnevio.task.ai.utils.AiLauncher;


import contract.TaskListPresenter;
import contract.TaskView2;

import kotlin.Unit;
import me.drakeet.multitype.MultiTypeAdapter;

public abstract class BaseTaskListFragment<T extends TaskListPresenter> extends BaseRefreshFragment implements
        NewTaskListDialogBuilder.TaskListDialogListener, TaskView2 {

    public static final int DEFAULT_FLAG = 0;

    protected RecyclerView taskListView;
    protected DimensionUtil dao = new DimensionUtil();
    protected MultiTypeAdapter adapter = new MultiTypeAdapter();
    protected T presenter;

    /**
     * Starts empty, but onCreateView overwrites it from the arguments, and getString gives null
     * when the key is absent.
     */
    protected String selectedListGuid = "";
    /**
     * Kept in step with selectedListGuid; it is returned beside the guid in getResultIntent.
     */
    protected String selectedListTitle = "";
    /**
     * Read from the arguments; subclasses use it to show or hide the add-list header row.
     */
    protected boolean showCreateNewListFlag = true;
    protected boolean showAiCreateFlag = true;
    protected boolean showAllListsFlag = false;
    /**
     * True means the result counts as cancelled. Cancel and back set it to true and commit sets it
     * to false, so it must be set before finishActivity reads the result.
     */
    protected boolean resultCommitted = true;

    @Override
    public void onTaskListSaved(final String taskListGuid, final String taskListTitle, boolean isModified) {
        // Only the title of the currently selected list is updated, so a rename of another list
        // leaves the pending result unchanged.
        if (NullSafeStrings.contentEquals(taskListGuid, selectedListGuid)) {
            selectedListTitle = taskListTitle;
        }
        // The broadcast goes out before the reload, so other listeners learn of the change even
        // when the presenter is null.
        Evernote.getAppContext().sendBroadcast(new Intent("sync_task_complete"));
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @Override
    public int getResultCode() {
        // Inverted mapping: committed == false gives RESULT_OK. For example, the commit button
        // sets it to false, so the result is RESULT_OK.
        return resultCommitted ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    @Override
    public Intent getResultIntent() {
        Intent data = new Intent();
        // The extra keys match the argument keys read in onCreateView, so a caller can pass a
        // result back in as the next launch's arguments.
        data.putExtra("selected_task_list_guid_extra", selectedListGuid);
        data.putExtra("selected_task_list_title_extra", selectedListTitle);
        return data;
    }

    public void bindViews(View view) {
        taskListView = view.findViewById(R.id.rv_task_list);
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the selection and reloads the data; the color argument is not stored.
     */
    public void setSelectedList(final String guid, final String title, final int color) {
        selectedListGuid = guid;
        selectedListTitle = title;

        if (presenter != null) {
            presenter.loadData();
        }
    }

    public void showDeleteConfirm(final String listGuid) {
        // With no host activity there is nothing to build the dialog on, so the call quietly does
        // nothing.
        if (getHostActivity() == null) {
            return;
        }

        final AlertDialog.Builder builder = DialogHelper.createPaddedAlertBuilder(getHostActivity());
        builder.setTitle(getString(R.string.task_list_delete_dialog_title));
        builder.setMessage(getString(R.string.task_list_delete_dialog_message));
        // The delete itself runs in DeleteListClickListener through the presenter, and only after
        // OK is pressed.
        builder.setPositiveButton(R.string.ok, new DeleteListClickListener(this, listGuid));
        builder.setNegativeButton(R.string.cancel, new CancelDialogClickListener(this));
        builder.create().show();
    }

    public void showCreateDialog(String listGuid, String title) {
        // Both arguments are dropped: this always opens a blank dialog that counts as a creation
        // and shows no AI option.
        showNewListDialog(null, null, Boolean.TRUE, Boolean.FALSE);
    }

    public void showNewListDialog(String listGuid, String tempListName, Boolean isCreateNewList, Boolean showAiView) {
        // The Boolean is unboxed here, so a null argument would throw. Callers that pass TRUE
        // (rename and blank create) log the "list_creates" event, while the header add buttons
        // pass FALSE.
        if (isCreateNewList){
            Tracker.trackEvent("task", "task_guid", "list_creates", null);
        }
        new NewTaskListDialogBuilder(getHostActivity(), this, listGuid , tempListName, showAiView).show();
    }

    /**
     * A hook that runs after the arguments are read and before the presenter is created, so a
     * subclass can adjust the selection the presenter and binders will see.
     */
    protected void onArgumentsLoaded() {}


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getHostActivity() != null) {
            KeyboardUtils.hideKeyboard(getHostActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The view is inflated with no parent, so layout params from the container are not applied
        // to the root.
        View view = View.inflate(getContext(), getLayoutRes(), null);

        if (getArguments() != null) {
            Bundle args = getArguments();
            this.selectedListGuid = args.getString("selected_task_list_guid_extra");
            this.selectedListTitle = args.getString("selected_task_list_title_extra");
            this.showCreateNewListFlag = args.getBoolean("show_create_new_task_list_extra", true);
            this.showAiCreateFlag = args.getBoolean("show_ai_create_extra", true);
            this.showAllListsFlag = args.getBoolean("show_all_task_list_extra", false);
            onArgumentsLoaded();
        }
        // The presenter must exist before setupList, because subclasses cast it to read the
        // adapter's item list; bindViews must also come first so taskListView is set.
        presenter = createPresenter(this);
        bindViews(view);

        setupList();

        if (presenter != null) {
            presenter.loadData();
        }

        return view;
    }

    @Override
    public void syncCompleteRefresh(boolean synced) {
        if (presenter != null) {
            presenter.loadData();
        }
    }

    @LayoutRes
    public int getLayoutRes() {
        return R.layout.task_list_change_layout;
    }


    /**
     * Called once per onCreateView with this fragment as the view; the result may be null, and
     * most callers here check for that.
     */
    public abstract T createPresenter(final TaskView2 view);

    public abstract void setupList();

    /**
     * Called by DeleteListClickListener after the presenter confirms a delete; subclasses override
     * it to move the selection away from the removed list.
     */
    protected void onListDeleted(final String guid) { }

    /**
     * Kept so that the AI dialog's result lambda, which runs later, can dismiss the dialog it
     * belongs to.
     */
    private TaskAIDialogFragment aiDialog;

    @Override
    public void onAiRequested(String keyword) {
        Tracker.trackEvent("list_creat", "click", "AI", null);
        // The AI flow only runs if the user has agreed; ActivityTrace carries this fragment and
        // the typed keyword to the next step.
        AiLauncher.launchIfAgreed(
                getContext(),
                1,
                new ActivityTrace(this, keyword)
        );
    }

    /**
     * Static, so the AI result lambda reaches the fragment only through the passed reference. It
     * stores the new dialog in aiDialog so the callback can close it.
     */
    public static Unit showAiCreateDialog(BaseTaskListFragment baseTaskListFragment, String presetTitle) {
        baseTaskListFragment.aiDialog = TaskAIDialogFragment.showDialog(
                baseTaskListFragment.requireActivity(),
                presetTitle,
                null,
                null,
                2,
                (tasks, title, listGuid, iconRes) -> {
                    // An all-empty result (no tasks, no title, no guid) is treated as nothing to
                    // create: the dialog closes and nothing is written.
                    if (tasks.isEmpty() && title.isEmpty() && listGuid.isEmpty()) {
                        if (baseTaskListFragment.aiDialog != null) {
                            baseTaskListFragment.aiDialog.dismiss();
                        }
                    } else {
                        TaskPayWallHelper.getInstance().checkTaskListPayWall(baseTaskListFragment.getContext(),
                                new TaskPayWallHelper.PayWallCallback() {
                                    @Override
                                    public void onResult(boolean isBlocked) {
                                        // When the paywall blocks, the dialog stays open and
                                        // nothing is created.
                                        if (!isBlocked) {
                                            if (baseTaskListFragment.aiDialog != null) {
                                                baseTaskListFragment.aiDialog.dismiss();
                                            }
                                            TaskList.TaskListBuilder builder = TaskList.newTaskList();
                                            builder.setTitle(title);
                                            builder.setGuid(listGuid);
                                            // The creation time and client update time come from
                                            // two separate clock reads, so they can differ by a
                                            // millisecond.
                                            builder.setCreateTime(System.currentTimeMillis());
                                            builder.setClientUpdatedTime(System.currentTimeMillis());
                                            builder.setSyncState(-1);
                                            builder.setDirty(1);
                                            TaskList taskList = builder.build();
                                            // The list is saved first; CreateListCallback receives
                                            // the tasks, the list and the icon for the next steps.
                                            // presenter is not null-checked on this path.
                                            baseTaskListFragment.presenter.completeTask(
                                                    taskList,
                                                    new CreateListCallback(baseTaskListFragment, listGuid, tasks, taskList, title, iconRes));
                                        }
                                    }
                                });
                    }
                    return Unit.INSTANCE;
                }
        );
        return null;
    }

}
