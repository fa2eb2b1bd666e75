/*
 * Shows the task home screen: a header with greeting, account badge and avatar, an overdue-task
 * badge, a quick-add button, and a two-column grid of smart lists, home items, task lists, title
 * rows and promotions. setupList registers the item binders on the MultiTypeAdapter, then hands it
 * the presenter's item list; the span lookup and the spacing decoration both read that list by
 * position to pair small tiles side by side. The header is drawn when the view is created and
 * redrawn on a local profile broadcast, registered in bindViews and unregistered in onDestroyView.
 * onResume reloads presenter data, refreshes the overdue count and starts a sync, and each
 * finished sync refreshes the count again.
 */
package com.evernote.task.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.payment.CommonTypeConverters
import com.evernote.task.model.SmartListType
import com.evernote.task.model.TaskHomeItem
import com.evernote.task.model.TaskList
import com.evernote.task.model.Promotion
import com.evernote.task.paywall.TaskPayWallHelper
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.task.ui.activity.TaskInputActivity
import com.evernote.task.ui.binder.TaskHomePromotionBinder
import com.evernote.task.ui.binder.TaskHomeTitleBinder
import com.evernote.task.ui.fragment.tasklistfragments.BaseTaskListFragment
import com.evernote.task.ui.presenter.ClickPulseController
import com.evernote.task.ui.presenter.PresenterDelegate
import com.evernote.task.ui.presenter.TaskListPresenter
import com.evernote.task.ui.widget.NewTaskListDialogBuilder
import com.evernote.task.ui.widget.showProgressBar
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.NullSafeStrings
import com.evernote.util.AppComponents
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.task.TaskActivity
import com.obnevio.task.util.TaskTipUtils
import com.obnevio.utils.NoAccountPrefs
import com.obnevio.wallet.WalletPayment
import app.broadcast.dpToPx
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import logging.Logger2
import me.drakeet.multitype.MultiTypeAdapter
import app.auth.ServiceLevel
import app.task.binder.TaskHomeBinder
import app.share2.TaskListActionListener
import contract.TaskListPresenter as TaskPresenter
import contract.TaskView2 as TaskView
import ai.AdPromotionBanner
import app.taskquery.TaskQueryType
import app.task.TaskRepository

class TaskHomeFragment : BaseTaskListFragment<TaskPresenter>(), TaskListActionListener {
    /**
     * Wraps the click handling of the quick-add icon; created and bound in bindViews, disposed in
     * onDestroyView.
     */
    private var inputBarPresenter: PresenterDelegate? = null

    /**
     * Holds the subscription made by loadReminderCount so onDestroyView can dispose it.
     */
    private var reminderDisposable: Disposable? = null

    /**
     * Registered as a property initializer, so it exists before the fragment starts. Only a
     * RESULT_OK result that carries the list-title extra shows a toast naming that list; cancelled
     * results or missing data are ignored.
     */
    private val createTaskLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.let {
                if (it.hasExtra("task_list_title_extra")) {
                    val message = getString(R.string.task_add_to_list, it.getStringExtra("task_list_title_extra"))
                    Toast.makeText(requireActivity(), message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Redraws the header when the profile-complete broadcast arrives, so name and avatar catch up
     * after the profile loads.
     */
    private val profileBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            updateHeader()
        }
    }

    private fun onAddTaskListClick() {
        Tracker.trackEvent("homepage", "add_tasklist_click", "add_tasklist_click", null)
        // The paywall helper decides whether list creation may go on; the callback keeps a
        // reference to this fragment.
        TaskPayWallHelper.getInstance().checkTaskListPayWall(context, AddTaskListPaywallCallback(this))
    }

    private fun getHomePresenter(): TaskListPresenter {
        // The cast holds because createPresenter always builds a TaskListPresenter.
        return presenter as TaskListPresenter
    }

    /**
     * Reads the nickname, account state and avatar URL at call time. Because it uses requireView,
     * it must run only while the view exists.
     */
    private fun updateHeader() {
        val nickname = "Hi " + UserProfileManager.getInstance().getNickname()
        requireView().findViewById<TextView>(R.id.home_header_view_name).text = nickname

        // 根据账号状态决定头像区的显示方式
        val isCurrentLoginBuz = AppComponents.accountManager().activeAccountOrDefault.isPremiumOrBusiness
        // Picks a header style code. 1: the active account is premium or business. 2: it is not,
        // but some other signed-in account is. 3: no account is, and the active one is in the
        // China region. 4: every other case. For example, a free active account plus a business
        // second account gives 2.
        val accountIconTypeInt = if (!isCurrentLoginBuz) {
            if (AppComponents.accountManager().getAllAccounts().any { it.isPremiumOrBusiness }) {
                2
            } else {
                val info = AppComponents.accountManager().activeAccountOrDefault.info
                if (info.isChinaRegion) {
                    3
                } else {
                    4
                }
            }
        } else {
            1
        }

        when (accountIconTypeInt) {
            1, 2 -> {
                val info = AppComponents.accountManager().activeAccountOrDefault.info
                // Codes 1 and 2 share this branch, so the icon follows the active account's level:
                // PLUS gets the VIP icon, any other level the normal one.
                val iconId = if (info.serviceLevel == ServiceLevel.PLUS) {
                    R.drawable.ic_account_vip
                } else {
                    R.drawable.ic_account_normal
                }
                val drawable = resources.getDrawable(iconId, null)
                // setCompoundDrawables draws using the drawable's own bounds, so without setBounds
                // the icon would have zero size and not appear.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                requireView().findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, drawable, null)
                requireView().findViewById<TextView>(R.id.home_header_view_name).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
            }
            3 -> {
                // Codes 3 and 4 both drop the trailing icon; only code 3 shows the business avatar
                // image.
                requireView().findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, null, null)
                requireView().findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.VISIBLE
            }
            4 -> {
                requireView().findViewById<TextView>(R.id.home_header_view_name).setCompoundDrawables(null, null, null, null)
                requireView().findViewById<ImageView>(R.id.home_header_view_avatar_business).visibility = View.GONE
            }
        }

        val avatarView = requireView().findViewById<AvatarImageView>(R.id.home_header_view_avatar)
        // A logged-in profile supplies its own avatar URL; otherwise the active account's photo
        // URL is used.
        val avatarUrl =
                if (UserProfileManager.isLoggedIn()) {
                    UserProfileManager.getInstance().getAvatarUrl()
                } else {
                    val info = AppComponents.accountManager().activeAccountOrDefault.info
                    info.photoUrl
                }
        avatarView.loadAvatar(avatarUrl)

    }

    /**
     * The event is always tracked with the source's name. The new list is opened only when both
     * guid and title are non-empty.
     */
    override fun onAiTaskListCreated(guid: String?, title: String?, source: Int) {
        CommonTypeConverters.trackEventWithParams("homepage", "add_tasklist_done", "ai", mapOf("source" to CommonTypeConverters.getSourceName(source)))
        if (!guid.isNullOrEmpty() && !title.isNullOrEmpty()) {
            TaskActivity.start(context, title, guid)
        }
    }

    /**
     * Edits of existing lists only reach super; tracking and opening happen just for newly created
     * lists.
     */
    override fun onTaskListSaved(guid: String?, title: String?, isCreate: Boolean) {
        super.onTaskListSaved(guid, title, isCreate)
        if (isCreate) {
            Tracker.trackEvent("homepage", "add_tasklist_done", " ", null)
            if (!guid.isNullOrEmpty() && !title.isNullOrEmpty()) {
                TaskActivity.start(context, title, guid)
            }
        }
    }

    override fun onTaskListOpened(taskListGuid: String, taskListTitle: String) {
        // The fixed guids of the built-in lists each get their own tracking label, and any other
        // guid is tracked as a plain list click. The list opens in every case.
        if (NullSafeStrings.contentEquals(taskListGuid, "today_task")) {
            Tracker.trackEvent("homepage", "today", "today_click", null)
        } else if (NullSafeStrings.contentEquals(taskListGuid, "recent_seven_day_task")) {
            Tracker.trackEvent("homepage", "7day", "7day_click", null)
        } else if (NullSafeStrings.contentEquals(taskListGuid, "default")) {
            Tracker.trackEvent("homepage", "unorganized", "unorganized_click", null)
        } else if (NullSafeStrings.contentEquals(taskListGuid, "completed_task")) {
            Tracker.trackEvent("homepage", "done", "done_click", null)
        } else {
            Tracker.trackEvent("homepage", "tasklist_click", "tasklist_click", null)
        }

        TaskActivity.start(context, taskListTitle, taskListGuid)
    }

    override fun onTaskListRenamed(guid: String?, title: String?) {
        // Renaming reuses the new-list dialog, prefilled with the existing guid and title.
        NewTaskListDialogBuilder(getHostActivity(), this@TaskHomeFragment, guid, title, false).show()
    }

    override fun onTaskListDeleted(guid: String?, title: String?) {
        showDeleteConfirm(guid)
    }

    override fun createPresenter(view: TaskView): TaskPresenter {
        return TaskListPresenter(view)
    }

    /**
     * Binders are registered before items are set and the adapter is attached, so every item type
     * has a binder when the first row is bound.
     */
    override fun setupList() {
        registerItemBinders()

        adapter?.let { adapter ->
            adapter.setItems((presenter as TaskListPresenter).adapter)
            // Two spans per row: SpanSizeLookup gives tiles one span each and every other item the
            // full width.
            val layoutManager = GridLayoutManager(context, 2)

            layoutManager.spanSizeLookup = SpanSizeLookup(adapter)
            addSpacingDecoration(layoutManager)

            taskListView.setLayoutManager(layoutManager)
            taskListView.setAdapter(adapter)
        }
    }

    /**
     * Adds a 10 dp gap between the paired tiles. Left-column tiles (TODAY, INBOX, TEMPLATE) get 5
     * dp on their right, right-column tiles (RECENT_SEVEN_DAY, COMPLETED, ASSISTANT) get 5 dp on
     * their left, and all other items get no offset. This only lines up while those items land in
     * those columns.
     */
    private fun addSpacingDecoration(layoutManager: GridLayoutManager) {
        taskListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val BLANK_DP = 5

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // The layout position is looked up in the presenter's list, the same list that
                // setupList handed to the adapter.
                val pos = layoutManager.getPosition(view)
                val item = getHomePresenter().adapter[pos]
                if (item == SmartListType.TODAY || item == SmartListType.INBOX || item == TaskHomeItem.TEMPLATE) {
                    outRect.set(0, 0, requireActivity().dpToPx(BLANK_DP), 0)
                } else if (item == SmartListType.RECENT_SEVEN_DAY || item == SmartListType.COMPLETED || item == TaskHomeItem.ASSISTANT) {
                    outRect.set(requireActivity().dpToPx(BLANK_DP), 0, 0, 0)
                } else {
                    outRect.set(0, 0, 0, 0)
                }
            }
        })
    }

    private fun registerItemBinders() {
        adapter.let { multiTypeAdapter ->
            multiTypeAdapter.register(SmartListType::class.java, TaskHomeBinder(this))
            // String items are section title rows. A tap on their action gives haptic feedback
            // even when it is disabled system-wide, then starts the add-list flow.
            multiTypeAdapter.register(String::class.java, TaskHomeTitleBinder(View.OnClickListener {
                it.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
                onAddTaskListClick()
            }))
            multiTypeAdapter.register(TaskHomeItem::class.java, TaskHomeBinder(this))
            multiTypeAdapter.register(TaskList::class.java, TaskHomeBinder(this))
            // The promotion binder takes two lambdas: one for a click on the banner and one for
            // its close button.
            multiTypeAdapter.register(Promotion::class.java, TaskHomePromotionBinder({
                val promotion = it as Promotion
                val url = promotion.getUrl()
                // Free-trial links show a progress bar and fetch the "TIME_VIP" purchase limit,
                // and the handler gets the promotion and activity. Any other URL, empty ones
                // included, goes to the banner's own click handling.
                if (!url.isNullOrEmpty() && url.startsWith("evertask://freetrial")) {
                    (mActivity as EvernoteFragmentActivity?)?.let { activity ->
                        activity.showProgressBar(true)
                    }
                    WalletPayment.getInstance().fetchPurchaseLimit("TIME_VIP", TaskPaywallHandler(promotion, mActivity))
                } else {
                    AdPromotionBanner.handleClick(requireContext(), promotion.getUrl())
                }
            }, {
                // Closing tracks the event, stores a flag that the promotion was dismissed, and
                // removes the item through the presenter. runCatching swallows any failure, a
                // failed cast included.
                runCatching {
                    Tracker.trackEvent("corner_mark", "close", " ", null)
                    NoAccountPrefs.putBoolean(Evernote.getAppContext(), "sp_key_close_ad_promotion", true)
                    getHomePresenter().deleteTask(it as Promotion)
                }
            }))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    override fun bindViews(view: View) {
        super.bindViews(view)

        val inputView = view.findViewById<ImageView>(R.id.iv_input_task)
        // The pulse controller is given the quick-add icon. On click it opens the input screen
        // preset to the Today list with the current time and the "from_homepage" source, through
        // createTaskLauncher so the result toast can show.
        inputBarPresenter = PresenterDelegate(ClickPulseController(this,
                inputView
        ) {
            val intent = TaskInputActivity.newIntent(context,
                    System.currentTimeMillis(),
                    SmartListType.TODAY.guid,
                    getString(SmartListType.TODAY.title), "from_homepage", 0)
            createTaskLauncher.launch(intent)
            Tracker.trackEvent("create_task", "create_task", "from_homepage", null)
        })
        inputBarPresenter?.bind()

        // Paired with the unregister in onDestroyView, so the receiver lives exactly as long as
        // the view.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(profileBroadcastReceiver, IntentFilter("action_request_profile_complete"))

    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_task_home
    }

    /**
     * The receiver and subscriptions are released before super tears the view down, so none of
     * them calls requireView afterwards.
     */
    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(profileBroadcastReceiver)
        inputBarPresenter?.dispose()
        reminderDisposable?.dispose()
        super.onDestroyView()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateHeader()
        // Tied to viewLifecycleOwner, so the observer is dropped when the view is destroyed.
        account.info.workspaceLive.observe(viewLifecycleOwner, TaskHomeObserver(this))
        // A tap on the top area switches to the "my" tab, but only when the host is
        // TaskHomeActivity.
        view.findViewById<View>(R.id.task_home_top_layout).setOnClickListener {

            if (getHostActivity() is TaskHomeActivity) {
                (getHostActivity() as TaskHomeActivity).selectMyTab()
            }
        }
    }

    private fun loadReminderCount() {
        // Queries expired tasks and shows their count on the reminder badge. An empty result hides
        // the badge and clears its click listener.
        reminderDisposable = TaskRepository().queryTasks(TaskQueryType.EXPIRED)
                .subscribe({
                    val taskList = it as List<*>
                    if (taskList.isEmpty()) {
                        requireView().findViewById<FrameLayout>(R.id.home_task_reminder_layout).visibility = View.GONE
                        requireView().findViewById<FrameLayout>(R.id.home_task_reminder_layout).setOnClickListener(null)
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.home_task_reminder_layout).visibility = View.VISIBLE
                        // The count is capped for display: 7 shows "7" and 150 shows "99+".
                        requireView().findViewById<TextView>(R.id.tv_reminder_num).text = if (taskList.size > 99) "99+" else taskList.size.toString()
                        // Below 10 the round background is used; 10 or more, for example 42, uses
                        // ic_red_round_4.
                        requireView().findViewById<TextView>(R.id.tv_reminder_num).setBackgroundResource(if (taskList.size < 10) R.drawable.ic_red_round else R.drawable.ic_red_round_4)
                        // Errors go to RxJava's ON_ERROR_MISSING consumer, and completion and
                        // subscription use its empty handlers.
                        requireView().findViewById<FrameLayout>(R.id.home_task_reminder_layout).setOnClickListener(ExpiredTaskClickListener(this))
                    }
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun syncCompleteRefresh(syncSucceeded: Boolean) {
        super.syncCompleteRefresh(syncSucceeded)
        // A finished sync may change which tasks are overdue, so the badge is recounted.
        loadReminderCount()
    }

    override fun onResume() {
        super.onResume()
        (presenter as TaskListPresenter?)?.loadData()
        loadReminderCount()
        TaskSyncService.startSync()
        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "TaskHomeFragment showAddListTips")
        }
        // The flag is cleared before the guide is posted, so the guide is scheduled once per time
        // the flag is set. It runs 400 ms later on the view, and runCatching covers failures
        // during posting.
        if (TaskTipUtils.isTaskListHomeTipShown()) {
            TaskTipUtils.setTaskListHomeTipShown(false)
            runCatching {
                view?.postDelayed(AddTaskListGuideRunnable(this), 400L)
            }
        }
    }

    /**
     * Tiles (SmartListType and TaskHomeItem) take one of the two spans, so two fit on a row;
     * titles, task lists and promotions take both.
     */
    private inner class SpanSizeLookup(private val adapter: MultiTypeAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val item = adapter.items[position]
            // For example, TODAY returns 1 and pairs with the next tile, while a TaskList returns
            // 2 and fills its row.
            return if (item is SmartListType || item is TaskHomeItem) 1 else 2
        }
    }


}
