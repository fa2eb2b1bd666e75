/*
 * Runs one task-list screen that shows either a regular task list or a single priority quadrant of
 * the matrix view, and hands all list logic to a TaskListPresenter2 created in onAttach with this
 * fragment as its view. onCreateView binds the views, reads the launch intent to choose a list or
 * matrix mode, and shares the presenter's item list with a MultiTypeAdapter. The presenter then
 * updates the screen through public methods such as showList, showEmpty and updateTitleBar, while
 * the companion functions log an event for each user action and forward it to the presenter.
 * Multi-select runs in an ActionMode whose callback is this fragment, and the actionModeSelecting
 * flag keeps a selection alive while a date or list picker is open. Tapping share image starts a
 * sync and sets syncRequested, and syncCompleteRefresh then carries the share forward.
 */
package com.evernote.task.ui.fragment

import app.util2.Utils
import android.app.Activity.RESULT_OK
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.Task
import com.evernote.task.model.TaskCategory
import com.evernote.task.model.TaskShareBean
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.TaskItemHelper
import com.evernote.task.ui.binder.TaskCategoryBinder
import com.evernote.task.ui.presenter.ClickPulseController
import com.evernote.task.ui.presenter.PresenterDelegate
import com.evernote.task.ui.presenter.TaskListPresenter2
import com.evernote.task.ui.widget.NewTaskListDialogBuilder
import com.evernote.task.ui.widget.ShareTaskListView
import com.evernote.task.ui.widget.TaskTitleBar
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.DialogHelper
import com.evernote.util.NullSafeStrings
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.task.main.guidance.GuideApolloTask
import com.obnevio.task.main.guidance.GuideTaskDialog
import com.obnevio.task.matrix.helper.ItemMoveHelperCallback
import com.obnevio.task.matrix.model.MatrixItem
import com.obnevio.task.task.DateTimePickerActivity
import app.config2.ConfigManager
import logging.Logger2
import me.drakeet.multitype.MultiTypeAdapter
import task.filter.FilterPopup
import app.task.binder.TaskItemBinder
import contract.TaskPresenter
import contract.TaskView

/**
 * Serves as its own pull-to-refresh listener and ActionMode callback, so startActionMode(fragment)
 * sends the multi-select menu events to onCreateActionMode, onActionItemClicked and
 * onDestroyActionMode below.
 */
class TaskFragment : BaseRefreshFragment(), SwipeRefreshLayout.OnRefreshListener, TaskView, ActionMode.Callback {

    /**
     * Its items are set in onCreateView to the same list the presenter's item adapter holds, so
     * the presenter changes the data and the fragment only has to call the notify methods.
     */
    @JvmField
    var adapter: MultiTypeAdapter = MultiTypeAdapter()
    var dimensionUtil = DimensionUtil()
    private var inputTaskImage: ImageView? = null
    var swipeRefresh: CustomSwipeRefreshLayout? = null
    private var titleBar: TaskTitleBar? = null
    private var shareIcon: ImageView? = null
    var taskRecyclerView: RecyclerView? = null
    private var emptyLayout: LinearLayout? = null
    private var emptyText: TextView? = null
    private var emptyDescText: TextView? = null
    private var buildTaskButton: TextView? = null
    private var guideEmptyText: TextView? = null
    private var shareToolbar: View? = null
    private var shareViewStub: ViewStub? = null
    private var shareTaskListView: ShareTaskListView? = null
    /**
     * Built on the first share-image tap and reused after that; syncCompleteRefresh dismisses it
     * whenever it is showing.
     */
    protected var progressDialog: ProgressDialog? = null
    @JvmField
    var presenter: TaskPresenter? = null
    /**
     * Built on the first delete confirmation and reused by every later one, so the same buttons
     * and dismiss listener stay attached.
     */
    private var multiDeleteDialog: AlertDialog? = null
    /**
     * True only from showLoading until the next showList or showEmpty, so a spinner started by a
     * pull to refresh is never stopped by those calls.
     */
    private var loadingShown = false

    //the binder for task item
    private var taskItemBinder: TaskItemBinder? = null

    /**
     * Bound in onCreateView and disposed in onDestroyView; the two calls must stay paired for each
     * view that is created.
     */
    private var presenterDelegate: PresenterDelegate? = null

    //the due time picker related data
    private var dueTimeSet = false
    /**
     * Adapter position to refresh when a due-time pick for a single task returns with request code
     * 23003.
     */
    private var pickerPosition = 0

    //data for regular task list mode
    private var listGuid: String? = null
    /**
     * The list that was open before the reminder switched to the expired list; handleExit reopens
     * it when the user backs out of that list.
     */
    private var savedListGuid: String? = null
    private var savedListTitle: String? = null

    //data for matrix mode.
    private var matrixMode = false
    /**
     * Stays -1 unless a matrix item arrives in the launch intent. Values 1, 2 and 3 choose the
     * low, medium and high strings, and any other value falls back to the no-priority strings.
     */
    var matrixPriority = -1
    /**
     * Set in onCreateView from the matrix priority and shown by updateTitleBar in place of the
     * presenter's title while matrixMode is on.
     */
    private var matrixTitle = ""

    //set when the share image is requested, to know whether to share or display a toast after sync finishes.
    private var syncRequested = false

    //whether the action mode is for selecting task list or not
    private var actionModeSelecting = false

    //the call back for creating a task
    private var taskListPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // Any OK result refreshes the list, with or without data. A returned list guid is
            // opened only when it differs from the launch listGuid and is not "default". For
            // example, a fragment launched for list "a" that gets "b" back calls openTaskList("b",
            // name), while getting "a" back only refreshes.
            if (result.data != null) {
                val listGuid = result.data!!.getStringExtra("task_list_guid_extra")!!
                val listName = result.data!!.getStringExtra("task_list_title_extra")
                if (listGuid != this@TaskFragment.listGuid && listGuid != "default") {
                    openTaskList(listGuid, listName)
                }
            }
            (presenter as TaskListPresenter2).refreshTaskList()
        }
    }

    /**
     * An empty or null guid means nothing was picked, so the selection is dropped. Otherwise the
     * presenter's moveTaskToList gets the guid and title. The share toolbar is recomputed after
     * either branch because the current list may have changed.
     */
    private fun openTaskList(listGuid: String?, listTitle: String?) {
        if (NullSafeStrings.isEmptyText(listGuid)) {
            (presenter as TaskListPresenter2).exitMultiSelect()
        } else {
            (presenter as TaskListPresenter2).moveTaskToList(listGuid, listTitle)
        }
        updateShareVisibility()
    }

    /**
     * The share toolbar appears only for a custom list outside matrix mode. shareToolbar is bound
     * in onCreateView, so calling this before the view exists throws.
     */
    private fun updateShareVisibility() {
        if ((presenter as TaskListPresenter2).isCustomListView() && !matrixMode) {
            shareToolbar!!.visibility = View.VISIBLE
        } else {
            shareToolbar!!.visibility = View.GONE
        }
    }

    /**
     * Back and finish both arrive here. If the presenter shows the expired list but the fragment
     * was not launched on it, the list saved by showReminder is reopened and the activity stays
     * open. For example, after opening list "x" and tapping the reminder, back returns to "x".
     * When the fragment was launched directly on "expired_task_id", back finishes the activity.
     */
    private fun handleExit() {
        if ((presenter as TaskListPresenter2).getCurrentListGuid() == "expired_task_id" && "expired_task_id" != listGuid) {
            //return from expired list, now really exit it.
            (presenter as TaskListPresenter2).resetPendingAction()
            openTaskList(savedListGuid, savedListTitle)
        } else {
            activity!!.finish()
        }

    }

    /**
     * The title opens the list switcher only outside matrix mode, because !matrixMode is passed as
     * the clickable flag. Besides setting the title, this ends any selection: the flag is cleared,
     * the action mode is dismissed and the item binder leaves selection mode.
     */
    fun updateTitleBar(title: String?) {
        titleBar!!.setTitleState(title, !matrixMode, View.OnClickListener {
            (presenter as TaskListPresenter2).openListViewSwitcher()
        })
        // In matrix mode the presenter's title is replaced by the quadrant title worked out in
        // onCreateView.
        if(matrixMode){
            titleBar!!.centerTitle()
            titleBar!!.setCustomTitle(matrixTitle)
        }
        updateRightMenu()
        // actionModeSelecting is cleared before the action mode is dismissed, so if the dismissal
        // reaches onDestroyActionMode, it exits multi-select and does not keep the selection.
        actionModeSelecting = false
        mActivity.dismissActionMode()
        taskItemBinder?.selectionMode = false
    }

    /**
     * Counterpart of refreshList: it puts the binder into selection mode and turns off pull to
     * refresh, and onRefresh also checks that selection flag.
     */
    fun disableRefresh() {
        taskItemBinder?.selectionMode = true
        swipeRefresh!!.isEnabled = false
    }

    /**
     * Sharing goes ahead only when the bean has a non-empty code and a non-empty url. In that case
     * the link is handed to the presenter together with the list title, and the current list's
     * cooperation state is changed. Any other outcome, including a null bean, shows the retry
     * toast.
     */
    fun onShareLinkReady(taskShareBean: TaskShareBean?) {
        if (taskShareBean != null && !TextUtils.isEmpty(taskShareBean.code)) {
            if (!TextUtils.isEmpty(taskShareBean.url)) {
                (presenter as TaskListPresenter2).shareDataToWXMP((presenter as TaskListPresenter2).getListTitle(), taskShareBean.url)
                (presenter as TaskListPresenter2).changeCooperationState((presenter as TaskListPresenter2).getCurrentListGuid())
            } else {
                ToastUtils.showToast(R.string.net_error_retry_later)
            }
        } else {
            ToastUtils.showToast(R.string.net_error_retry_later)
        }
    }

    fun notifyItemChanged(position: Int) {
        adapter.notifyItemChanged(position)
    }

    fun onBackPressed() {
        handleExit()
    }

    fun onFinish() {
        handleExit()
    }

    /**
     * The right menu gets state 0 only when the presenter reports the list as editable. Otherwise
     * it gets -1, the same value resetTitleBar passes along with a null listener.
     */
    fun updateRightMenu() {
        titleBar?.setRightMenuState(
            if ((presenter as TaskListPresenter2).isEditable()) 0 else -1,
            R.drawable.ic_common_more,
            TitleMenuListener(this, 0),
            null
        )
    }

    /**
     * Leaves selection mode and turns pull to refresh back on, undoing disableRefresh, then
     * redraws every row.
     */
    fun refreshList() {
        taskItemBinder!!.selectionMode = false
        adapter.notifyDataSetChanged()
        swipeRefresh!!.isEnabled = true
    }

    fun setCustomTitle(title: String?) {
        titleBar?.setCustomTitle(title)
    }

    /**
     * A click first saves the current list guid and title so that handleExit can return to them,
     * then clears pending presenter work and switches to the expired list. A count of 0 is what
     * resetTitleBar passes, with no listener.
     */
    fun showReminder(reminderComeCount: Int) {
        titleBar!!.setReminderState(reminderComeCount, View.OnClickListener {
            savedListGuid = (presenter as TaskListPresenter2).getCurrentListGuid()
            savedListTitle = (presenter as TaskListPresenter2).getListTitle()
            (presenter as TaskListPresenter2).resetPendingAction()
            val listTitle = activity!!.getString(R.string.task_expired)
            openTaskList("expired_task_id", listTitle)
            Tracker.trackEvent("listpage", "reminder_click", "reminder_click", null)
        })
    }

    /**
     * The selected count is formatted into the task_chosen_hint string resource.
     */
    fun setActionModeTitle(size: Int) {
        mActivity.setActionModeTitle(getString(R.string.task_chosen_hint, size))
    }

    /**
     * Puts the title bar back to a bare state: no right menu, a reminder count of 0, and a title
     * that does nothing when clicked.
     */
    fun resetTitleBar(title: String?) {
        titleBar?.let {
            it.setRightMenuState(-1, 0, null, null)
            it.setReminderState(0, null)
            it.setTitleState(title, false, null)
        }
    }

    /**
     * endLoading runs first so that a spinner started by showLoading stops as the rows appear. The
     * empty layout is hidden, and the list scrolls to the first row only when asked.
     */
    fun showList(needScrollToTop: Boolean) {
        endLoading()
        taskRecyclerView!!.visibility = View.VISIBLE
        emptyLayout!!.visibility = View.GONE
        adapter.notifyDataSetChanged()
        if (needScrollToTop) {
            taskRecyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Does nothing while the fragment is detached. OK deletes the selected tasks. Every dismissal,
     * after OK or after cancel, exits multi-select through the dismiss listener. The isShowing
     * check stops a second tap from showing the same dialog twice.
     */
    fun showMultiDeleteDialog() {
        if (activity == null) {
            return
        }
        if (multiDeleteDialog == null) {
            val dialog = DialogHelper.createPaddedAlertBuilder(activity!!)
            dialog.setTitle(getString(R.string.task_multiply_delete_dialog_title))
            dialog.setMessage(getString(R.string.task_multiply_delete_dialog_message))
            dialog.setPositiveButton(R.string.ok) { _, _ -> (presenter as TaskListPresenter2).deleteSelectedTasks() }
            dialog.setNegativeButton(R.string.cancel) { dialog1, _ -> dialog1.dismiss() }
            dialog.setOnDismissListener { (presenter as TaskListPresenter2).exitMultiSelect() }
            multiDeleteDialog = dialog.create()
        }
        if (!multiDeleteDialog!!.isShowing) {
            multiDeleteDialog!!.show()
        }
    }

    /**
     * The description argument is always applied, but in matrix mode it is then overwritten by the
     * quadrant's title, and a quadrant description is shown. For example, a matrixPriority of 2
     * uses the medium strings, while -1 or 0 uses the no-priority strings. Outside matrix mode the
     * description line is hidden. shareIcon holds the empty-state image view, iv_empty.
     */
    fun showEmpty(@DrawableRes drawable: Int, @StringRes description: Int) {
        endLoading()
        taskRecyclerView!!.visibility = View.GONE
        emptyLayout!!.visibility = View.VISIBLE
        shareIcon!!.setImageResource(drawable)
        emptyText!!.setText(description)
        if (matrixMode) {
            var emptyString = R.string.matrix_no_priority_empty_title
            var emptyDescString = R.string.matrix_no_priority_empty_desc
            when (matrixPriority) {
                1 -> {
                    emptyString = R.string.matrix_low_priority_empty_title
                    emptyDescString = R.string.matrix_low_priority_empty_desc
                }
                2 -> {
                    emptyString = R.string.matrix_medium_priority_empty_title
                    emptyDescString = R.string.matrix_medium_priority_empty_desc
                }
                3 -> {
                    emptyString = R.string.matrix_high_priority_empty_title
                    emptyDescString = R.string.matrix_high_priority_empty_desc
                }
            }

            emptyText!!.setText(emptyString)
            emptyDescText!!.setText(emptyDescString)
            emptyDescText!!.visibility = View.VISIBLE
        } else {
            emptyDescText!!.visibility = View.GONE

        }
    }

    /**
     * A resource id of 0 means there is no guide, so nothing is shown or tracked. Otherwise the
     * guide text and button appear, and the button passes guideText to GuideClickListener.
     */
    fun showGuide(guideResId: Int, guideText: String?) {
        if (guideResId == 0) {
            return
        }

        Tracker.trackEvent("listpage_guide", "show", "", null)
        guideEmptyText!!.visibility = View.VISIBLE
        guideEmptyText!!.setText(guideResId)
        buildTaskButton!!.visibility = View.VISIBLE
        buildTaskButton!!.setOnClickListener(GuideClickListener(this, guideText, 1))
    }

    /**
     * Falls back to the application context when the fragment is detached. Matrix mode shows only
     * sort and operation, so the operation entry moves from index 3 to index 1. onMoreMenuClicked
     * handles that by treating position 1 as multi-select in matrix mode.
     */
    fun showCategoryMenu(anchor: View) {
        val context = context ?: Evernote.getAppContext()
        val allCategories = arrayOf(
            context.getString(R.string.task_menu_list_sort),
            context.getString(R.string.task_menu_list_rename),
            context.getString(R.string.task_menu_list_delete),
            context.getString(R.string.task_menu_list_operation)
        )
        val categories = if(matrixMode){
            arrayOf(
                context.getString(R.string.task_menu_list_sort),
                context.getString(R.string.task_menu_list_operation)
            )
        }else{
            allCategories
        }
        FilterPopup(
            context,
            categories,
            false,
            TaskFragmentViewCallback(
                this,
                anchor
            )
        ).showAt(
            anchor,
            -1
        )
    }

    /**
     * The flag and position are kept in fields because the picker reports back only through
     * onActivityResult, under the same request code 23003.
     */
    fun openDatePicker(includeDate: Boolean, position: Int, due: Long, includeTime: Boolean) {
        dueTimeSet = includeDate
        pickerPosition = position
        DateTimePickerActivity.startPickerFromFragment(
            this,
            due,
            includeTime,
            23003
        )
    }

    /**
     * The order of the four labels matches the position cases in onSortSelected and the value
     * passed to changeSortType.
     */
    fun showSortMenu(anchor: View, gravity:Int) {
        val context = context ?: Evernote.getAppContext()
        var categories = arrayOf(
            context.getString(R.string.task_sort_by_create_time_desc),
            context.getString(R.string.task_sort_by_due_time),
            context.getString(R.string.task_sort_by_title),
            context.getString(R.string.task_sort_by_priority),
        )
        if(matrixMode){
            // copyOfRange(0, 3) keeps create time, due time and title, so positions 0 to 2 keep
            // the same meaning in both modes.
            categories = categories.copyOfRange(0, 3)
            Utils.trackEventWithPriority("quadrant_page", "sort_show", "", matrixPriority)
        }
        FilterPopup(
            context,
            categories,
            true,
            TaskFragmentIntCallback(
                this
            )
        ).showAt(
            anchor,
            gravity
        )
    }

    /**
     * The item binder exists only after onCreateView, so calling this earlier throws.
     */
    fun setShowListTitle(showTitle: Boolean) {
        taskItemBinder!!.setShowListTitle(showTitle)
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = super.defaultViewModelProviderFactory

    fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Each function takes the fragment explicitly and reads its private state, which Kotlin allows
     * from inside the companion.
     */
    companion object {
        @JvmField
        val LOG: Logger2 = Logger2.getLogger(TaskFragment::class.java)

        /**
         * Tracking depends on the mode. Position 2 outside matrix mode logs nothing, and position
         * 3 always logs under listpage. Every position, including ones outside 0 to 3, still
         * reaches changeSortType. Returns null every time.
         */
        @JvmStatic
        fun onSortSelected(fragment: TaskFragment, position: Int): Unit? {
            when (position) {
                0 -> {
                    if (fragment.matrixMode) {
                        Utils.trackEventWithPriority("quadrant_page", "sort", "-tcreate_time", fragment.matrixPriority)
                    } else {
                        Tracker.trackEvent("listpage", "more", "sort_by_create_time", null)
                    }
                }
                1 -> {
                    if (fragment.matrixMode) {
                        Utils.trackEventWithPriority("quadrant_page", "sort", "-due_time", fragment.matrixPriority)
                    } else {
                        Tracker.trackEvent("listpage", "more", "sort_by_due_time", null)
                    }
                }
                2 -> {
                    if (fragment.matrixMode) {
                        Utils.trackEventWithPriority("quadrant_page", "sort", "-name", fragment.matrixPriority)
                    }
                }
                3 -> {
                    Tracker.trackEvent("listpage", "sort", "sort_by_priority", null)
                }
            }
            (fragment.presenter as TaskListPresenter2).changeSortType(position)
            return null
        }

        /**
         * Positions follow the array built by showCategoryMenu. In matrix mode only positions 0
         * and 1 appear, and 1 means the operation entry there. Unknown positions do nothing.
         */
        @JvmStatic
        fun onMoreMenuClicked(fragment: TaskFragment, anchor: View, position: Int): Unit? {
            when (position) {
                //sort the task list
                0 -> {
                    Tracker.trackEvent("listpage", "more", "click_sort", null)
                    (fragment.presenter as TaskListPresenter2).onFilterClick(anchor)
                }
                //rename the task list
                1 -> {
                    // Entering multi-select in the presenter comes before startActionMode, so the
                    // selection state is in place when the action mode menu is created.
                    if(fragment.matrixMode) {
                        //under matrix mode, this option turns to enter the operation mode
                        (fragment.presenter as TaskListPresenter2).enterMultiSelect()
                        fragment.mActivity.startActionMode(fragment)
                    }else {
                        Tracker.trackEvent("listpage", "more", "click_rename", null)
                        NewTaskListDialogBuilder(
                            fragment.context,
                            RenameTaskListListener(
                                fragment
                            ),
                            (fragment.presenter as TaskListPresenter2).getCurrentListGuid(),
                            (fragment.presenter as TaskListPresenter2).getListTitle(),
                            false
                        ).show()
                    }
                }
                //delete the task list
                2 -> {
                    // The delete confirmation is built only while the fragment is attached. OK
                    // hands over to DeleteTaskListDialogListener and cancel to
                    // DismissDialogListener.
                    if (fragment.activity != null) {
                        val dialog = DialogHelper.createPaddedAlertBuilder(
                            fragment.activity!!
                        )
                        dialog.setTitle(fragment.getString(R.string.task_list_delete_dialog_title))
                        dialog.setMessage(fragment.getString(R.string.task_list_delete_dialog_message))
                        dialog.setPositiveButton(
                            R.string.ok,
                            DeleteTaskListDialogListener(
                                fragment
                            )
                        )
                        dialog.setNegativeButton(
                            R.string.cancel,
                            DismissDialogListener(
                                fragment
                            )
                        )
                        dialog.create().show()
                    }
                }
                //enter the operation mode
                3 -> {
                    (fragment.presenter as TaskListPresenter2).enterMultiSelect()
                    fragment.mActivity.startActionMode(fragment)
                }

                else -> {
                }
            }
            return null
        }

        /**
         * The event label comes from the launch listGuid if there is one, otherwise from the
         * presenter's current list. For example, with no list extras and "today_task" current, the
         * label is from_today, and any unrecognised guid counts as from_tasklist. The result comes
         * back to taskListPickerLauncher.
         */
        @JvmStatic
        fun onCreateTaskClicked(fragment: TaskFragment): Unit? {
            val intent = (fragment.presenter as TaskListPresenter2).newTaskIntent()
            // listGuid is set only by a launch with the list extras; otherwise the presenter's
            // current list is used.
            when (fragment.listGuid ?: (fragment.presenter as TaskListPresenter2).getCurrentListGuid()) {
                "today_task" -> {
                    Tracker.trackEvent("create_task", "create_task", "from_today", null)
                }
                "recent_seven_day_task" -> {
                    Tracker.trackEvent("create_task", "create_task", "from_7days", null)
                }
                "default" -> {
                    Tracker.trackEvent("create_task", "create_task", "from_unorganized", null)
                }
                else -> {
                    Tracker.trackEvent("create_task", "create_task", "from_tasklist", null)
                }
            }
            fragment.taskListPickerLauncher.launch(intent)
            return null
        }

        /**
         * The event is logged under the quadrant or list page, and then the presenter opens its
         * sort popup at the anchor.
         */
        @JvmStatic
        fun onMoreClicked(fragment: TaskFragment, anchor: View) {
            if (fragment.matrixMode) {
                Utils.trackEventWithPriority("quadrant_page", "sort_click", "", fragment.matrixPriority)
            } else {
                Tracker.trackEvent("listpage", "more", "", null)
            }
            (fragment.presenter as TaskListPresenter2).onSortClick(anchor)
        }

        /**
         * Suggestions come from the remote config entry task_list_suggest_tasks, parsed with Gson,
         * and the field is chosen by guideKey. A null or empty field, an unknown key, or any
         * Throwable while reading or parsing produces an empty list.
         */
        @JvmStatic
        fun onGuideClicked(fragment: TaskFragment, guideKey: String?, anchor: View) {
            Tracker.trackEvent("listpage_guide", "click", guideKey, null)
            val data = try {
                val json =
                    ConfigManager
                        .getInstance()
                        .getConfig(
                            "task_list_suggest_tasks",
                            ""
                        )
                Gson()
                    .fromJson(json, GuideApolloTask::class.java)
                    .let {
                        when (guideKey) {
                            "anniversary" -> {
                                it.anniversary
                            }

                            "goal" -> {
                                it.goal
                            }

                            "life" -> {
                                it.life
                            }

                            "work" -> {
                                it.work
                            }

                            "study" -> {
                                it.study
                            }

                            "reading" -> {
                                it.reading
                            }

                            else -> {
                                emptyList<String>()
                            }
                        }
                    }.let {
                        if (it == null || it.isEmpty()) {
                            emptyList()
                        } else {
                            it
                        }
                    }
            } catch (e: Throwable) {
                emptyList()
            }.let {
                // When the config gives nothing, a built-in list for the key is used instead. For
                // example, "goal" gives 10 entries, "life" and "reading" give 12 each, and "study"
                // gives 9. An unknown key stays empty.
                if (it.isEmpty()) {
                    // fall back to the built-in suggestions
                    ArrayList<String>().apply {
                        when (guideKey) {
                            "anniversary" -> {
                                addAll(listOf(
                                    "爸爸生日",
                                    "妈妈生日",
                                    "结婚纪念日",
                                    "恋爱纪念日",
                                ))
                                addAll(listOf(
                                    "朋友生日",
                                    "入职周年纪念日",
                                    "姐姐生日",
                                    "另一半生日",
                                ))
                            }
                            "goal" -> {
                                addAll(listOf(
                                    "减重5kg",
                                    "学会游泳",
                                    "今年看完30本书",
                                    "雅思7.5分",
                                ))
                                addAll(listOf(
                                    "考驾照",
                                    "每周健身2次",
                                    "每天去公园散步",
                                    "小红书粉丝突破5000",
                                ))
                                add("攒钱买房")
                                add("运营自己的小红书账号")
                            }
                            "life" -> {
                                addAll(listOf(
                                    "周六下午2点看牙医",
                                    "周日和朋友去露营",
                                    "换床单被罩",
                                    "每月20号还花呗",
                                ))
                                addAll(listOf(
                                    "信用卡还款",
                                    "清理房间，断舍离",
                                    "换电动牙刷刷刷头",
                                    "去音乐节听告五人",
                                ))
                                addAll(listOf(
                                    "体验高空跳伞",
                                    "看五月天演唱会",
                                    "去非洲看动物大迁徙",
                                    "川西自驾游",
                                ))
                            }

                            "work" -> {
                                addAll(listOf(
                                    "每周四开周会",
                                    "每周五写周报",
                                    "每天9点前确定当天最重要的3个工作任务",
                                    "每天10点前处理工作邮件",
                                ))
                                addAll(listOf(
                                    "每月最后一天写复盘总结及下月计划",
                                    "完成新媒体账号日常更新",
                                    "每周一篇公众号推文",
                                    "规划下周内容选题",
                                ))
                            }

                            "study" -> {
                                addAll(listOf(
                                    "每天听英文播客",
                                    "每天背50个雅思核心词",
                                    "看雅思网课视频",
                                    "刷科目一考题",
                                ))
                                addAll(listOf(
                                    "看书并写读书笔记",
                                    "每天练习一篇雅思作文",
                                    "学习公司现有的产品知识",
                                    "锻炼口语能力",
                                ))
                                add("申请在职MBA")
                            }

                            "reading" -> {
                                addAll(listOf(
                                    "《最后的观星人》",
                                    "《远山淡影》",
                                    "《二手世界》",
                                    "《悬浮：异乡人的都市生存》",
                                ))
                                addAll(listOf(
                                    "《夜航西飞》",
                                    "《学习之道》",
                                    "《日常生活中的自我呈现》",
                                    "《翦商》",
                                ))
                                addAll(listOf(
                                    "《存在主义咖啡馆》",
                                    "《在绝望之巅》",
                                    "《纵身入山海》",
                                    "《Know My Name》",
                                ))
                            }

                            else -> {}
                        }
                    }
                } else {
                    it
                }
            }
            // An empty result shows no dialog at all, which is the case for any key outside the
            // six handled above.
            if (data.isNotEmpty()) {
                val dialog: DialogFragment = GuideTaskDialog(
                    data,
                    (fragment.presenter as TaskListPresenter2).getListTitle(),
                    (fragment.presenter as TaskListPresenter2).getCurrentListGuid(),
                    guideKey.orEmpty(),
                    TaskFragmentRefreshAction(fragment)
                )
                val manager = fragment.childFragmentManager
                // remove a stale dialog before showing a new one, unless it is still visible
                runCatching {
                    val existing = manager.findFragmentByTag("GuideTaskDialog")
                    if (existing != null) {
                        if (existing.isVisible) {
                            return
                        }
                        manager.beginTransaction().remove(existing).commitNowAllowingStateLoss()
                    }
                }
                dialog.show(manager, "GuideTaskDialog")
            }
        }

        /**
         * Asks the presenter for an invite link for the current list. The anchor is not used.
         */
        @JvmStatic
        fun onInviteClicked(fragment: TaskFragment, anchor: View) {
            (fragment.presenter as TaskListPresenter2).shareInventoryLink(
                (fragment.presenter as TaskListPresenter2).getCurrentListGuid()
            )
            Tracker.trackEvent("listpage", "invite", "click", null)
        }

        @JvmStatic
        fun onRefreshTaskList(fragment: TaskFragment): Unit? {
            (fragment.presenter as TaskListPresenter2).refreshTaskList()
            return null
        }

        /**
         * Starts a sync and shows a cancelable progress dialog. syncRequested tells
         * syncCompleteRefresh to go on to the share audit check. Cancelling the dialog leaves
         * syncRequested set, so the next sync completion still continues the share.
         */
        @JvmStatic
        fun onShareImageClicked(fragment: TaskFragment, anchor: View) {
            TaskSyncService.startSyncIfAllowed(false, false)
            if (fragment.progressDialog == null) {
                fragment.progressDialog = ProgressDialog(
                    fragment.mActivity
                )
                fragment.progressDialog!!.also {
                    it.isIndeterminate = true
                    it.setCancelable(true)
                    it.setCanceledOnTouchOutside(true)
                    it.setMessage(fragment.activity!!.getString(R.string.redesign_mine_syncing))
                }
            }
            fragment.progressDialog!!.show()
            fragment.syncRequested = true
            Tracker.trackEvent("listpage", "share_by_picture", "click", null)
        }
    }

    /**
     * The due-time and move actions set actionModeSelecting before the presenter opens a picker.
     * While the flag is set, onDestroyActionMode, onResume and onSaveInstanceState leave the
     * selection alone. Delete goes through the presenter without touching the flag. Every item
     * counts as handled.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.delete -> {
                (presenter as TaskListPresenter2).onDeleteSelectedClicked()
            }

            R.id.due_time -> {
                actionModeSelecting = true
                (presenter as TaskListPresenter2).onDueTimeSetClicked()
            }

            R.id.task_list -> {
                actionModeSelecting = true
                (presenter as TaskListPresenter2).onMoveToListClicked()
            }
        }
        return true
    }

    /**
     * Request code 23003 is the one openDatePicker uses. A missing date extra becomes -1. For an
     * action-mode pick, the due time is applied to the selection and multi-select ends. For a
     * single-task pick, only the row at pickerPosition is redrawn. A cancelled pick still ends
     * multi-select when it came from the action mode, and the flag is cleared in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            //the task due time picker result
            23003 -> {
                if (resultCode == RESULT_OK && data != null) {
                    val dueTime = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                    val includeTime = data.getBooleanExtra("TASK_TIME_INCLUDE", false)
                    (presenter as TaskListPresenter2).setDueTimeForSelection(dueTimeSet, dueTime, includeTime)
                    if (actionModeSelecting) {
                        (presenter as TaskListPresenter2).exitMultiSelect()
                    } else {
                        adapter.notifyItemChanged(pickerPosition)
                    }
                } else {
                    if (actionModeSelecting) {
                        (presenter as TaskListPresenter2).exitMultiSelect()
                    }
                }
                actionModeSelecting = false
            }
            // Only an OK result refreshes the list.
            1002 -> {
                if (resultCode == RESULT_OK) {
                    (presenter as TaskListPresenter2).refreshTaskList()
                }
            }
            // An OK result opens the returned list through openTaskList, which also exits
            // multi-select if the guid is null or empty. Any other result drops the selection.
            1003, 1004 -> {
                //get the list data and then refresh the task list
                if (resultCode == RESULT_OK && data != null) {
                    val listGuid = data.getStringExtra("selected_task_list_guid_extra")
                    val listName = data.getStringExtra("selected_task_list_title_extra")
                    openTaskList(listGuid, listName)

                } else {
                    (presenter as TaskListPresenter2).exitMultiSelect()
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * The presenter is created here, before onCreateView, so the view setup can cast and call it
     * straight away.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = TaskListPresenter2(
            context,
            this
        )
    }

    /**
     * Inflates the multi-select menu only when a mode with a menu inflater is given, and otherwise
     * refuses to start the mode.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return if (mode != null && mode.menuInflater != null) {
            mode.menuInflater.inflate(R.menu.task_multiple_state_menu, menu)
            true
        } else {
            false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflated without a parent, so layout params that depend on the container are not applied
        // to the root.
        val rootView = View.inflate(context, R.layout.task_list_layout, null)
        swipeRefresh = rootView.findViewById(R.id.srl_task_list_wrapper)
        titleBar = rootView.findViewById(R.id.task_title_bar)
        taskRecyclerView = rootView.findViewById(R.id.task_list_rv)
        inputTaskImage = rootView.findViewById(R.id.iv_input_task)
        emptyLayout = rootView.findViewById(R.id.ll_empty)
        shareIcon = rootView.findViewById(R.id.iv_empty)
        emptyText = rootView.findViewById(R.id.tv_empty)
        buildTaskButton = rootView.findViewById(R.id.btn_build_task)
        guideEmptyText = rootView.findViewById(R.id.tv_guide_empty)
        emptyDescText = rootView.findViewById(R.id.tv_empty_desc)
        shareToolbar = rootView.findViewById(R.id.share_toolbar)
        // Both share buttons lead to the companion handlers, with the clicked view as the anchor.
        rootView.findViewById<View>(R.id.task_generate_share_img)
            .setOnClickListener { anchor ->
                onShareImageClicked(
                    this,
                    anchor
                )
            }
        rootView.findViewById<View>(R.id.task_invite_share).setOnClickListener { anchor ->
            onInviteClicked(
                this,
                anchor
            )
        }
        shareViewStub = rootView.findViewById(R.id.task_share_view_stub)
        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_common_back)
        setToolbar(toolbar)

        swipeRefresh!!.setOnRefreshListener(this)
        //this is used for the style of pull to refresh
        swipeRefresh!!.setColorSchemeResources(R.color.pull_to_refresh)
        // updateShareVisibility runs here before any list is chosen and again at the end of setup,
        // once the presenter has selected or restored a list.
        titleBar!!.setLeftIconVisibility(false)
        titleBar!!.centerTitle()
        updateShareVisibility()

        // The input-task image is wrapped in a ClickPulseController whose action starts a new
        // task. The delegate must be bound now and disposed in onDestroyView.
        presenterDelegate =
            PresenterDelegate(
                ClickPulseController(
                    this,
                    inputTaskImage,
                    TaskFragmentCreateAction(this)
                )
            )

        //notify the delegating class to take action.
        presenterDelegate!!.bind()

        // "choice" wins over the list extras and is removed so that a later onCreateView does not
        // apply it again. With list extras, a missing guid makes listGuid "default", but the local
        // guid stays null. For example, title "Work" with no guid falls to restoreLastList(null),
        // not selectList. Only a title together with a guid selects that list directly.
        val intent = launchIntent
        var key: String? = null
        var guid: String? = null
        val title = intent?.let {
            when {
                it.hasExtra("choice") -> {
                    key = it.getStringExtra("choice")
                    it.removeExtra("choice")
                    null
                }
                //real list mode
                it.hasExtra("task_list_title_extra") -> {
                    val listTitle = it.getStringExtra("task_list_title_extra")
                    guid = it.getStringExtra("task_list_guid_extra")
                    listGuid = guid ?: "default"
                    listTitle
                }
                else -> {
                    null
                }
            }
        }
        // Matrix detection is separate from the branch above, so a matrix extra can come with
        // either a choice key or list extras. The priority filter goes to the presenter before the
        // list is selected or restored below.
        intent?.let {
            val matrixItem = it.getParcelableExtra<MatrixItem>("task_matrix_extra")
            if (matrixItem != null) {
                val filter = it.getIntExtra("task_filter_extra", 0)
                matrixMode = true
                matrixPriority = matrixItem.priorityLevel
                (presenter as TaskListPresenter2).setPriorityFilter(matrixPriority, filter)
                matrixTitle = when (matrixItem.priorityLevel) {
                    1 -> getString(R.string.matrix_low_priority_title)
                    2 -> getString(R.string.matrix_medium_priority_title)
                    3 -> getString(R.string.matrix_high_priority_title)
                    else -> getString(R.string.matrix_no_priority_title)
                }
            }
        }

        //normal entry
        if (title != null && guid != null) {
            (presenter as TaskListPresenter2).selectList(guid, title)
        } else {
            //entry from today or 7 days recent
            (presenter as TaskListPresenter2).restoreLastList(key)
        }

        // Runs again now that the presenter has a current list, so isCustomListView reflects the
        // list actually shown.
        updateShareVisibility()

        // Category rows and task rows get their own binders. The item binder is kept so the
        // selection and title flags can be changed later.
        adapter.register(TaskCategory::class.java, TaskCategoryBinder(CategoryExpandListener(this)))
        val binder = TaskItemBinder(TaskItemClickListener(this))
        taskItemBinder = binder
        adapter.register(Task::class.java, binder)
        adapter.items = (presenter as TaskListPresenter2).getItemAdapter().getItems()
        taskRecyclerView!!.adapter = adapter
        taskRecyclerView!!.layoutManager = LinearLayoutManager(context)
        // Two touch helpers share the RecyclerView. TaskItemHelper handles swipes, and the move
        // callback is given that swipe callback through TaskMoveListener.
        val callback = TaskItemHelper(context, TaskSwipeListener(this))
        ItemTouchHelper(callback)
            .attachToRecyclerView(taskRecyclerView)
        val moveCallback = ItemMoveHelperCallback(TaskMoveListener(this, callback))
        ItemTouchHelper(moveCallback)
            .attachToRecyclerView(taskRecyclerView)
        return rootView
    }

    /**
     * When the mode closes while a picker it opened is still pending, the selection is kept for
     * the picker result. Otherwise the list goes back to normal mode.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        if (!actionModeSelecting) {
            //if to select list to move copy task, no need to go back to normal mode, otherwise back to normal mode.
            (presenter as TaskListPresenter2).exitMultiSelect()
        }
    }

    /**
     * The delegate is released before the base class tears down the view.
     */
    override fun onDestroyView() {
        presenterDelegate?.dispose()
        super.onDestroyView()
    }

    /**
     * A sync runs only when the item binder exists and is not in selection mode. If
     * startSyncIfAllowed refuses, or a selection is active, the spinner stops at once.
     */
    override fun onRefresh() {
        val binder = taskItemBinder
        if (binder != null && !binder.selectionMode) {
            if (!TaskSyncService.startSyncIfAllowed(false, true)) {
                stopRefresh()
            }
        } else {
            stopRefresh()
        }
    }

    /**
     * Skipped while a picker opened from the action mode is pending, so returning from it does not
     * reload the list before onActivityResult applies the pick.
     */
    override fun onResume() {
        super.onResume()
        if (!actionModeSelecting) {
            (presenter as TaskListPresenter2).refreshTaskList()
        }
    }

    /**
     * Leaves multi-select before the state is saved, unless a picker from the action mode is
     * pending, in which case the selection is kept for its result.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (presenter != null && !actionModeSelecting) {
            (presenter as TaskListPresenter2).exitMultiSelect()
        }
    }

    /**
     * Safe to call before the view exists or when no refresh is running; it only clears an active
     * spinner.
     */
    fun stopRefresh() {
        if (swipeRefresh != null && swipeRefresh!!.isRefreshing) swipeRefresh!!.isRefreshing = false
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    /**
     * Every sync completion reloads the current list. When a share was requested, success clears
     * the request and checks the share audit status. Failure shows a toast and keeps the request,
     * so the next successful sync continues the share.
     */
    override fun syncCompleteRefresh(success: Boolean) {
        if (progressDialog != null && progressDialog!!.isShowing) progressDialog!!.dismiss()
        (presenter as TaskListPresenter2).reloadCurrentList()
        if (syncRequested) {
            if (success) {
                syncRequested = false
                (presenter as TaskListPresenter2).fetchShareAuditStatus((presenter as TaskListPresenter2).getCurrentListGuid())
            } else {
                ToastUtils.showToast(R.string.task_sync_failed_title)
            }
        }
    }

    /**
     * For back, the presenter's exitMultiSelect decides whether the key is consumed. Every other
     * key is left unconsumed.
     */
    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            (presenter as TaskListPresenter2).exitMultiSelect()
        } else {
            false
        }
    }

    /**
     * Only the code "NONE" leads to saving an image. It needs storage permission, and without it
     * the permission is requested and nothing else happens, so the user has to tap again. The stub
     * is inflated once and reused. "CONTENT_AUTO_AUDIT" shows the sensitive-content tip, and any
     * other code, including null, shows the retry toast.
     */
    fun onShareClicked(code: String?) {
        if ("NONE" == code) {
            if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                if (shareTaskListView == null) {
                    shareTaskListView =
                        shareViewStub!!.inflate() as ShareTaskListView
                }
                shareTaskListView!!.setupData(
                    (presenter as TaskListPresenter2).getListTitle(),
                    (presenter as TaskListPresenter2).getLimitedTasks()
                )
                shareTaskListView!!.saveTaskListImage((presenter as TaskListPresenter2).getListTitle())
            } else {
                PermissionManager.getInstance()
                    .requestPermission(Permission.STORAGE, requireActivity())
            }
        } else {
            if (NullSafeStrings.contentEquals(code, "CONTENT_AUTO_AUDIT")) {
                ToastUtils.showToast(R.string.sensitive_tip)
            } else {
                ToastUtils.showToast(R.string.net_error_retry_later)
            }
        }
    }

    /**
     * The input-task image exists only after onCreateView, so calling this earlier throws.
     */
    fun setInputTaskVisible(visible: Boolean) {
        inputTaskImage!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the pull-to-refresh spinner until the refreshed list or empty state replaces it. */
    fun showLoading() {
        loadingShown = true
        swipeRefresh?.isRefreshing = true
    }

    // Only a spinner started by showLoading is ended here; a pull to refresh ends with its sync.
    private fun endLoading() {
        if (loadingShown) {
            loadingShown = false
            stopRefresh()
        }
    }

    /** The top-bar add button starts a new task, as the floating input button does. */
    fun setTopAddVisible(visible: Boolean) {
        titleBar?.setAddState(visible, android.R.drawable.ic_input_add, View.OnClickListener { onCreateTaskClicked(this) })
    }

    /**
     * Does nothing if the dialog was never built. Otherwise its dismiss listener also exits
     * multi-select.
     */
    fun dismissMultiDeleteDialog() {
        multiDeleteDialog?.dismiss()
    }
}
