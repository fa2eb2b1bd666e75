/*
 * Runs a task list screen: it keeps which list is shown (a fixed smart-list string such as
 * "today_task", "recent_seven_day_task", "default", "completed_task" or "expired_task_id", or a
 * custom list guid) plus an optional priority filter. It queries the repository for that list and
 * hands the result to a group renderer, which fills the shared item adapter. User actions from the
 * view (clicks, drags, multi-select, due-time and move-to-list requests) change Task objects, save
 * them through the repositories with RxJava completion callbacks, and then call refreshTaskList to
 * rebuild the adapter. Moving tasks is two-phase: a click records pendingAction and opens a list
 * picker, and moveTaskToList later branches on that recorded action. Each use of the view casts it
 * to TaskFragment, and the share and cooperation calls post JSON to backend endpoints.
 */
package com.evernote.task.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.obnevio.rxbus.RxBus;

import callback.BeanCallback;
import httpcallback.JsonCallback;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.model.TaskShareBean;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.sync.TaskSyncService;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.activity.TaskInputActivity;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskListViewActivity;
import com.evernote.task.ui.fragment.TaskFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.WechatApiHolder;
import com.obnevio.task.main.helper.TaskSettingHelper;
import com.obnevio.task.matrix.model.MatrixItem;
import com.obnevio.task.task.model.RxBusTaskSortOption;

import ai.ShardUrls;

import contract.CompletionCallback;
import contract.TaskPresenter;
import contract.TaskView;

import httpclient.HttpClient;

import io.reactivex.internal.operators.observable.ObservableCreate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;


import listener.TaskItemClickListener;

import logging.Logger2;

import me.drakeet.multitype.Items;

import app.composer.ComposerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import query.TaskFilter;

import render.TaskGroupRenderer;

import httprequest.HttpRequestBuilder;

import app.share2.ShareUtils2;
import app.share2.TaskItemAdapter;

import app.task.TaskRepository;
import app.task.TaskRepository2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.obnevio.task.util.TaskDateUtils;

/**
 * Serves as the fragment's presenter and, because the renderer is built with this instance, also
 * as the item click listener for the rendered rows.
 */
public class TaskListPresenter2 implements TaskPresenter, TaskItemClickListener {
    private static final Logger2 LOG = Logger2.getLogger(TaskListPresenter2.class);
    /**
     * Used only for onTaskFinished before a task's state or fields are saved, and as a null check
     * before tracking events.
     */
    private com.evernote.database.dao.DimensionUtil taskDao = new com.evernote.database.dao.DimensionUtil();
    private Context context;
    /**
     * Guid of the list on screen, compared by string against the fixed smart-list guids
     * throughout; any other value is treated as a custom list. It starts on the today list.
     */
    private String currentListGuid = "today_task";
    private String listTitle;
    /**
     * A value of -1 means no priority filter. Any value of zero or more makes refreshTaskList use
     * queryByPriority, makes newTaskIntent default the due time to now, and makes updateListTitle
     * read the sort type from the matching quadrant.
     */
    private int priorityFilter = -1;
    TaskRepository taskDataManager = new TaskRepository();

    TaskView view;
    private TaskItemAdapter itemAdapter = new TaskItemAdapter();
    /**
     * Set when the shown list switches to a different guid. showEmptyState passes it to showList
     * once and then clears it.
     */
    private boolean listChanged;
    /**
     * Page number that setPriorityFilter stores; it is read only by the priority query.
     */
    private int pageNo;
    private TaskRepository2 taskListManager = new TaskRepository2();
    /**
     * Written by the onNext of the cooperation check and read in its onComplete, so it must be
     * reset before each check starts.
     */
    private boolean cooperationEnabled = false;
    /**
     * Target of single-task actions (due time, move to list, update), taken from an adapter
     * position; it is null when that position does not hold a task.
     */
    com.evernote.task.model.Task currentTask;
    private TaskGroupRenderer listRenderer;
    /**
     * Set only by the single-task move click; the multi-select due-time picker receives it as its
     * position.
     */
    private int currentPosition;
    private boolean multiSelectMode;
    /**
     * Tasks picked in multi-select mode. onTaskClicked caps it at 20, each entry has isSelected
     * set, and exitMultiSelect clears both the flags and the list.
     */
    private List<com.evernote.task.model.Task> selectedTasks = new ArrayList();
    /**
     * Result of the last query. refreshTaskList empties it first, so that the onNext guards render
     * only the first emission that follows; changeSortType re-renders from it without querying
     * again.
     */
    private final List<com.evernote.task.model.Task> loadedTasks = new ArrayList();
    /**
     * Records which move started the list picker: 1 for the multi-selected tasks, 2 for the single
     * currentTask. Any other value, such as 0 after resetPendingAction or openListViewSwitcher,
     * makes moveTaskToList switch the displayed list.
     */
    private int pendingAction = 0;
    /**
     * Sort mode copied into the renderer before most renders; updateListTitle reloads it from the
     * saved task settings.
     */
    private int sortType = 0;

    /**
     * Builds the renderer with this presenter as its listener and gives it the localized titles it
     * uses for group headers (completed, uncompleted, today, priority levels and expired).
     */
    public TaskListPresenter2(Context context, TaskView v) {
        this.context = context;
        view = v;
        this.listRenderer = new TaskGroupRenderer(this);
        this.listRenderer.setCompletedTitle(context.getString(R.string.task_completed));
        this.listRenderer.setUncompletedTitle(context.getString(R.string.task_uncompleted));
        this.listRenderer.setTodayTitle(context.getString(R.string.task_today));
        this.listRenderer.setTimeFormat(context.getString(R.string.task_time_format_with_year_with_week));
        this.listRenderer.setTimeFormat(context.getString(R.string.task_time_format_without_year_with_week));
        this.listRenderer.setHighPriorityTitle(context.getString(R.string.task_high_priority));
        this.listRenderer.setMediumPriorityTitle(context.getString(R.string.task_medium_priority));
        this.listRenderer.setLowPriorityTitle(context.getString(R.string.task_low_priority));
        this.listRenderer.setNoPriorityTitle(context.getString(R.string.task_no_priority));
        this.listRenderer.setExpiredTitle(context.getString(R.string.task_expired_seven_days));
    }

    @Override
    public boolean isInCustomList(int position) {
        // Position lookups that hit a header or fall out of range give null, so those count as not
        // in a custom list, just like tasks whose list id is "default".
        com.evernote.task.model.Task task = getTaskAt(position);
        return (null == task || TextUtils.equals("default", task.taskListId)) ? false : true;
    }

    /**
     * Decides what a dropped drag means. It counts the adapter items before the completed-category
     * header to find that header's index; if there is no such header, the index equals the item
     * count. A finished task dropped below the header, or an unfinished one dropped above it,
     * stayed in its own section, so the list is just reloaded. Any other drop crossed the header
     * and toggles the task's done state. Example: items [Uncompleted header, A, B, Completed
     * header, C] give index 3; unfinished A dropped at 4 is not below 3, so A is marked done. Any
     * exception is printed and dropped.
     */
    @Override
    public void onTaskDragged(@NonNull com.evernote.task.model.Task task, int fromPos, int toPos) {
        try {
            boolean shouldRefresh = false;
            ArrayList itemList = this.itemAdapter.getItems();
            int completedTitlePos = 0;
            Iterator it = itemList.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object item = it.next();
                    if ((item instanceof com.evernote.task.model.TaskCategory) && ((com.evernote.task.model.TaskCategory) item).categoryName.equals(this.listRenderer.getCompletedCategoryName())) {
                        break;
                    }
                    completedTitlePos++;
                } else {
                    break;
                }
            }
            // A finished task placed exactly at the header index is not above it, so it falls
            // through to the toggle.
            if (task.isTaskFinished() && toPos > completedTitlePos) {
                shouldRefresh = true;
            }
            if (!task.isTaskFinished() && toPos < completedTitlePos) {
                shouldRefresh = true;
            }
            if (shouldRefresh) {
                refreshTaskList();
            } else {
                // indexOf looks up the task's current index in the adapter list after the drag;
                // toggleTaskDone does not use that position.
                toggleTaskDone(itemList.indexOf(task), task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for out-of-range positions and for non-task rows such as category headers, so
     * every caller must check for null.
     */
    private com.evernote.task.model.Task getTaskAt(int position) {
        if (position < 0 || position >= this.itemAdapter.getItems().size() || !(this.itemAdapter.getItems().get(position) instanceof com.evernote.task.model.Task)) {
            return null;
        }
        return (com.evernote.task.model.Task) this.itemAdapter.getItems().get(position);
    }

    /**
     * Same position checks as getTaskAt, with an extra guard for a null adapter, returned as a
     * boolean.
     */
    private boolean isTaskItemAt(int position) {
        return this.itemAdapter != null && position >= 0 && position < this.itemAdapter.getItems().size() && (this.itemAdapter.getItems().get(position) instanceof com.evernote.task.model.Task);
    }

    @Override
    public String getCurrentListGuid() {
        return this.currentListGuid;
    }

    @Override
    public String getListTitle() {
        return this.listTitle;
    }

    @Override
    public TaskItemAdapter getItemAdapter() {
        return this.itemAdapter;
    }

    /**
     * With a selection, this opens the date picker in multiple mode with no initial time and the
     * stored currentPosition. Without one it only shows the "nothing chosen" toast.
     */
    @Override
    public void onDueTimeSetClicked() {
        if (this.selectedTasks.size() > 0) {
            Objects.requireNonNull(this.taskDao);
            Tracker.trackEvent("task", "task_list", "due_time_sets", null);
            ((TaskFragment) this.view).openDatePicker(true, this.currentPosition, 0L, false);
            return;
        }
        TaskFragment fragment3 = (TaskFragment) this.view;
        Objects.requireNonNull(fragment3);
        ToastUtils.showShortMessage(R.string.task_chosen_empty);
    }

    /**
     * Builds the new-task input intent. The due time defaults to now on the today, inbox and
     * next-seven-days smart lists and whenever a priority filter is active; otherwise it stays -1,
     * meaning no due time. parentFrom tags the source list for the input screen. Example: a custom
     * list guid with priorityFilter -1 gives targetTime -1 and "from_tasklist".
     */
    @Override
    public Intent newTaskIntent() {
        long targetTime = -1;
        String parentFrom;
        if (this.currentListGuid.equals(com.evernote.task.model.SmartListType.TODAY.guid) || this.currentListGuid.equals(com.evernote.task.model.SmartListType.INBOX.guid) || this.currentListGuid.equals(com.evernote.task.model.SmartListType.RECENT_SEVEN_DAY.guid)) {
            targetTime = TaskDateUtils.currentTimeMillis();
        }
        if (this.priorityFilter >= 0) {
            targetTime = TaskDateUtils.currentTimeMillis();
        }
        if (this.currentListGuid.equals("today_task")) {
            parentFrom = "from_today";
        } else if (this.currentListGuid.equals("recent_seven_day_task")) {
            parentFrom = "from_7days";
        } else if (this.currentListGuid.equals("default")) {
            parentFrom = "from_unorganized";
        } else {
            parentFrom = "from_tasklist";
        }
        return TaskInputActivity.newIntent(this.context, targetTime, this.currentListGuid, this.listTitle, parentFrom, this.priorityFilter);
    }

    /**
     * Starts a move of the multi-selected tasks: it records pendingAction 1 and opens the list
     * picker with request code 1004. The picker is preselected with the list the selected tasks
     * share. Example: tasks in lists X and X preselect X, while X and Y, or a null entry, fall
     * back to the current list and title.
     */
    @Override
    public void onMoveToListClicked() {
        if (this.selectedTasks.size() > 0) {
            String selectTaskListGuid = null;
            String selectTaskListTitle = null;
            this.pendingAction = 1;
            Iterator it = this.selectedTasks.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                com.evernote.task.model.Task task = (com.evernote.task.model.Task) it.next();
                if (task == null) {
                    selectTaskListGuid = this.currentListGuid;
                    selectTaskListTitle = this.listTitle;
                    break;
                }
                if (selectTaskListGuid == null) {
                    selectTaskListGuid = task.taskListId;
                    selectTaskListTitle = task.taskListTitle;
                } else {
                    // Stops at the first task whose list differs from the first one's, since from
                    // there on no single common list exists.
                    if (!NullSafeStrings.contentEquals(selectTaskListGuid, task.taskListId)) {
                        selectTaskListGuid = this.currentListGuid;
                        selectTaskListTitle = this.listTitle;
                        break;
                    }
                }
            }
            TaskView taskView = this.view;
            Intent startTaskListActivity = TaskListActivity.newIntent(((TaskFragment) taskView).getContext(), selectTaskListGuid, selectTaskListTitle);
            TaskFragment fragment = (TaskFragment) taskView;
            fragment.startActivityForResult(startTaskListActivity, 1004);
            return;
        }
        TaskFragment fragment3 = (TaskFragment) this.view;
        Objects.requireNonNull(fragment3);
        ToastUtils.showShortMessage(R.string.task_chosen_empty);
    }

    /**
     * Only the "completed_task" guid counts as the completed list; a null guid counts as not
     * completed.
     */
    @Override
    public boolean isNotCompletedList() {
        return !NullSafeStrings.contentEquals(this.currentListGuid, "completed_task");
    }

    /**
     * Returns the renderer's selected tasks unchanged when there are more than 20. Otherwise it
     * copies them and appends unselected tasks, stopping once the size first exceeds 20. Example:
     * 5 selected and 30 unselected give 21 tasks; 5 selected and 3 unselected give all 8.
     */
    @Override
    public List<com.evernote.task.model.Task> getLimitedTasks() {
        List<com.evernote.task.model.Task> selectTasks = this.listRenderer.getSelectTasks();
        if (selectTasks.size() > 20) {
            return selectTasks;
        }
        List<com.evernote.task.model.Task> dontSelectTasks = new ArrayList<>(selectTasks);
        Iterator it = this.listRenderer.getUnselectTasks().iterator();
        while (it.hasNext()) {
            com.evernote.task.model.Task task = (com.evernote.task.model.Task) it.next();
            dontSelectTasks.add(task);
            if (dontSelectTasks.size() > 20) {
                break;
            }
        }
        return dontSelectTasks;
    }

    /**
     * isDefList is true when the current guid is none of the four smart lists checked here; custom
     * lists get the category menu, and those four lists get the sort menu with the current
     * sortType.
     */
    @Override
    public void onSortClick(View sortAnchor) {
        boolean isDefList = (NullSafeStrings.contentEquals(this.currentListGuid, "today_task") || NullSafeStrings.contentEquals(this.currentListGuid, "recent_seven_day_task") || NullSafeStrings.contentEquals(this.currentListGuid, "default") || NullSafeStrings.contentEquals(this.currentListGuid, "completed_task")) ? false : true;
        if (isDefList) {
            TaskFragment fragment = (TaskFragment) this.view;
            fragment.showCategoryMenu(sortAnchor);
            return;
        }
        TaskFragment fragment2 = (TaskFragment) this.view;
        fragment2.showSortMenu(sortAnchor, this.sortType);
    }

    /**
     * Always opens the sort menu, whatever list is shown.
     */
    @Override
    public void onFilterClick(View filterAnchor) {
        TaskFragment fragment = (TaskFragment) this.view;
        fragment.showSortMenu(filterAnchor, this.sortType);
    }

    /**
     * True only when one end of the move is a task and the other is a category header. Any
     * exception, such as an out-of-range position, is printed and gives false.
     */
    @Override
    public boolean isCrossTypeMove(int fromPosition, int toPosition) {
        try {
            Object from = this.itemAdapter.getItems().get(fromPosition);
            Object to = this.itemAdapter.getItems().get(toPosition);
            if ((from instanceof com.evernote.task.model.Task) && (to instanceof com.evernote.task.model.TaskCategory)) {
                return true;
            }
            if (!(from instanceof com.evernote.task.model.TaskCategory) || !(to instanceof com.evernote.task.model.Task)) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Refuses to drop onto any category header except the completed one, which lets a task cross
     * into the completed section. Otherwise it swaps the two entries in the adapter's backing list
     * and reports success; only the list is changed here.
     */
    @Override
    public boolean moveItem(int fromPosition, int toPosition) {
        Object toItem = this.itemAdapter.getItems().get(toPosition);
        if ((toItem instanceof com.evernote.task.model.TaskCategory) && !((com.evernote.task.model.TaskCategory) toItem).categoryName.equals(this.listRenderer.getCompletedCategoryName())) {
            return false;
        }
        Collections.swap(this.itemAdapter.getItems(), fromPosition, toPosition);
        return true;
    }

    /**
     * Applies the picked due time. In multiple mode it works on a copy of the selection, because
     * exitMultiSelect clears selectedTasks when the save completes while the repository still
     * holds the list. The single-task path requires currentTask to have been set by
     * onTaskDueTimeRequest, and it refreshes the list after saving.
     */
    @Override
    public void setDueTimeForSelection(boolean isMultiple, long timeStamp, boolean isIncludeTimeInDueTime) {
        if (isMultiple) {
            ArrayList<com.evernote.task.model.Task> temp = new ArrayList<>(this.selectedTasks);
            for (com.evernote.task.model.Task task : temp) {
                task.dueTime = timeStamp;
                task.isIncludeTimeInDueTime = isIncludeTimeInDueTime;
            }
            this.taskDataManager.updateTasks(temp, true).subscribe(new ComposerUtils() {
                @Override
                public void onComplete() {
                    TaskListPresenter2.this.exitMultiSelect();
                }
            });
            return;
        }
        this.currentTask.dueTime = timeStamp;
        this.currentTask.isIncludeTimeInDueTime = isIncludeTimeInDueTime;
        this.taskDataManager.updateDueTime(this.currentTask).subscribe(new ComposerUtils() {
            @Override
            public void onComplete() {
                TaskListPresenter2.this.refreshTaskList();
            }
        });
    }

    /**
     * Handles the list picked in the picker according to pendingAction: 1 moves the selected
     * tasks, 2 moves currentTask after a cooperation check, and any other value switches the
     * displayed list.
     */
    @Override
    public void moveTaskToList(final String listGuid, final String listTitle) {
        int i = this.pendingAction;
        if (i == 1) {
            // The pay wall check runs for the whole selection against the target list. Only when
            // no pay wall is shown are the list id and title rewritten on each selected task and
            // saved. Either way, multi-select mode ends.
            TaskPayWallHelper.getInstance().checkTasksPayWall(this.context, this.selectedTasks, listGuid, new TaskPayWallHelper.PayWallCallback() {
                @Override
                public void onResult(boolean showPayWall) {
                    if (!showPayWall) {
                        for (com.evernote.task.model.Task task : TaskListPresenter2.this.selectedTasks) {
                            task.taskListId = listGuid;
                            task.taskListTitle = listTitle;
                        }
                        TaskListPresenter2.this.taskDataManager.updateTasks(TaskListPresenter2.this.selectedTasks, false).subscribe(new ComposerUtils() {
                            @Override
                            public void onComplete() {
                                TaskListPresenter2.this.exitMultiSelect();
                                TaskListPresenter2.this.refreshTaskList();
                            }
                        });
                        return;
                    }
                    TaskListPresenter2.this.exitMultiSelect();
                }
            });
            return;
        }
        // List-switch path. listChanged is set only when the guid really changes, so that
        // showEmptyState tells the view the list is new.
        if (i != 2) {
            if (!NullSafeStrings.contentEquals(this.currentListGuid, listGuid)) {
                this.listChanged = true;
            }
            this.currentListGuid = listGuid;
            this.listTitle = listTitle;
            TaskFragment fragment = (TaskFragment) this.view;
            fragment.updateTitleBar(listTitle);
            refreshTaskList();
            return;
        }
        // Single-task path. The flag is reset before the check because the onNext that sets it may
        // not fire. The save goes through openPaywallForList only when the target list reports
        // cooperation enabled, which is checked once the check completes.
        this.cooperationEnabled = false;
        if (this.currentTask != null) {
            this.taskDataManager.checkListCooperation(listGuid).subscribe(new ComposerUtils() {
                @Override
                public void onNext(Object t) {
                    Boolean enabled = (Boolean) t;
                    TaskListPresenter2.this.cooperationEnabled = enabled.booleanValue();
                }

                @Override
                public void onComplete() {
                    if (TaskListPresenter2.this.cooperationEnabled) {
                        TaskListPresenter2.openPaywallForList(TaskListPresenter2.this, listGuid, listTitle);
                    }
                }
            });
        }
    }

    /**
     * Static helper that forwards a guide position and due time to the fragment's showGuide; it
     * returns null for its kotlin.Unit result.
     */
    public static kotlin.Unit forwardToView(TaskListPresenter2 $this, Integer position, String dueTime) {
        TaskView taskView = $this.view;
        ((TaskFragment) taskView).showGuide(position.intValue(), dueTime);
        return null;
    }

    /**
     * Runs the pay wall check for currentTask against the target list. The result goes to a
     * TaskListSaveCallback that holds this presenter and the target guid and title.
     */
    static void openPaywallForList(TaskListPresenter2 $this, String listGuid, String listTitle) {
        Objects.requireNonNull($this);
        TaskPayWallHelper.getInstance().checkTaskPayWallFor($this.context, $this.currentTask, listGuid, new TaskListSaveCallback($this, listGuid, listTitle));
    }

    /**
     * Restores or creates the given list through the list repository. On completion it starts a
     * list refresh and then notifies the caller's callback.
     */
    public void saveTaskAndRefresh(com.evernote.task.model.TaskList updatedList, CompletionCallback callback) {
        this.taskListManager.restoreOrCreateTask(updatedList).subscribe(new ComposerUtils() {
            @Override
            public void onComplete() {
                TaskListPresenter2.this.refreshTaskList();
                callback.onComplete();
            }
        });
    }

    /**
     * With a selection, this logs the delete event and shows the confirmation dialog; the actual
     * deletion happens in deleteSelectedTasks. Without one it shows the "nothing chosen" toast.
     */
    @Override
    public void onDeleteSelectedClicked() {
        if (this.selectedTasks.size() > 0) {
            Tracker.trackEvent("listpage", "delete_task", "swipe_left", null);
            TaskFragment fragment = (TaskFragment) this.view;
            fragment.showMultiDeleteDialog();
            return;
        }
        TaskFragment fragment2 = (TaskFragment) this.view;
        Objects.requireNonNull(fragment2);
        ToastUtils.showShortMessage(R.string.task_chosen_empty);
    }

    /**
     * Fetches a share link for a list and always answers through onShareLinkReady, unless WeChat
     * is not installed, in which case it only shows a toast. An empty guid or a tablet gets an
     * empty TaskShareBean without any network call. Otherwise the request result is used: the
     * parsed bean on success and null on failure.
     */
    @Override
    public void shareInventoryLink(String inventoryGuid) {
        boolean isInstalled = WechatApiHolder.isWeChatInstalled(WechatApiHolder.getApi(), Evernote.getInstance());
        if (!isInstalled) {
            TaskFragment fragment = (TaskFragment) this.view;
            Objects.requireNonNull(fragment);
            ToastUtils.showShortMessage(R.string.wechat_not_installed_account_preference);
            return;
        }
        TaskShareBean titleData = new TaskShareBean();
        if (TextUtils.isEmpty(inventoryGuid)) {
            ((TaskFragment) this.view).onShareLinkReady(titleData);
            return;
        }
        Context context = Evernote.getAppContext();
        boolean isTablet = DisplayUtils.isTablet(context);
        if (isTablet) {
            ((TaskFragment) this.view).onShareLinkReady(titleData);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only logged; the request is still sent with whatever fields were
        // added.
        try {
            jsonObject.put("inventoryGuid", inventoryGuid);
            jsonObject.put("urlType", 3);
        } catch (JSONException e) {
            LOG.log(e.getMessage(), null);
        }
        String stringAllUrl = ShardUrls.baseUrl() + "/third/tasks/app/inventory/generateUrl";
        HttpRequestBuilder builder = HttpClient.getInstance().postString();
        builder.url(stringAllUrl);
        // Every backend call in this class sends the sync service's authorization value as its
        // header.
        builder.addHeader("authorization", TaskSyncService.getAuthorization());
        builder.content(jsonObject.toString());
        builder.execute(new BeanCallback() {
            @Override
            public void onFailure(int statusCode, String msg) {
                Logger2.logDebug("statusCode:" + statusCode + " error msg:" + msg);
                TaskFragment taskFragment = (TaskFragment) TaskListPresenter2.this.view;
                taskFragment.onShareLinkReady(null);
            }

            @Override
            public void onSuccess(int statusCode, Object title) {
                // The callback returns the body as an Object, which is cast to TaskShareBean here.
                TaskShareBean titleData2 = (TaskShareBean) title;
                TaskListPresenter2.LOG.log("statusCode:" + statusCode + " code:" + titleData2.getCode() + " url:" + titleData2.getUrl(), null);
                TaskFragment taskFragment = (TaskFragment) TaskListPresenter2.this.view;
                taskFragment.onShareLinkReady(titleData2);
            }
        });
    }

    /**
     * Shows a loading state, deletes a copy of the selection so that later changes to
     * selectedTasks do not affect the repository call, and refreshes once the deletion completes.
     */
    @Override
    public void deleteSelectedTasks() {
        TaskFragment fragment = (TaskFragment) this.view;
        fragment.showLoading();
        this.taskDataManager.deleteTasks(new ArrayList(this.selectedTasks)).subscribe(new ComposerUtils() {
            @Override
            public void onComplete() {
                TaskListPresenter2.this.refreshTaskList();
            }
        });
    }

    /**
     * Rebuilds the adapter for the current list. It picks a query (the priority filter first, then
     * the list guid), renders the first emission through the renderer, and then updates the title
     * bar, saved preferences, tracking, the top add button and the input row. The query result
     * arrives asynchronously, so the view updates at the end run before the new items are
     * rendered.
     */
    @Override
    public void refreshTaskList() {
        // Emptying the cache arms the size()==0 guard in every onNext below, so only the first
        // emission after this refresh gets rendered.
        this.loadedTasks.clear();
        this.itemAdapter.setListGuid(this.currentListGuid);
        this.listRenderer.setCurrentList(this.currentListGuid);
        // An active priority filter takes precedence over the list guid; the list guid is passed
        // along to narrow the query.
        if (this.priorityFilter >= 0) {
            this.taskDataManager.queryByPriority(this.priorityFilter, this.pageNo, this.currentListGuid).subscribe(new ComposerUtils() {
                @Override
                public void onNext(Object t) {
                    List<com.evernote.task.model.Task> tasks = (List) t;
                    if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                        TaskListPresenter2.this.loadedTasks.addAll(tasks);
                        // The completed and expired branches below skip this copy, so they render
                        // with whatever sortType the renderer already holds.
                        TaskListPresenter2.this.listRenderer.sortType = TaskListPresenter2.this.sortType;
                        TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                    }
                }
            });
            return;
        } else {
            String listGuid = this.currentListGuid;
            Objects.requireNonNull(listGuid);
            // Each fixed guid has its own query, and every other guid is treated as a custom list
            // and queried by list id.
            switch (listGuid) {
                case "today_task":
                    this.taskDataManager.queryToday().subscribe(new ComposerUtils() {
                        @Override
                        public void onNext(Object t) {
                            List<com.evernote.task.model.Task> tasks = (List) t;
                            if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                                TaskListPresenter2.this.loadedTasks.addAll(tasks);
                                TaskListPresenter2.this.listRenderer.sortType = TaskListPresenter2.this.sortType;
                                TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                            }
                        }
                    });
                    break;
                case "recent_seven_day_task":
                    this.taskDataManager.queryRecentSevenDays().subscribe(new ComposerUtils() {
                        @Override
                        public void onNext(Object t) {
                            List<com.evernote.task.model.Task> tasks = (List) t;
                            if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                                TaskListPresenter2.this.loadedTasks.addAll(tasks);
                                TaskListPresenter2.this.listRenderer.sortType = TaskListPresenter2.this.sortType;
                                TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                            }
                        }
                    });
                    break;
                case "completed_task":
                    this.taskDataManager.queryCompleted().subscribe(new ComposerUtils() {
                        @Override
                        public void onNext(Object t) {
                            List<com.evernote.task.model.Task> tasks = (List) t;
                            if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                                TaskListPresenter2.this.loadedTasks.addAll(tasks);
                                TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                            }
                        }
                    });
                    break;
                case "expired_task_id":
                    this.taskDataManager.queryByFilter(TaskFilter.EXPIRED).subscribe(new ComposerUtils() {
                        @Override
                        public void onNext(Object t) {
                            List<com.evernote.task.model.Task> tasks = (List) t;
                            if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                                TaskListPresenter2.this.loadedTasks.addAll(tasks);
                                TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                            }
                        }
                    });
                    break;
                case "default":
                    this.taskDataManager.queryByList("default").subscribe(new ComposerUtils() {
                        @Override
                        public void onNext(Object t) {
                            List<com.evernote.task.model.Task> tasks = (List) t;
                            if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                                TaskListPresenter2.this.loadedTasks.addAll(tasks);
                                TaskListPresenter2.this.listRenderer.sortType = TaskListPresenter2.this.sortType;
                                TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                            }
                        }
                    });
                    break;
                default:
                    this.taskDataManager.queryByList(this.currentListGuid).subscribe(new ComposerUtils() {
                        @Override
                        public void onNext(Object t) {
                            List<com.evernote.task.model.Task> tasks = (List) t;
                            if (TaskListPresenter2.this.loadedTasks.size() == 0) {
                                TaskListPresenter2.this.loadedTasks.addAll(tasks);
                                TaskListPresenter2.this.listRenderer.sortType = TaskListPresenter2.this.sortType;
                                TaskListPresenter2.this.listRenderer.render(TaskListPresenter2.this.loadedTasks, TaskListPresenter2.this.itemAdapter);
                            }
                        }
                    });
                    break;
            }
        }
        // The expired list only resets its title bar. All other lists feed an expired-task query
        // into TaskCountObserver, save themselves as the last list, update the menu and title, and
        // log a page view.
        if (this.currentListGuid.equals("expired_task_id")) {
            ((TaskFragment) this.view).resetTitleBar(this.listTitle);
        } else {
            this.taskDataManager.queryByFilter(TaskFilter.EXPIRED).subscribe(new TaskCountObserver(this));
            // These two keys are what restoreLastList reads back, so the list shown last is the
            // one restored later.
            AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().putString("last_task_list_guid", this.currentListGuid).putString("last_task_list_title", this.listTitle).apply();
            ((TaskFragment) this.view).updateRightMenu();
            // While tasks are selected, the title shows the action-mode count, so it is not
            // overwritten here.
            if (this.selectedTasks.size() == 0) {
                TaskView taskView3 = this.view;
                String title = this.listTitle;
                ((TaskFragment) taskView3).setCustomTitle(title);
            }
            com.evernote.database.dao.DimensionUtil dimensionUtil = this.taskDao;
            String enterListId = this.currentListGuid;
            Objects.requireNonNull(dimensionUtil);
            // Maps the list to its page-view label; every guid other than the four fixed ones is
            // logged as a custom list.
            if (NullSafeStrings.contentEquals(enterListId, "today_task")) {
                Tracker.trackEvent("task", "today_task", "page_view", null);
            } else if (NullSafeStrings.contentEquals(enterListId, "recent_seven_day_task")) {
                Tracker.trackEvent("task", "next_7day_task", "page_view", null);
            } else if (NullSafeStrings.contentEquals(enterListId, "default")) {
                Tracker.trackEvent("task", "unfiltered_task", "page_view", null);
            } else if (NullSafeStrings.contentEquals(enterListId, "completed_task")) {
                Tracker.trackEvent("task", "finished_task", "page_view", null);
            } else {
                Tracker.trackEvent("task", "custom_list", "page_view", null);
            }
        }
        TaskView taskView4 = this.view;
        // The top add button appears only on the today, next-seven-days and completed lists, and
        // the input row follows isEditable.
        boolean showTopbarAdd = NullSafeStrings.contentEquals(this.currentListGuid, "today_task") || NullSafeStrings.contentEquals(this.currentListGuid, "recent_seven_day_task") || NullSafeStrings.contentEquals(this.currentListGuid, "completed_task");
        TaskFragment fragment = (TaskFragment) taskView4;
        fragment.setTopAddVisible(showTopbarAdd);
        ((TaskFragment) this.view).setInputTaskVisible(isEditable());
    }

    /**
     * Dragging needs multi-select to be off, dragging to be enabled in the renderer and the row to
     * be draggable in the adapter.
     */
    @Override
    public boolean canDragAt(int position) {
        return !this.multiSelectMode && this.listRenderer.isDragEnabled() && this.itemAdapter.isDraggableAt(position);
    }

    /**
     * The completed and expired lists, and multi-select mode, block inline task input.
     */
    @Override
    public boolean isEditable() {
        return (NullSafeStrings.contentEquals(this.currentListGuid, "completed_task") || NullSafeStrings.contentEquals(this.currentListGuid, "expired_task_id") || this.multiSelectMode) ? false : true;
    }

    /**
     * A dueTime of -1 marks a task without a due time, and non-task rows also count as having
     * none.
     */
    @Override
    public boolean hasDueTime(int position) {
        com.evernote.task.model.Task task = getTaskAt(position);
        return (task == null || task.dueTime == -1) ? false : true;
    }

    /**
     * With no items, this shows the empty image and a per-list message and then looks up a
     * list-specific guide. With items, it shows the list and passes listChanged once before
     * clearing it.
     */
    @Override
    public void showEmptyState() {
        int titleId;
        Items currentList = this.itemAdapter.getItems();
        if (currentList == null || this.itemAdapter.getItems().size() <= 0) {
            if (NullSafeStrings.contentEquals(this.currentListGuid, "today_task")) {
                titleId = R.string.task_empty_today;
            } else if (NullSafeStrings.contentEquals(this.currentListGuid, "recent_seven_day_task")) {
                titleId = R.string.task_empty_recent_seven_day;
            } else if (NullSafeStrings.contentEquals(this.currentListGuid, "completed_task")) {
                titleId = R.string.task_empty_completed;
            } else if (NullSafeStrings.contentEquals(this.currentListGuid, "default")) {
                titleId = R.string.task_empty_inbox;
            } else {
                titleId = R.string.task_empty_custom;
            }
            TaskFragment fragment = (TaskFragment) this.view;
            fragment.showEmpty(R.drawable.ic_complete_empty, titleId);
            String emptyGuid = this.currentListGuid;
            TaskListSelectionHandler selectionHandler = new TaskListSelectionHandler(this);
            // Guide lists are matched only for a non-empty guid. Six fixed first segments each map
            // to a guide text and a type name.
            if (emptyGuid != null && emptyGuid.length() != 0) {
                int guideTextId = 0;
                try {
                    // Guide lists are recognised by the first segment of their guid
                    String quick = emptyGuid.split("-", -1)[0];
                    // A prefix that matches none of the cases leaves guideTextId at 0 and
                    // guideType empty, and both are still passed to the handler.
                    String guideType = "";
                    switch (quick) {
                        case "00000001":
                            guideTextId = R.string.task_guide_life_empty;
                            guideType = "life";
                            break;
                        case "00000002":
                            guideTextId = R.string.task_guide_reading_empty;
                            guideType = "reading";
                            break;
                        case "00000003":
                            guideTextId = R.string.task_guide_work_empty;
                            guideType = "work";
                            break;
                        case "00000004":
                            guideTextId = R.string.task_guide_study_empty;
                            guideType = "study";
                            break;
                        case "00000005":
                            guideTextId = R.string.task_guide_goal_empty;
                            guideType = "goal";
                            break;
                        case "00000006":
                            guideTextId = R.string.task_guide_anniversary_empty;
                            guideType = "anniversary";
                            break;
                        default:
                            break;
                    }
                    // Any Throwable from the split or from the handler is swallowed, so the empty
                    // state stays visible without a guide.
                    selectionHandler.invoke(guideTextId, guideType);
                } catch (Throwable th) {
                }
            }
        } else {
            // The flag is cleared right after use, so only the first showList after a list switch
            // receives true.
            TaskFragment fragment2 = (TaskFragment) this.view;
            fragment2.showList(this.listChanged);
            this.listChanged = false;
        }
    }

    /**
     * Only sets the list and applies its title and sort settings; it does not query, so a refresh
     * must follow for the items to change.
     */
    public void selectList(String listGuid, String listTitle) {
        this.currentListGuid = listGuid;
        this.listTitle = listTitle;
        updateListTitle(listTitle);
    }

    @Override
    public boolean isCustomListView() {
        // Besides the smart lists, "choice" and "expired_task_id" also count as not custom here.
        return (NullSafeStrings.contentEquals("today_task", this.currentListGuid) || NullSafeStrings.contentEquals("recent_seven_day_task", this.currentListGuid) || NullSafeStrings.contentEquals("default", this.currentListGuid) || NullSafeStrings.contentEquals("completed_task", this.currentListGuid) || NullSafeStrings.contentEquals("choice", this.currentListGuid) || NullSafeStrings.contentEquals("expired_task_id", this.currentListGuid)) ? false : true;
    }

    /**
     * In multi-select mode a click toggles selection. Deselecting the last task ends the mode,
     * adding a 21st task is refused with a toast naming the limit of 20, and the action-mode title
     * shows the count. Outside that mode, a click opens the task detail screen with request code
     * 1002.
     */
    @Override
    public void onTaskClicked(int position, com.evernote.task.model.Task task) {
        if (this.multiSelectMode) {
            if (task.isSelected) {
                task.isSelected = false;
                this.selectedTasks.remove(task);
                TaskFragment fragment2 = (TaskFragment) this.view;
                fragment2.notifyItemChanged(position);
                if (this.selectedTasks.size() == 0) {
                    exitMultiSelect();
                }
            } else if (this.selectedTasks.size() < 20) {
                task.isSelected = true;
                this.selectedTasks.add(task);
                TaskFragment fragment3 = (TaskFragment) this.view;
                fragment3.notifyItemChanged(position);
            } else {
                TaskFragment fragment4 = (TaskFragment) this.view;
                Objects.requireNonNull(fragment4);
                ToastUtils.showText(fragment4.getString(R.string.task_cannot_select_more_task_multiselect, new Object[]{20}), 1);
            }
            if (this.selectedTasks.size() > 0) {
                TaskView taskView = this.view;
                int size = this.selectedTasks.size();
                TaskFragment fragment5 = (TaskFragment) taskView;
                fragment5.setActionModeTitle(size);
                return;
            }
            return;
        }
        TaskFragment fragment6 = (TaskFragment) this.view;
        Intent startTaskDetail = TaskDetailActivity.newIntent(fragment6.getContext(), task.guid);
        fragment6.startActivityForResult(startTaskDetail, 1002);
    }

    @Override
    public boolean exitMultiSelect() {
        if (this.multiSelectMode) {
            this.multiSelectMode = false;
            TaskFragment fragment = (TaskFragment) this.view;
            fragment.refreshList();
            // The isSelected flags are cleared on the Task objects themselves, which are the same
            // objects onTaskClicked received from the list rows.
            for (com.evernote.task.model.Task task : this.selectedTasks) {
                task.isSelected = false;
            }
            this.selectedTasks.clear();
            TaskView taskView = this.view;
            String title = this.listTitle;
            ((TaskFragment) taskView).setCustomTitle(title);
            TaskView taskView2 = this.view;
            boolean editable = isEditable();
            ((TaskFragment) taskView2).setInputTaskVisible(editable);
            return true;
        }
        return false;
    }

    /**
     * Stores the task so that the single-task path of setDueTimeForSelection knows what to change.
     * Non-task positions open no picker.
     */
    @Override
    public void onTaskDueTimeRequest(int position) {
        this.currentTask = getTaskAt(position);
        if (this.currentTask != null) {
            ((TaskFragment) this.view).openDatePicker(false, position, this.currentTask.dueTime, this.currentTask.isIncludeTimeInDueTime);
        }
    }

    /**
     * pendingAction is set to 2 before the lookup, so it stays 2 even when the position holds no
     * task and no picker opens.
     */
    @Override
    public void onMoveToListClicked(int position) {
        this.pendingAction = 2;
        this.currentTask = getTaskAt(position);
        this.currentPosition = position;
        if (this.currentTask != null) {
            TaskView taskView = this.view;
            Intent startTaskListActivity = TaskListActivity.newIntent(((TaskFragment) taskView).getContext(), this.currentTask.taskListId, this.currentTask.taskListTitle);
            TaskFragment fragment = (TaskFragment) taskView;
            fragment.startActivityForResult(startTaskListActivity, 1004);
        }
    }

    /**
     * Compresses the default share thumbnail on the io scheduler and shares the link to a WeChat
     * mini program on the main thread. Errors are only logged, and a null thumbnail skips the
     * share.
     */
    @Override
    public void shareDataToWXMP(final String title, final String url) {
        ObservableOnSubscribe<byte[]> it = new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<byte[]> emitter) throws Exception {
                Context appContext = Evernote.getAppContext();
                byte[] thumb = ShareUtils2.compressBitmap(appContext, R.drawable.share_wechatminiprogram_default, 100);
                emitter.onNext(thumb);
                emitter.onComplete();
            }
        };
        Observable.create(it).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] shareThumb) throws Exception {
                if (shareThumb != null) {
                    Context shareContext = Evernote.getAppContext();
                    ShareUtils2.shareMiniProgram(shareContext, url, title, shareThumb);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable obj) throws Exception {
                Logger2.logError("generate thumbs error msg:" + obj);
            }
        });
    }

    /**
     * Re-renders the cached tasks from the last query with the new sort instead of querying again.
     * It also posts the sort type and the current priority filter on RxBus for other subscribers.
     */
    @Override
    public void changeSortType(int sortType) {
        this.sortType = sortType;
        this.listRenderer.sortType = sortType;
        this.listRenderer.render(this.loadedTasks, this.itemAdapter);
        RxBus.getInstance().post(new RxBusTaskSortOption(sortType, this.priorityFilter));
    }

    /**
     * Saves the task at the position as it is, then refreshes that row and reloads the whole list.
     * Positions without a task do nothing.
     */
    @Override
    public void updateTaskAt(final int position) {
        this.currentTask = getTaskAt(position);
        if (this.currentTask != null) {
            this.taskDao.onTaskFinished();
            this.taskDataManager.updateTask(this.currentTask, true).subscribe(new ComposerUtils() {
                @Override
                public void onComplete() {
                    TaskListPresenter2.this.itemAdapter.refreshItemAt(position);
                    TaskListPresenter2.this.refreshTaskList();
                }
            });
        }
    }

    /**
     * Custom lists without a priority filter first look up their list by guid to pick up a renamed
     * title. If the lookup yields no list, or a list with an empty guid, the screen falls back to
     * the today list and marks listChanged. Fixed lists, the expired list and priority views
     * reload at once. In both paths the pull-to-refresh indicator stops once the reload has
     * started.
     */
    public void reloadCurrentList() {
        if (!this.currentListGuid.equals("expired_task_id") && !com.evernote.task.model.SmartListType.getFixedListGuid().contains(this.currentListGuid) && this.priorityFilter < 0) {
            this.taskListManager.getTaskByGuid(this.currentListGuid).subscribe(new ComposerUtils() {
                @Override
                public void onComplete() {
                    TaskListPresenter2.this.refreshTaskList();
                    ((TaskFragment) TaskListPresenter2.this.view).stopRefresh();
                }

                @Override
                public void onNext(Object t) {
                    com.evernote.task.model.TaskList taskList = (com.evernote.task.model.TaskList) t;
                    if (taskList != null && !NullSafeStrings.isEmptyText(taskList.guid)) {
                        TaskListPresenter2.this.listTitle = taskList.title;
                    } else {
                        TaskListPresenter2.this.listChanged = true;
                        TaskListPresenter2.this.currentListGuid = "today_task";
                        TaskListPresenter2.this.listTitle = TaskListPresenter2.this.context.getString(R.string.task_today);
                    }
                    TaskView taskView = TaskListPresenter2.this.view;
                    String title = TaskListPresenter2.this.listTitle;
                    ((TaskFragment) taskView).updateTitleBar(title);
                }
            });
        } else {
            refreshTaskList();
            ((TaskFragment) this.view).stopRefresh();
        }
    }

    /**
     * Restores the list saved by refreshTaskList, using the current guid as the default. A
     * non-empty listGuid that is a prefix of "today_task" forces the today list; for example,
     * "today" matches but "todays" does not. Fixed lists take localized titles, and any other
     * guid, including the expired list, takes the saved title, with the today title as the
     * fallback.
     */
    @Override
    public void restoreLastList(String listGuid) {
        this.currentListGuid = AppPreferences2.getAppPreferences(Evernote.getAppContext()).getString("last_task_list_guid", this.currentListGuid);
        if (!NullSafeStrings.isEmptyText(listGuid) && "today_task".startsWith(listGuid)) {
            this.currentListGuid = "today_task";
        }
        this.listTitle = this.context.getString(R.string.task_today);
        if (!NullSafeStrings.isEmptyText(this.currentListGuid)) {
            String currentGuid = this.currentListGuid;
            Objects.requireNonNull(currentGuid);
            switch (currentGuid) {
                case "recent_seven_day_task":
                    this.listTitle = this.context.getString(R.string.task_recent_seven_today);
                    break;
                case "default":
                    this.listTitle = this.context.getString(R.string.task_inbox);
                    break;
                case "completed_task":
                    this.listTitle = this.context.getString(R.string.task_completed);
                    break;
                case "today_task":
                    this.listTitle = this.context.getString(R.string.task_today);
                    break;
                default:
                    this.listTitle = AppPreferences2.getAppPreferences(Evernote.getAppContext()).getString("last_task_list_title", this.listTitle);
                    break;
            }
        }
        updateListTitle(this.listTitle);
    }

    /**
     * Loads the saved sort type. With a priority filter, it uses the sort of the first quadrant
     * whose priority level matches, or 0 when none matches. The title is then passed to the
     * renderer and to the title bar.
     */
    @Override
    public void updateListTitle(String title) {
        this.sortType = TaskSettingHelper.INSTANCE.loadTaskSetting().getTaskSortType();
        int i = this.priorityFilter;
        if (i >= 0) {
            Iterator<MatrixItem> it = TaskSettingHelper.INSTANCE.loadTaskSetting().getQuadrants().iterator();
            MatrixItem matched = null;
            while (it.hasNext()) {
                MatrixItem item = it.next();
                if (item.getPriorityLevel() == i) {
                    matched = item;
                    break;
                }
            }
            this.sortType = matched != null ? matched.getTaskSortType() : 0;
        }
        this.listRenderer.setCurrentList(title);
        this.listRenderer.sortType = this.sortType;
        TaskFragment fragment = (TaskFragment) this.view;
        fragment.updateTitleBar(title);
    }

    /**
     * Only stores the values; they take effect on the next refresh or new-task intent.
     */
    @Override
    public void setPriorityFilter(int priority, int pageNo) {
        this.priorityFilter = priority;
        this.pageNo = pageNo;
    }

    /**
     * Ignored in multi-select mode. Here taskState 0 means finished and 1 means open. Reopening a
     * finished task first passes the pay wall check for its list and sets finishedTime back to -1.
     * Finishing a task sets state 0 and the current time. Both paths save the state and then
     * refresh.
     */
    @Override
    public void toggleTaskDone(int position, final com.evernote.task.model.Task task) {
        if (!this.multiSelectMode) {
            this.taskDao.onTaskFinished();
            final boolean wasFinished = task.isTaskFinished();
            if (wasFinished) {
                TaskPayWallHelper instance = TaskPayWallHelper.getInstance();
                instance.checkNewTaskPayWall(this.context, task.taskListId, new TaskPayWallHelper.PayWallCallback() {
                    @Override
                    public void onResult(boolean showPayWall) {
                        if (!showPayWall) {
                            task.taskState = 1;
                            task.finishedTime = -1L;
                            Tracker.trackEvent("listpage", "task_undone", "", null);
                            TaskListPresenter2.this.taskDataManager.updateTaskState(task).subscribe(new ComposerUtils() {
                                @Override
                                public void onComplete() {
                                    TaskListPresenter2.this.refreshTaskList();
                                }
                            });
                        }
                    }
                });
                return;
            }
            task.taskState = 0;
            task.finishedTime = System.currentTimeMillis();
            Tracker.trackEvent("listpage", "task_done", "", null);
            this.taskDataManager.updateTaskState(task).subscribe(new ComposerUtils() {
                @Override
                public void onComplete() {
                    TaskListPresenter2.this.refreshTaskList();
                }
            });
        }
    }

    /**
     * Asks the backend to turn cooperation on for a list; the outcome is only logged. An empty
     * guid sends nothing.
     */
    @Override
    public void changeCooperationState(String inventoryGuid) {
        if (!TextUtils.isEmpty(inventoryGuid)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("inventoryGuid", inventoryGuid);
                jsonObject.put("cooperationStatus", true);
            } catch (JSONException e) {
                LOG.log(e.getMessage(), null);
            }
            final String url = ShardUrls.baseUrl() + "/third/tasks/app/inventory/cooperation/state/change";
            HttpRequestBuilder builder = HttpClient.getInstance().postString();
            builder.url(url);
            builder.addHeader("authorization", TaskSyncService.getAuthorization());
            builder.content(jsonObject.toString());
            builder.execute(new JsonCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    TaskListPresenter2.LOG.log("url: " + url + "statusCode:" + code + " error msg:" + msg, null);
                }

                @Override
                public void onResponse(int code, String response) {
                    Logger2.logInfo("url: +" + url + "statusCode:" + code + " response:" + response);
                }
            });
        }
    }

    @Override
    public boolean isSelectableTask(int position) {
        // Only task rows can start a selection, and only while multi-select is off.
        return isTaskItemAt(position) && !this.multiSelectMode;
    }

    /**
     * Enters multi-select only once. It clears any earlier selection, disables pull-to-refresh,
     * shows a count of 0 and hides the input row, because isEditable is now false.
     */
    @Override
    public void enterMultiSelect() {
        if (!this.multiSelectMode) {
            this.multiSelectMode = true;
            this.selectedTasks.clear();
            TaskFragment fragment = (TaskFragment) this.view;
            fragment.disableRefresh();
            TaskFragment fragment2 = (TaskFragment) this.view;
            fragment2.setActionModeTitle(0);
            ((TaskFragment) this.view).updateRightMenu();
            TaskView taskView = this.view;
            boolean editable = isEditable();
            TaskFragment fragment3 = (TaskFragment) taskView;
            fragment3.setInputTaskVisible(editable);
        }
    }

    @Override
    public boolean isSelectableUnfinished(int position) {
        // Excludes finished tasks (taskState 0, as toggleTaskDone sets it), as well as non-task
        // rows and multi-select mode.
        return isTaskItemAt(position) && !(isTaskItemAt(position) && ((com.evernote.task.model.Task) this.itemAdapter.getItems().get(position)).taskState == 0) && !this.multiSelectMode;
    }

    @Override
    public void resetPendingAction() {
        this.pendingAction = 0;
    }

    /**
     * Resets pendingAction to 0 so that moveTaskToList treats the list picked in the view switcher
     * as a list switch. The current guid and title are sent as extras, and the request code is
     * 1003.
     */
    public void openListViewSwitcher() {
        this.pendingAction = 0;
        TaskView taskView = this.view;
        String listGuid = this.currentListGuid;
        String title = this.listTitle;
        TaskFragment fragment = (TaskFragment) taskView;
        Context fragmentContext = fragment.getContext();
        int viewMode = TaskListViewActivity.VIEW_MODE;
        Intent intent = new Intent(fragmentContext, TaskListViewActivity.class);
        intent.putExtra("selected_task_list_guid_extra", listGuid);
        intent.putExtra("selected_task_list_title_extra", title);
        fragment.startActivityForResult(intent, 1003);
        Tracker.trackEvent("listpage", "switch_view_click", "switch_view_click", null);
    }

    /**
     * Expanding or collapsing is left entirely to the adapter.
     */
    public void toggleCategory(com.evernote.task.model.TaskCategory category, boolean expand) {
        if (expand) {
            this.itemAdapter.expandCategory(category);
        } else {
            this.itemAdapter.collapseCategory(category);
        }
    }

    /**
     * Always answers through onShareClicked: an empty string for an empty guid or a failed
     * request, and the bean's code on success.
     */
    public void fetchShareAuditStatus(String inventoryGuid) {
        if (TextUtils.isEmpty(inventoryGuid)) {
            ((TaskFragment) this.view).onShareClicked("");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inventoryGuid", inventoryGuid);
        } catch (JSONException e) {
            LOG.log(e.getMessage(), null);
        }
        String stringAllUrl = ShardUrls.baseUrl() + "/third/tasks/app/inventory/sharePictureDataAudit";
        HttpRequestBuilder builder = HttpClient.getInstance().postString();
        builder.url(stringAllUrl);
        builder.addHeader("authorization", TaskSyncService.getAuthorization());
        builder.content(jsonObject.toString());
        builder.execute(new BeanCallback() {
            @Override
            public void onFailure(int statusCode, String responseBody) {
                TaskListPresenter2.LOG.log("statusCode:" + statusCode + " error msg:" + responseBody, null);
                ((TaskFragment) TaskListPresenter2.this.view).onShareClicked("");
            }

            @Override
            public void onSuccess(int statusCode, Object title) {
                TaskShareBean titleData = (TaskShareBean) title;
                Logger2.logDebug("statusCode:" + statusCode + " response:" + titleData.getCode());
                TaskView taskView2 = TaskListPresenter2.this.view;
                String code = titleData.getCode();
                ((TaskFragment) taskView2).onShareClicked(code);
            }
        });
    }
}
