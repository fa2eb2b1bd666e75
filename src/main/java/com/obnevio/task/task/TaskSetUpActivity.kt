package com.obnevio.task.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.TaskRepeatRule
import com.evernote.ui.EvernoteFragmentActivity
import com.google.gson.Gson
import com.obnevio.evertask.R
import com.obnevio.task.task.model.CustomRepeatValue
import com.obnevio.task.util.TaskDateUtils
import com.obnevio.task.util.getRemindLabel
import com.obnevio.task.util.getRepeatEndText
import com.obnevio.task.util.getRepeatText
import com.obnevio.task.util.parseRepeatValue

/**
 * Time panel of a task: due time, reminder, repeat style and repeat end. Finish returns the
 * edited values (TASK_RULE, TASK_DUE_TIME, TASK_TIME_INCLUDE, REMINDER_TIME, REMINDER_TYPE) to
 * the caller; WHERE_FROM is 1 from the new-task input and 2 from the task detail.
 */
class TaskSetUpActivity : EvernoteFragmentActivity() {

    @JvmField
    var dao: DimensionUtil? = DimensionUtil()

    var whereFrom = 0

    /** True when the task had no repeat yet, so adding one goes through the repeat paywall. */
    var repeatLocked = false

    var taskRule = TaskRepeatRule()
    var dueTime = -1L
    var taskTimeInclude = false
    var reminderTime = -1L
    var reminderType = 0

    override fun getLayoutId(): Int = R.layout.activity_task_setup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (intent.getSerializableExtra("TASK_RULE") as? TaskRepeatRule)?.let { taskRule = it }
        whereFrom = intent.getIntExtra("WHERE_FROM", 0)
        dueTime = intent.getLongExtra("TASK_DUE_TIME", -1L)
        taskTimeInclude = intent.getBooleanExtra("TASK_TIME_INCLUDE", false)
        reminderTime = intent.getLongExtra("REMINDER_TIME", -1L)
        reminderType = intent.getIntExtra("REMINDER_TYPE", 0)
        repeatLocked = taskRule.repeatStyle == 0

        findViewById<View>(R.id.btn_cancel).setOnClickListener(CancelClickListener(this))
        findViewById<View>(R.id.btn_finish).setOnClickListener(FinishClickListener(this))
        findViewById<View>(R.id.tv_due_time).setOnClickListener(TaskDateClickListener(this))
        findViewById<View>(R.id.ll_reminder_time).setOnClickListener(TaskSetUpCommitListener(this))
        findViewById<View>(R.id.ll_task_repeat).setOnClickListener(TaskSetUpSaveListener(this))
        findViewById<View>(R.id.fl_event_repeat_end_type).setOnClickListener(RepeatRuleClickListener(this))
        findViewById<View>(R.id.clear_reminder).setOnClickListener(ClearRepeatClickListener(this))
        refreshViews()
    }

    fun refreshViews() {
        findViewById<TextView>(R.id.tv_due_time).text = if (dueTime > 0) {
            TaskDateUtils.formatTime(
                dueTime, taskTimeInclude,
                getString(R.string.task_time_format_today_with_hour),
                getString(if (taskTimeInclude) R.string.task_time_format_with_year_with_hour else R.string.task_time_format_with_year),
                getString(if (taskTimeInclude) R.string.task_time_format_without_year_with_hour else R.string.task_time_format_without_year)
            )
        } else {
            getString(R.string.task_setup_label_time)
        }
        findViewById<TextView>(R.id.tv_reminder_time_desc).text =
            getRemindLabel(reminderType, reminderTime, reminderTime > 0 && DateUtils.isToday(reminderTime))
        findViewById<TextView>(R.id.tv_task_repeat).text =
            getRepeatText(taskRule.repeatStyle, taskRule.repeatValue, true)
        val endView = findViewById<TextView>(R.id.tv_event_repeat_end_type)
        endView.text = getRepeatEndText(taskRule.repeatEndStyle, taskRule.repeatEndValue)
        findViewById<View>(R.id.fl_event_repeat_end_type).visibility =
            if (taskRule.repeatStyle != 0) View.VISIBLE else View.GONE
    }

    fun openReminderPicker() {
        startActivityForResult(
            RepeatCheckActivity.createReminderIntent(this, reminderTime, reminderType, RepeatCheckActivity.REQUEST_REMINDER),
            RepeatCheckActivity.REQUEST_REMINDER
        )
    }

    fun openRepeatPicker() {
        val value: CustomRepeatValue? = if (taskRule.repeatStyle == 6) parseRepeatValue(taskRule.repeatValue) else null
        startActivityForResult(
            RepeatCheckActivity.createRepeatStyleIntent(this, taskRule.repeatStyle, value),
            RepeatCheckActivity.REQUEST_REPEAT_STYLE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_DUE_TIME -> {
                dueTime = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                taskTimeInclude = data.getBooleanExtra("TASK_TIME_INCLUDE", taskTimeInclude)
            }
            RepeatCheckActivity.REQUEST_REMINDER -> {
                reminderType = data.getIntExtra("REMINDER_TYPE", 0)
                reminderTime = data.getLongExtra("REMINDER_TIME", -1L)
            }
            RepeatCheckActivity.REQUEST_REPEAT_STYLE -> {
                taskRule.repeatStyle = data.getIntExtra("REPEAT_STYLE", 0)
                taskRule.repeatValue = data.getParcelableExtra<CustomRepeatValue>("REPEAT_VALUE")?.let { Gson().toJson(it) }
                taskRule.isActive = taskRule.repeatStyle != 0
            }
            RepeatCheckActivity.REQUEST_REPEAT_END -> {
                taskRule.repeatEndStyle = data.getIntExtra("REPEAT_END_STYLE", 0)
                taskRule.repeatEndValue = data.getLongExtra("REPEAT_END_VALUE", 0L).toString()
            }
        }
        refreshViews()
    }

    /** Hands the edited values back to the caller. */
    fun commitResult() {
        // A repeating task needs a due date to repeat from.
        if (taskRule.repeatStyle != 0 && dueTime <= 0) {
            dueTime = TaskDateUtils.normalizeDueTime(dueTime)
        }
        val result = Intent()
            .putExtra("TASK_RULE", taskRule)
            .putExtra("TASK_DUE_TIME", dueTime)
            .putExtra("TASK_TIME_INCLUDE", taskTimeInclude)
            .putExtra("REMINDER_TIME", reminderTime)
            .putExtra("REMINDER_TYPE", reminderType)
        setResult(Activity.RESULT_OK, result)
    }

    override fun isPinLockable() = true

    companion object {
        const val REQUEST_DUE_TIME = 23003
    }
}
