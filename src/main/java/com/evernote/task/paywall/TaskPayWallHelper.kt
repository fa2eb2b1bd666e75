/*
 * Decides whether a task action goes past the active account's limits, answers the caller through
 * PayWallCallback and, on a hit, usually shows a paywall. Limits come from the account's feature
 * limits, chosen by its service level and cached in fields by refreshLimits. The count-based
 * checks call refreshLimits once their count arrives. Counts come from reactive task repositories
 * or, for calendar repeats, from a database helper read on a coroutine. showPayWall sends PLUS
 * accounts a plain alert quoting their limit and other accounts the PayWallDialogActivity upgrade
 * screen. A single shared instance is reached through getInstance.
 */
package com.evernote.task.paywall

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.Task
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R
import app.composer.ComposerUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import logging.Logger2
import app.task.TaskRepository
import app.task.TaskRepository2
import app.auth.ServiceLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections

class TaskPayWallHelper private constructor() {

    private val taskDao = DimensionUtil()

    /**
     * All limits and counts start at -1, which means not yet read. refreshLimits fills the limits
     * only for BASIC and PLUS accounts, so any other service level keeps the earlier values.
     */
    private var taskLimit: Long = -1
    private var repeatLimit: Long = -1
    private var taskCount: Long = -1
    private var unsortedLimit: Long = -1
    private var taskListLimit: Long = -1
    private var taskListCount: Long = -1
    private var reminderLimit: Long = -1
    /**
     * Set by refreshLimits and read by the checks to choose between the pro and the basic tracking
     * event.
     */
    private var accountType: ServiceLevel? = ServiceLevel.BASIC

    /**
     * Receives true when a limit or service-level gate is hit and false otherwise.
     */
    fun interface PayWallCallback {
        fun onResult(result: Boolean)
    }

    /**
     * Reads fresh limits on each call, so the value follows the currently active account.
     */
    fun getTaskLimit(): Long {
        refreshLimits()
        return taskLimit
    }

    fun getRepeatLimit(): Long {
        refreshLimits()
        return repeatLimit
    }

    /**
     * Chooses the basic or the plus set of limits from the account's workspace. For example, a
     * BASIC account sets taskLimit from basicTaskLimit.
     */
    private fun refreshLimits() {
        val account = AppComponents.accountManager().activeAccountOrDefault
        accountType = account.info.workspace
        when (accountType) {
            ServiceLevel.BASIC -> {
                taskLimit = account.featureLimits().basicTaskLimit.value()
                unsortedLimit = account.featureLimits().basicUnsortedLimit.value()
                taskListLimit = account.featureLimits().basicTaskListLimit.value()
                repeatLimit = account.featureLimits().basicRepeatLimit.value()
                account.featureLimits().basicNoteSizeLimit.value().toLong()
                account.featureLimits().basicUploadLimit.value().toLong()
                reminderLimit = account.featureLimits().basicReminderLimit.value()
            }
            ServiceLevel.PLUS -> {
                taskLimit = account.featureLimits().plusTaskLimit.value()
                unsortedLimit = account.featureLimits().plusUnsortedLimit.value()
                taskListLimit = account.featureLimits().plusTaskListLimit.value()
                repeatLimit = account.featureLimits().plusRepeatLimit.value()
                account.featureLimits().plusNoteSizeLimit.value().toLong()
                account.featureLimits().plusUploadLimit.value().toLong()
                reminderLimit = account.featureLimits().plusReminderLimit.value()
            }
            else -> {
            }
        }
    }

    private fun showPayWall(context: Context?, offerCode: String) {
        // A null context only logs a warning, so no paywall appears even though the caller may
        // already have received true.
        if (context == null) {
            logger.warn("Start PayWallDialogActivity failed, context is null. ", null)
            return
        }
        val info = AppComponents.accountManager().activeAccountOrDefault.info
        // PLUS accounts get an alert quoting the cached limit instead of the upgrade screen. Codes
        // other than task_tasklist, task_task and task_unsorted leave the title and message empty.
        when (info.getWorkspace()) {
            ServiceLevel.PLUS -> {
                var title = ""
                var message = ""
                when {
                    "task_tasklist" == offerCode -> {
                        title = context.getString(R.string.dialog_out_of_limit_task_list_title)
                        message =
                            context.getString(R.string.dialog_out_of_limit_task_list_message, taskListLimit)
                    }
                    "task_task" == offerCode || "task_unsorted" == offerCode -> {
                        title = context.getString(R.string.dialog_out_of_limit_task_title)
                        // task_unsorted quotes unsortedLimit and task_task quotes taskLimit, both
                        // as cached by the last refreshLimits.
                        message = context.getString(
                            R.string.dialog_out_of_limit_task_message,
                            if ("task_unsorted" == offerCode) unsortedLimit else taskLimit
                        )
                    }
                }
                ENAlertDialogBuilder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(
                        R.string.dialog_out_of_limit_got_it,
                        DismissClickListener(this)
                    )
                    .create()
                    .show()
            }
            else -> {
                // Starting the activity can throw, for example from a non-Activity context without
                // a new-task flag. The error is logged and not rethrown.
                try {
                    val intent: Intent = PayWallDialogActivity.createIntent(context, offerCode)
                    context.startActivity(intent)
                } catch (e1: Exception) {
                    logger.error("Start PayWallDialogActivity failed, exceptionWithoutNewTask: ", e1)
                }
            }
        }
    }

    /**
     * Counts the task lists other than the special ones and compares the count with taskListLimit.
     * The decision is made in onComplete, after onNext has stored the count in the shared field.
     */
    fun checkTaskListPayWall(context: Context?, callback: PayWallCallback) {
        val repository = TaskRepository2()
        repository.countTasksExcept(repository.getSpecialListGuids())
            .subscribe(object : ComposerUtils() {
                override fun onNext(o: Any) {
                    // A null count becomes -1, which can never reach a non-negative limit.
                    taskListCount = (o as Int?)?.toLong() ?: -1L
                }
                override fun onComplete() {
                    refreshLimits()
                    logger.debug(
                        StringBuilder("checkIfTaskListHitPayWall  currentTaskListCount : ")
                            .append(taskListCount).append("  taskListPayWallCount =")
                            .append(taskListLimit).toString(),
                        null
                    )
                    // Uses >=, so reaching the limit already counts as a hit: with a limit of 5
                    // and 5 existing lists the result is true. A negative limit means none was
                    // read, and the check is then skipped.
                    if (taskListLimit >= 0 && taskListCount >= taskListLimit) {
                        // The callback is answered before the paywall is shown.
                        callback.onResult(true)
                        Tracker.trackEvent("paywall", "more_list_paywall", "show_window", null)
                        showPayWall(context, "task_tasklist")
                        if (accountType == ServiceLevel.PLUS) {
                            Tracker.trackEvent("task", "paywall", "list_limit_pro", null)
                        } else {
                            Tracker.trackEvent("task", "paywall", "more_list", null)
                        }
                    } else {
                        callback.onResult(false)
                    }
                }
            })
    }

    /**
     * A pure service-level gate: PLUS passes and any other level hits. A null context returns
     * before the callback is called, so the caller gets no answer.
     */
    private fun checkRelatedPayWall(
        context: Context?,
        callback: PayWallCallback,
        offerCode: String
    ) {
        if (context == null) {
            return
        }
        try {
            val info = AppComponents.accountManager().activeAccountOrDefault.info
            if (info.getWorkspace() == ServiceLevel.PLUS) {
                callback.onResult(false)
                return
            }
            callback.onResult(true)
            showPayWall(context, offerCode)
            if (offerCode == "task_linking") {
                Tracker.trackEvent("task", "paywall", "related_note_show", null)
            } else if (offerCode == "task_reminder") {
                Tracker.trackEvent("task", "paywall", "reminder_show", null)
            }
        } catch (e: Exception) {
            // If the exception comes after callback.onResult, the caller has already been
            // answered. Otherwise it never is.
            logger.error("CheckIfTaskReminderHitPayWall got an exception : $e", null)
        }
    }

    /**
     * PLUS accounts get UpLoadLimitDialogActivity with limit_type 1, and other accounts get the
     * upgrade dialog for the single-note size code.
     */
    fun showNoteSizePayWall(activity: Activity) {
        val info = AppComponents.accountManager().activeAccountOrDefault.info
        val workspace = info.workspace
        if (workspace == ServiceLevel.PLUS) {
            val intent = Intent(activity, UpLoadLimitDialogActivity::class.java)
            intent.putExtra("limit_type", 1)
            activity.startActivity(intent)
        } else {
            activity.startActivity(
                PayWallDialogActivity.createIntent(
                    activity,
                    "task_single_note_size"
                )
            )
        }
    }

    fun checkNewTaskPayWall(context: Context?, offerCode: String, callback: PayWallCallback) {
        // A single freshly built task goes through the same per-task counting as a batch.
        checkTasksPayWall(context, Collections.singletonList(Task.newTask().build()), offerCode, callback)
    }

    fun checkTaskPayWallFor(
        context: Context?,
        task: Task,
        offerCode: String,
        callback: PayWallCallback
    ) {
        checkTasksPayWall(context, listOf(task), offerCode, callback)
    }

    fun checkTasksPayWall(
        context: Context?,
        tasks: List<Task>?,
        offerCode: String,
        callback: PayWallCallback
    ) {
        // A null list returns without calling the callback.
        if (tasks == null) {
            return
        }
        var newTaskCount = 0
        // A task counts as new when it has no list id, or when it belongs to another list and its
        // taskState is not 0. Tasks already in the target list never count. For example, with
        // offerCode "a", tasks with list ids "", "a" and "b" (state 1) give 2.
        for (task in tasks) {
            if (NullSafeStrings.isEmptyText(task.taskListId)) {
                newTaskCount++
            } else if (!NullSafeStrings.contentEquals(
                    task.taskListId,
                    offerCode
                ) && task.taskState != 0
            ) {
                newTaskCount += 1
            }
        }
        checkTaskCountPayWall(context, offerCode, newTaskCount, callback)
    }

    fun checkTaskCountPayWall(
        context: Context?,
        offerCode: String,
        newTaskCount: Int,
        callback: PayWallCallback
    ) {
        // offerCode acts as a list key here: it selects whose incomplete tasks are counted, and
        // the value "default" switches to the unsorted limit and paywall.
        TaskRepository().countIncompleteTasksInList(offerCode)
            .subscribe(object : ComposerUtils() {
                override fun onNext(o: Any) {
                    // A null count is treated as 0 here, unlike the task list check.
                    taskCount = (o as Int?)?.toLong() ?: 0L
                }
                override fun onComplete() {
                    refreshLimits()
                    var reach = false
                    var targetOfferCode: String? = null
                    if (offerCode == "default") {
                        // Same rule as the named-list branch, but against unsortedLimit. A limit
                        // of 0 or below never hits.
                        if (unsortedLimit > 0 && taskCount + newTaskCount > unsortedLimit) {
                            reach = true
                        }
                        targetOfferCode = "task_unsorted"
                    } else {
                        // Uses >, so the limit itself is still allowed. With taskLimit 100, 98
                        // existing tasks plus 3 new ones give 101 and hit, while 98 plus 2 give
                        // 100 and pass. A limit of 0 or -1 skips the check.
                        if (taskLimit > 0 && taskCount + newTaskCount > taskLimit) {
                            reach = true
                        }
                        targetOfferCode = "task_task"
                    }
                    if (reach) {
                        callback.onResult(true)
                        Tracker.trackEvent("paywall", "more_task_paywall", "show_window", null)
                        showPayWall(context, targetOfferCode)
                        if (accountType == ServiceLevel.PLUS) {
                            Tracker.trackEvent("task", "paywall", "task_limit_pro", null)
                        } else {
                            Tracker.trackEvent("task", "paywall", "more_task", null)
                        }
                    } else {
                        callback.onResult(false)
                    }
                }
            })
    }

    fun checkRepeatTaskPayWall(context: Context?, callback: PayWallCallback) {
        // Stream errors become a count of 0, and results arrive on the main thread, where the
        // callback and paywall run. Each emitted count leads to a new decision: a count at or
        // above the repeat limit hits unless the limit is -1, and getRepeatLimit refreshes the
        // limits on each call.
        TaskRepository().observeActiveRuleCount().observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(0)
            .subscribe(Consumer { o: Int ->
                if (o.toLong() >= getRepeatLimit() && getRepeatLimit() != -1L) {
                    Tracker.trackEvent("paywall", "repeat_task", "show_window", null)
                    callback.onResult(true)
                    showPayWall(context, "task_repeat")
                } else {
                    callback.onResult(false)
                }
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    // Counts the repeating calendar events in the background and reports on the main thread.
    fun checkScheduleRepeatPayWall(
        scope: CoroutineScope,
        callback: PayWallCallback,
    ) {
        // A new helper is made per call, so its lazily built database helper is not shared between
        // checks.
        with(SchedulePayWallHelper()) {
            scope.launch(Dispatchers.Default) {
                var validRepeatEventCount = SchedulePayWallHelper.getHelper(this@with).getValidRepeatEventCount()
                // Main.immediate runs the decision at once if already on the main thread and
                // otherwise dispatches it there. Cancelling the scope drops both steps.
                withContext(Dispatchers.Main.immediate) {
                    // The count of repeating events is compared against reminderLimit.
                    checkReminderLimit(callback, validRepeatEventCount)
                }
            }
        }
    }

    fun checkReminderPayWall(context: Context?, callback: PayWallCallback) {
        checkRelatedPayWall(context, callback, "task_reminder")
    }

    /**
     * A null count never hits. Otherwise >= applies, so with reminderLimit 10 a count of 10 hits.
     * Only the callback is answered and no paywall is shown.
     */
    fun checkReminderLimit(callback: PayWallCallback, reminderCount: Int?) {
        var hit = false
        if (reminderCount != null) {
            refreshLimits()
            hit = reminderCount >= reminderLimit
        }
        callback.onResult(hit)
    }

    fun checkLinkingPayWall(context: Context?, callback: PayWallCallback) {
        checkRelatedPayWall(context, callback, "task_linking")
    }

    companion object {
        private val logger = Logger2.forClass(TaskPayWallHelper::class.java)

        @Volatile
        private var singleton: TaskPayWallHelper? = null

        @JvmStatic
        fun getInstance(): TaskPayWallHelper {
                // Double-checked locking: the outer check skips the lock once the instance exists,
                // and the inner check stops two threads that both saw null from building two
                // instances.
                if (singleton == null) {
                    synchronized(TaskPayWallHelper::class.java) {
                        if (singleton == null) {
                            singleton = TaskPayWallHelper()
                        }
                    }
                }
                return singleton!!
            }
    }
}
