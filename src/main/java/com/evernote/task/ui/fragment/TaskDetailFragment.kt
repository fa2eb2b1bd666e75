/*
 * Shows a single task for editing and writes the edits back when the screen is left. Arguments
 * supply the task guid. loadTask reads the task and its repeat rule off the main thread, then
 * fills every row through populateViews and the refresh methods. Row clicks start pickers or
 * popups, and their results come back through onActivityResult and the menu callbacks. Those
 * results change the in-memory task and rule, and only saveAndFinish persists them. The loaded
 * rule is kept as originalRule and a copy is edited as rule, so saving can tell whether the repeat
 * settings changed.
 */
package com.evernote.task.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import app.util2.Utils as TaskAnalytics
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.task.model.Task
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskNote
import com.evernote.task.model.TaskRepeatRule
import com.evernote.task.paywall.TaskPayWallHelper
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.task.ui.widget.TaskTitleBar
import com.evernote.ui.EvernoteFragment
import com.evernote.util.CollectionUtils
import com.evernote.util.DialogHelper
import com.evernote.util.NullSafeStrings
import com.obnevio.evertask.R
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.task.RepeatCheckActivity
import com.obnevio.task.task.TaskSetUpActivity
import com.obnevio.task.tomato.getTomatoConfig
import com.obnevio.task.tomato.bean.TaskPomodoro
import com.obnevio.task.tomato.dialog.FocusTimesPickerDialog
import com.obnevio.task.tomato.http.TomatoCallback
import com.obnevio.task.tomato.http.TomatoRequestHelper
import com.obnevio.task.util.TaskDateUtils
import com.obnevio.task.util.getRemindLabel
import com.obnevio.task.util.getRepeatEndText
import com.obnevio.task.util.getRepeatText
import app.composer.ComposerUtils
import io.reactivex.Observable
import io.reactivex.Single
import com.evernote.task.ui.activity.DismissDialogListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.observable.ObservableJust
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as AppLogger
import ai.NoteAccessHelper
import flags.SpaceRoleFlags
import com.evernote.task.ui.widget.PriorityPopup
import app.task.TaskRepository2 as TaskListRepository
import app.task.TaskRepository
import app.task.TaskRuleDao
import com.obnevio.task.util.TaskDateUtils as TimeFormatUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

open class TaskDetailFragment : BaseRefreshFragment(), PopupMenu.OnMenuItemClickListener, TomatoCallback<TaskPomodoro> {
  private var rlContainer: RelativeLayout? = null
  private var titleBar: TaskTitleBar? = null
  private var priorityDesc: TextView? = null
  private var dueTimeLayout: LinearLayout? = null
  private var taskListLayout: LinearLayout? = null
  private var reminderLayout: LinearLayout? = null
  private var noteLayout: LinearLayout? = null
  private var priorityLayout: LinearLayout? = null
  private var repeatLayout: LinearLayout? = null
  private var tomatoLayout: LinearLayout? = null
  private var stateLayout: FrameLayout? = null
  private var stateIcon: ImageView? = null
  private var dueTimeIcon: ImageView? = null
  private var taskListIcon: ImageView? = null
  private var reminderIcon: ImageView? = null
  private var noteIcon: ImageView? = null
  private var repeatIcon: ImageView? = null
  private var tomatoIcon: ImageView? = null
  private var priorityIcon: ImageView? = null
  private var noteOperationIcon: ImageView? = null
  private var syncStatusIcon: ImageView? = null
  @JvmField internal var titleEdit: EditText? = null
  private var dueTimeDesc: TextView? = null
  private var taskListDesc: TextView? = null
  private var reminderDesc: TextView? = null
  private var noteDesc: TextView? = null
  private var repeatDesc: TextView? = null
  private var tomatoDesc: TextView? = null
  private var charCountLayout: RelativeLayout? = null
  private var charCountDesc: TextView? = null
  /**
   * Read from the "extra_task_guid" argument by loadTaskGuid; a missing or empty value finishes
   * the host activity.
   */
  private var taskGuid: String? = null
  @JvmField internal var descriptionEdit: EditText? = null
  @JvmField internal var deleteMenu: PopupMenu? = null
  private var noteMenu: PopupMenu? = null
  private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
  private var priorityPopup: PriorityPopup? = null
  /**
   * Set from the loaded task's state in loadTask and read elsewhere in the package; this fragment
   * only writes it.
   */
  @JvmField internal val tracker = DimensionUtil()
  @JvmField internal var lastTaskState = 1
  /**
   * The note list from the task as it was loaded; onClick uses it to choose between viewing a
   * linked note and running the paywall check before linking one.
   */
  private var taskNotes: List<TaskNote>? = null
  @JvmField internal val taskManager = TaskRepository()
  private val taskListManager = TaskListRepository()
  private val ruleManager = TaskRuleDao()
  /**
   * The working copy of the task; every picker result and menu action writes here, and nothing is
   * stored until saveAndFinish.
   */
  @JvmField internal var task: Task? = null
  /**
   * The repeat rule as loaded from storage, or a new empty rule when the task has none; kept
   * unchanged so saveAndFinish can compare the edited rule against it.
   */
  private var originalRule: TaskRepeatRule? = null
  /**
   * The editable copy of originalRule with a fresh ruleGuid; pickers change this one, and
   * saveAndFinish stores it as a new rule when it differs.
   */
  private var rule: TaskRepeatRule? = null

  /**
   * The guid comes from the fragment arguments, so switching accounts reloads the same guid
   * against the new account's data.
   */
  override fun onAccountSwitched() {
    loadTaskGuid()
    loadTask()
  }

  override fun registerSyncActions(filter: IntentFilter?) {
    filter?.addAction("com.obnevio.action.SAVE_NOTE_DONE")
  }

  /**
   * Both note actions refresh only the sync icon of the first linked note; the method returns
   * false in every case.
   */
  override fun handleIntent5(context: Context?, intent: Intent?): Boolean {
    if ("com.obnevio.action.SAVE_NOTE_DONE" == intent?.action
      || "com.obnevio.action.NOTE_UPLOADED" == intent?.action) {
      if (task != null && !CollectionUtils.isNullOrEmpty(task!!.taskNotes)) {
        val taskNote = task!!.taskNotes!![0]
        taskNote?.let { onNoteSynced(this, it) }
      }
    }
    return false
  }

  override fun getResultIntent(): Intent? {
    // Never returns null: when the base class has no result intent, an empty Intent is returned so
    // the host still gets a result.
    return super.getResultIntent() ?: Intent()
  }

  /**
   * Always RESULT_OK, whatever was edited or cancelled.
   */
  override fun getResultCode(): Int {
    return Activity.RESULT_OK
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    when (requestCode) {
    // 绑定任务列表
      1005 ->
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Result of the task-list picker started from onClick; the move only happens through
          // TaskListPayWallCallback after the paywall check, and an empty guid is ignored.
          val selectedTaskListGuid = data.getStringExtra("selected_task_list_guid_extra")
          val selectedTaskListTitle = data.getStringExtra("selected_task_list_title_extra")
          if (!NullSafeStrings.isEmptyText(selectedTaskListGuid)) {
            TaskPayWallHelper.getInstance().checkTaskPayWallFor(context, task!!, selectedTaskListGuid
              , TaskListPayWallCallback(this, selectedTaskListGuid, selectedTaskListTitle))
          }
        }
    // 选择提醒
      21001 ->
        if (resultCode == Activity.RESULT_OK && data != null) {
          var reminderType: Int
          var reminderTime: Long

          // When the due time has a clock time, the picker returns a preset type plus a time.
          // Otherwise it returns a bare date-time, and any positive value counts as custom type 6,
          // while none gives type 0.
          if (task!!.isIncludeTimeInDueTime && task!!.dueTime > 0L) {
            reminderType = data.getIntExtra("REMINDER_TYPE", 0)
            reminderTime = data.getLongExtra("REMINDER_TIME", -1L)
          } else {
            reminderTime = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
            reminderType = if (reminderTime > 0L) 6 else 0
          }

          val dueTime = task!!.dueTime
          // Whether the edited rule repeats; for custom reminders it decides between moving the
          // picked clock time onto the due date and keeping the picked date-time as it is.
          val rule = rule!!.repeatStyle != 0
          // The raw picker value is kept because reminderTime is overwritten below, and the
          // tracking call and the non-repeating custom case need the original.
          val rt = reminderTime

          // With no due time, the raw picker value is stored as it is. With a due time, the preset
          // types are offsets from it: for example a 10:00 due time with type 3 gives 09:30.
          if (dueTime > 0) {
            val calendar = android.support.v4.media.a_2.calendarAt("calendar", dueTime)
            var time: Long = calendar.timeInMillis
            reminderTime = when (reminderType) {
              1 -> time //准时
              2 -> time - 300000 //提前5分钟
              3 -> time - 1800000 //提前30分钟
              4 -> time - 3600000 //提前1小时
              5 -> time - 86400000 //提前1天
              6 -> {//自定义
                // For a repeating task only the hour and minute of the pick are kept, laid onto
                // the due date. For example, due on the 5th at 10:00 with a pick of the 2nd at
                // 08:30 gives the 5th at 08:30.
                if (rule) {
                  val calendar2 = android.support.v4.media.a_2.calendarAt("calendarRemind", reminderTime)
                  calendar.set(Calendar.HOUR_OF_DAY, calendar2.get(Calendar.HOUR_OF_DAY))
                  calendar.set(Calendar.MINUTE, calendar2.get(Calendar.MINUTE))
                  time = calendar.timeInMillis
                } else {
                  time = rt
                }
                time
              }
              else -> -1L
            }
          }

          task!!.reminderTime = reminderTime
          task!!.reminderType = reminderType

          if (reminderType == 0) {
            Tracker.trackEvent("task", "time_reminder", "picker_cancel", null)
          }
          // -1 is the default used when the picker sent no time, so it is tracked as a cleared
          // pick rather than a finished one.
          if (rt == -1L) {
            Tracker.trackEvent("task", "time_reminder", "picker_clean", null)
          } else {
            Tracker.trackEvent("task", "time_reminder", "picker_finish", null)
          }

          refreshReminder()
        }
    // 选择截止时间
      23003 ->
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Result of the due-time picker; a missing value gives -1, and the include-time flag
          // defaults to true when the extra is absent.
          var newDueTime = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
          task!!.isIncludeTimeInDueTime = data.getBooleanExtra("TASK_TIME_INCLUDE", true)

          val isRepeat = rule!!.repeatStyle != 0
          // Repeating tasks get their due time normalized when TaskDateUtils asks for it or when
          // none was picked, and then adjusted against the edited rule before it is stored.
          if (isRepeat) {
            if (TaskDateUtils.shouldNormalize(newDueTime) || newDueTime <= 0) {
              newDueTime = TaskDateUtils.normalizeDueTime(newDueTime)
            }
            newDueTime = TaskDateUtils.adjustDueTime(newDueTime, rule!!)
          }

          // 非自定义提醒时，随截止时间更新提醒时间
          if (task!!.reminderType != 6) {

            if (task!!.isIncludeTimeInDueTime) {
              task!!.reminderTime = newDueTime
              task!!.reminderType = 1
            } else {
              task!!.reminderTime = -1L
              task!!.reminderType = 0
            }

            // 重复任务按新的截止时间重新计算提醒时间
            if (task!!.isReminderTimeSet() && isRepeat) {
              val reminderType = task!!.reminderType
              var reminderTime = task!!.reminderTime

              if (newDueTime > 0L) {
                val calendar = android.support.v4.media.a_2.calendarAt("calendar", newDueTime)

                val dueMil = calendar.timeInMillis

                reminderTime = when (reminderType) {
                  1 -> dueMil//准时
                  2 -> dueMil - 300000 //提前5分钟
                  3 -> dueMil - 1800000 //提前30分钟
                  4 -> dueMil - 3600000 //提前1小时
                  5 -> dueMil - 86400000 //提前1天
                  6 -> {//自定义

                    val reminderCalendar = android.support.v4.media.a_2.calendarAt("calendarRemind", reminderTime)
                    calendar.set(Calendar.HOUR_OF_DAY, reminderCalendar.get(Calendar.HOUR_OF_DAY))
                    calendar.set(Calendar.MINUTE, reminderCalendar.get(Calendar.MINUTE))

                    calendar.timeInMillis
                  }
                  else -> -1L
                }
              }

              task!!.reminderTime = reminderTime
            }
            refreshReminder()
          }

          // The due time is stored only after the reminder is recomputed from the local
          // newDueTime, so the code above never reads the old value from the task.
          task!!.dueTime = newDueTime
          refreshDueTime()
        }
    // 关联笔记
      1007 ->
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Result of the note search started by openNoteSearch. Picking a note that is already
          // linked changes nothing; otherwise the existing links are cleared, so at most one note
          // stays linked.
          val noteTitle = data.getStringExtra("extra_result_note_title")
          val noteGuid = data.getStringExtra("extra_result_note_guid")
          val currentNotes = task!!.taskNotes
          if (currentNotes != null) {
            for (note in currentNotes) {
              if (note != null && noteGuid != null && TextUtils.equals(note.noteGuid, noteGuid)) {
                //已经存在了的话
                return
              }
            }
            task!!.taskNotes!!.clear()
          } else {
            task!!.taskNotes = ArrayList()
          }

          // The new link is added only when the paywall check allows linking; if it is refused,
          // the list stays empty after the clear above.
          TaskPayWallHelper.getInstance().checkLinkingPayWall(context) { isDisabled ->
            if (!isDisabled) {
              val builder = TaskNote.newTaskNote()
              builder.setTaskId(task!!.guid)
              builder.setNoteGuid(noteGuid)
              builder.setNoteTitle(noteTitle)
              val taskNote = builder.build()

              task!!.taskNotes!!.add(taskNote)
              task!!.taskNoteCount = task!!.taskNotes!!.size
              refreshNote()
            }
          }
        }
      1008 -> if (resultCode == Activity.RESULT_OK && data != null) {
        // Result of the repeat setup screen. A returned rule replaces the working copy, while a
        // missing extra keeps the current one.
        val crule = data.getSerializableExtra("TASK_RULE") as TaskRepeatRule?
        crule?.let { rule = it }

        // Choosing a repeating style turns the rule on. A task without a due time is switched to
        // include time. The due time is then normalized and adjusted to the rule, and the reminder
        // is recalculated from the new due time.
        if (rule!!.repeatStyle != 0) {
          // 设置了重复任务后，将开关设置为打开
          rule!!.isActive = true
          if (task!!.dueTime <= 0) {
            task!!.isIncludeTimeInDueTime = true
          }
          var dueTime = task!!.dueTime
          dueTime = TaskDateUtils.normalizeDueTime(dueTime)
          task!!.dueTime = dueTime
          dueTime = TaskDateUtils.adjustDueTime(dueTime, rule!!)
          task!!.dueTime = dueTime

          refreshDueTime()

          // 刷新提醒时间
          var reminderTime = task!!.reminderTime
          val reminderType = task!!.reminderType
          reminderTime = TaskDateUtils.calculateReminderTime(reminderType, reminderTime, dueTime, true)
          task!!.reminderTime = reminderTime

          refreshReminder()

          Tracker.trackEvent("taskpage", "repeat_task_sets", "finish", null)
        }
        // Runs for every result, including a non-repeating rule, so the repeat row always matches
        // the working rule.
        refreshRepeat()
      }
      else -> super.onActivityResult(requestCode, resultCode, data)
    }
  }

  override fun onClick(view: View) {
    // Nothing is clickable until loadTask has delivered a task.
    if (this.task == null) {
      return
    }

    when (view!!.id) {
    // 点击提醒
      R.id.ll_reminder_time -> {
        Tracker.trackEvent("taskpage","alert_time_sets", "alert_time_sets", null)

        if (context != null && task != null) {
          // 提醒时间picker
          Tracker.trackEvent("task", "time_reminder", "picker_show", null)
          // 是否有截止日期
          if (task!!.isIncludeTimeInDueTime && task!!.dueTime > 0L) {
            startActivityForResult(
              RepeatCheckActivity.createReminderIntent(context
                , task!!.reminderTime, task!!.reminderType, 21001)
              , 21001)
          } else {
            DateTimePickerActivity.startPickerFromFragment(this, task!!.reminderTime
                , task!!.isIncludeTimeInDueTime, 21001)
          }
        }
      }
      R.id.ll_task_due_time -> {
        Tracker.trackEvent("taskpage","task_time_sets", "task_time_sets", null)
        DateTimePickerActivity.startPickerFromFragment(this, task!!.dueTime, task!!.isIncludeTimeInDueTime, 23003)
      }
      // Opens the task-list picker with the current list preselected; the answer comes back under
      // 1005.
      R.id.ll_task_list -> startActivityForResult(TaskListActivity.newIntentWithCreateOptions(context, task!!.taskListId, task!!.taskListTitle, true, true), 1005)
      R.id.ll_task_note -> {
        // 绑定Note或查看
        if (taskNotes != null && taskNotes!!.size > 0) {
          openRelatedNote() // 查看
        } else {
          TaskPayWallHelper.getInstance().checkLinkingPayWall(context) { isDisabled ->
            if (!isDisabled) {
              openRelatedNote() // 绑定
            }
          }
        }
      }
      R.id.iv_task_note_operation -> {
        Tracker.trackEvent("task", "task_detail", "more_action", null)

        var context: Context? = context
        if (context == null) {
          context = Evernote.getAppContext()
        }
        // The popup is built once, anchored on the operation icon, and reused; its items come back
        // through onMenuItemClick.
        if (noteMenu == null) {
          noteMenu = PopupMenu(context!!, noteOperationIcon!!)
          noteMenu!!.inflate(R.menu.task_note_operation_menu)
          noteMenu!!.setOnMenuItemClickListener(this)
        }
        noteMenu!!.show()
      }
      R.id.ll_task_repeat -> {
        // 重复规则已停用时不跳转
        if (!originalRule!!.isActive && task!!.hasRule()) {
          return
        }

        Tracker.trackEvent("taskpage","repeat_task_sets", "click", null)

        // Only the working copy is sent, so the setup screen never changes originalRule.
        val rule = rule

        val intent = Intent(context, TaskSetUpActivity::class.java)
        if (rule != null) {
          intent.putExtra("TASK_RULE", rule)
        }
        intent.putExtra("WHERE_FROM", 2)
        startActivityForResult(intent, 1008)
      }
      R.id.ll_task_tomato -> {
        // Focus sessions can only start from a task in state 1; for other states the click does
        // nothing.
        if (task!!.taskState == 1) {
          Tracker.trackEvent("taskpage", "related_tomato", "click_tomato", null)

          // 配置专注时长选择框
          val configure = object : (FocusTimesPickerDialog.FocusTimesConfig) -> Unit {
            override fun invoke(focusTimesConfig: FocusTimesPickerDialog.FocusTimesConfig) {
              val maxNum = 120
              val startNum = 5
              // Choices run from 5 to 120 minutes, which is 116 entries. The current focus
              // duration is preselected by matching its text, so a value outside that range gives
              // index -1.
              val arrayList = arrayListOf<String>().apply {
                ((startNum..maxNum).forEach { this.add(it.toString()) })
              }
              val default = com.davemorrissey.labs.subscaleview.c_2.minutesText(getTomatoConfig().focusDuration)
              val selectedIndex = arrayList.indexOf(default)
              focusTimesConfig.items = arrayList
              focusTimesConfig.selectedIndex = selectedIndex
              focusTimesConfig.unit = getString(R.string.tomato_unit_minute)
              // The chosen length goes to TomatoStartAction, which gets the fragment through
              // TomatoClickListener.
              focusTimesConfig.callback = TomatoStartAction(TomatoClickListener(this@TaskDetailFragment))
            }
          }
          val focusTimesConfig = FocusTimesPickerDialog.FocusTimesConfig()
          configure.invoke(focusTimesConfig)
          FocusTimesPickerDialog(focusTimesConfig).show(childFragmentManager, "FocusTimesPickerDialog")

        }
      }
      R.id.ll_task_priority -> {
        TaskAnalytics.trackEventWithPriority("task", "task_page", "priority_click", -1)
        showPriorityPopup(false)
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The layout is inflated without a parent, so the view is not attached to container here.
    val view = View.inflate(context, R.layout.task_detail_layout, null)

    rlContainer = view.findViewById(R.id.rl_task_detail_container)
    titleBar = view.findViewById(R.id.task_title_bar)
    titleBar!!.initDefaultStyle()
    dueTimeLayout = view.findViewById(R.id.ll_task_due_time)
    taskListLayout = view.findViewById(R.id.ll_task_list)
    reminderLayout = view.findViewById(R.id.ll_reminder_time)
    noteLayout = view.findViewById(R.id.ll_task_note)
    repeatLayout = view.findViewById(R.id.ll_task_repeat)
    tomatoLayout = view.findViewById(R.id.ll_task_tomato)
    priorityLayout = view.findViewById(R.id.ll_task_priority)
    stateLayout = view.findViewById(R.id.fl_task_state)
    stateIcon = view.findViewById(R.id.iv_task_state)
    titleEdit = view.findViewById(R.id.et_task_title)
    dueTimeIcon = view.findViewById(R.id.iv_task_due_time)
    dueTimeDesc = view.findViewById(R.id.tv_task_due_time_desc)
    taskListIcon = view.findViewById(R.id.iv_task_list)
    taskListDesc = view.findViewById(R.id.tv_task_list_desc)
    reminderIcon = view.findViewById(R.id.iv_reminder_time)
    reminderDesc = view.findViewById(R.id.tv_reminder_time_desc)
    syncStatusIcon = view.findViewById(R.id.sync_status)
    noteIcon = view.findViewById(R.id.iv_task_note)
    noteDesc = view.findViewById(R.id.tv_task_note_desc)
    noteOperationIcon = view.findViewById(R.id.iv_task_note_operation)
    descriptionEdit = view.findViewById(R.id.et_task_description)
    repeatIcon = view.findViewById(R.id.iv_task_repeat)
    repeatDesc = view.findViewById(R.id.tv_task_repeat)
    tomatoDesc = view.findViewById(R.id.tv_task_tomato_desc)
    tomatoIcon = view.findViewById(R.id.iv_task_tomato)
    priorityIcon = view.findViewById(R.id.iv_task_priority)
    priorityDesc = view.findViewById(R.id.tv_task_priority)
    charCountLayout = view.findViewById(R.id.rl_task_input_char_count)
    charCountDesc = view.findViewById(R.id.tv_task_input_char_count)

    // Accounts flagged to hide task notes lose both the reminder row and the note row.
    val hideTaskNote = account!!.info().isTaskNoteHidden()
    reminderLayout?.visibility = if (hideTaskNote) View.GONE else View.VISIBLE
    noteLayout?.visibility = if (hideTaskNote) View.GONE else View.VISIBLE

    dueTimeLayout?.setOnClickListener(this)
    taskListLayout?.setOnClickListener(this)
    reminderLayout?.setOnClickListener(this)
    noteLayout?.setOnClickListener(this)
    noteOperationIcon?.setOnClickListener(this)
    repeatLayout?.setOnClickListener(this)
    tomatoLayout?.setOnClickListener(this)
    priorityLayout?.setOnClickListener(this)

    // Loading starts only after all views are found, because populateViews writes into them when
    // the asynchronous load completes.
    loadTaskGuid()
    loadTask()

    // Back in the title bar goes through SaveClickListener, and the right icon opens deleteMenu.
    titleBar?.setLeftIconState(R.drawable.ic_common_back, SaveClickListener(this))
    titleBar?.setTitleState(getString(R.string.task_detail), false, null)
    titleBar?.setRightMenuState(Menu.NONE, R.drawable.ic_common_more, DeleteMenuClickListener(this), null)

    descriptionEdit?.addTextChangedListener( TaskDescriptionWatcher(this))
    descriptionEdit?.onFocusChangeListener = DescriptionFocusListener(this)


    titleEdit?.addTextChangedListener( TitleTextWatcher(this))
    titleEdit?.onFocusChangeListener = TitleFocusListener(this)

    var context: Context? = context
    if (context == null) {
      context = Evernote.getAppContext()
    }
    // Falls back to the application context when the fragment is detached, so the delete popup can
    // always be built; it is anchored on the title bar's right menu view.
    deleteMenu = PopupMenu(context!!, titleBar!!.rightMenuView)
    deleteMenu!!.inflate(R.menu.task_delete_menu)
    deleteMenu!!.setOnMenuItemClickListener(this)

    return view
  }

  override fun onMenuItemClick(item: MenuItem): Boolean {
    when (item.itemId) {
      // Deletion only happens in TaskDeleteListener after the dialog is confirmed; tracking and
      // dismissing run even when no host activity exists to show the dialog.
      R.id.delete_task -> {
        if (hostActivity != null) {
          val builder = DialogHelper.createPaddedAlertBuilder(hostActivity)
          builder.setTitle(R.string.task_delete_dialog_title)
          builder.setMessage(R.string.task_delete_dialog_message)
          builder.setPositiveButton(R.string.ok, TaskDeleteListener(this))
          builder.setNegativeButton(R.string.cancel, DismissDialogListener)
          builder.create().show()
        }
        Tracker.trackEvent("taskpage", "delete_task", " ", null)
        deleteMenu!!.dismiss()
        return true
      }
      // Views only the first linked note, as the other note paths in this class do.
      R.id.task_note_view -> {
        Tracker.trackEvent("task", "task_detail", "view_note", null)

        if (task != null && !CollectionUtils.isNullOrEmpty(task!!.taskNotes)) {
          val taskNote = task!!.taskNotes!![0]
          if (taskNote != null) {
            NoteAccessHelper.openNote(context, taskNote.noteGuid)
          }
        }
        noteMenu!!.dismiss()
        return true
      }
      // Replacing the linked note opens the search again, behind the paywall check; the new pick
      // replaces the old link in onActivityResult.
      R.id.task_note_reset -> {
        TaskPayWallHelper.getInstance().checkLinkingPayWall(context) { isDisabled ->
          if (!isDisabled) {
            openNoteSearch()
          }
        }
        Tracker.trackEvent("task", "task_detail", "update", null)
        noteMenu!!.dismiss()
        return true
      }
      // Unlinking only clears the in-memory task; saveAndFinish stores the change.
      R.id.task_note_cancel -> {
        Tracker.trackEvent("task", "task_detail", "cancel", null)

        task!!.taskNotes = null
        task!!.taskNoteCount = 0
        refreshNote()
        noteMenu!!.dismiss()
        return true
      }
      else -> {
        deleteMenu!!.dismiss()
        noteMenu!!.dismiss()
        return false
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    Tracker.trackEvent("taskpage","page_view", "page_view", null)
  }

  @MainThread
  private fun updateSyncStatus(noteStateMask: Int) {
    // The sync icon appears only when SpaceRoleFlags reports the note's state mask as set.
    if (SpaceRoleFlags.isSet(noteStateMask)) {
      syncStatusIcon!!.visibility = View.VISIBLE
    } else {
      syncStatusIcon!!.visibility = View.GONE
    }
  }

  override fun onPause() {
    super.onPause()
    // Removes the keyboard listener added in onResume, so paused fragments do not keep reacting to
    // layout passes.
    if (hostActivity != null) {
      val root = hostActivity.window.decorView.findViewById<View>(android.R.id.content)
      root.viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }
  }

  override fun onResume() {
    super.onResume()

    // Reloads the first linked note's title on the io thread each time the screen resumes, so a
    // title changed elsewhere shows up. A failure is turned into an empty result instead of
    // reaching the error handler.
    if (task != null && !CollectionUtils.isNullOrEmpty(task!!.taskNotes)) {
      val taskNote = task!!.taskNotes!![0]
      if (taskNote != null) {
        Single.create(NoteTitleSource(this, taskNote)).onErrorReturnItem("")
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread()).subscribe(NoteTitleConsumer(this, taskNote), Functions.ON_ERROR_MISSING)
      }
    }

    // A fresh KeyboardVisibilityListener is registered on the content root on every resume;
    // onPause removes it again.
    if (hostActivity != null) {
      val root = hostActivity.window.decorView.findViewById<View>(android.R.id.content)
      globalLayoutListener = KeyboardVisibilityListener(this, root)
      root.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }
  }

  private fun loadTaskGuid() {
    if (arguments != null) {
      taskGuid = arguments!!.getString("extra_task_guid")
    }

    // An empty or missing guid finishes the host activity, but the callers still go on to
    // loadTask.
    if (TextUtils.isEmpty(taskGuid)) {
      finishActivity()
    }
  }

  private fun loadTask() {
    // Reads the task, then chains to its stored rule, or to a new empty TaskRepeatRule when the
    // task has none, so onNext always receives one rule. Views are bound on the main thread in
    // onComplete.
    taskManager.getTask(taskGuid)
      .flatMap(Function<Task?, Observable<TaskRepeatRule>> { task ->
          if (task != null) {
            // A null task leaves the fields as they were, and the chain still emits an empty rule.
            this@TaskDetailFragment.task = task
            lastTaskState = task.taskState
            taskNotes = task.taskNotes
          }

          if (task != null && task.hasRule()) {
            return@Function ruleManager.getRuleByGuid(task.ruleId)
          }

          // A new rule stands in for tasks without one, so rule and originalRule are set in every
          // case and the later rule!! reads have a value.
          val rule = TaskRepeatRule()
          return@Function RxJavaPlugins.onAssembly(ObservableJust(rule))
        }
        , false, Integer.MAX_VALUE)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : ComposerUtils() {
        // bindStateClick runs only after loading, so the done toggle cannot fire while task is
        // still null.
        override fun onComplete() {
          bindStateClick(this@TaskDetailFragment)
          populateViews(this@TaskDetailFragment)
        }

        override fun onNext(value: Any) {
          val rule = value as TaskRepeatRule

          // originalRule keeps the stored rule, and the working copy gets a new random guid. If
          // saveAndFinish finds a change, the copy is stored as a separate rule.
          this@TaskDetailFragment.originalRule = rule
          this@TaskDetailFragment.rule = rule.copyNewRule()
          this@TaskDetailFragment.rule!!.ruleGuid = Evernote.randomUuid()
        }
      })

    // The task's pomodoro totals arrive later through onSuccess or onError on this fragment.
    TomatoRequestHelper.fetchTaskPomodoro(taskGuid, this)
  }

  private fun openNoteSearch() {
    // Passes the guids of the already linked notes to the search screen, which reports its pick
    // back under 1007.
    val intent = TaskNoteSearchActivity.newIntent(context, arrayListOf<String>().apply {
      task!!.taskNotes?.let { list->
        list.forEach { note ->
          add(note.noteGuid)
        }
      }
    })
    startActivityForResult(intent, 1007)
  }

  private fun openRelatedNote() {
    // A null task or one with a linked note goes to the viewer; this opens only when a note is
    // present, so a null task does nothing beyond tracking.
    if (task == null || task!!.isLinkingNoteSet) {
      Tracker.trackEvent("taskpage", "related_note_review", "related_note_review", null)

      if (task != null && !CollectionUtils.isNullOrEmpty(task!!.taskNotes)) {
        val taskNote = task!!.taskNotes!![0]
        if (taskNote != null) {
          NoteAccessHelper.openNote(context, taskNote.noteGuid)
        }
      }
    } else {
      Tracker.trackEvent("taskpage", "related_note_add", "related_note_add", null)
      openNoteSearch()
    }
  }

  /**
   * Copies the edited title and description into the task, then stores it in one of three ways
   * depending on the rule. The activity finishes only when that storage chain completes, and at
   * once when no task was loaded.
   */
  fun saveAndFinish() {
    if (task == null) {
      finishActivity()
      return
    }
    task!!.title = androidx.appcompat.view.menu.a_2.textOf(titleEdit!!)
    task!!.description = androidx.appcompat.view.menu.a_2.textOf(descriptionEdit!!)

    // Rule work happens only when the copy differs from the loaded rule. An empty parentId is
    // first set to the task's own guid.
    if (rule != null && originalRule != null && rule!!.hasChange(originalRule!!)) {
      if (TextUtils.isEmpty(task!!.parentId)) {
        task!!.parentId = task!!.guid
      }

      // Switching to no repetition turns off the stored rule, marks it dirty and stamps the client
      // update time. Once it is persisted, the task's ruleId is cleared and the task saved.
      if (rule!!.repeatStyle == 0) {
        originalRule!!.isActive = false
        originalRule!!.dirty = 1
        originalRule!!.clientUpdateTime = System.currentTimeMillis()

        ruleManager.persistRule(originalRule!!)
          .flatMap(Function<Boolean, Observable<*>> { _ -> task!!.ruleId = null; taskManager.saveTask(task!!) }
            , false, Integer.MAX_VALUE)
          .doOnComplete(Action { finishActivity() }).subscribe()
      } else {
        // Otherwise the old and new rules are handed to saveRuleForTask. A true result points the
        // task at the new rule's guid before the task is saved.
        ruleManager.saveRuleForTask(originalRule!!, rule!!, task!!)
          .flatMap(Function<Boolean, Observable<*>> { b ->
              if (b!!) {
                task!!.ruleId = rule!!.ruleGuid
              }
              return@Function taskManager.saveTask(task!!)
            }
            , false, Integer.MAX_VALUE
        ).subscribe(object : ComposerUtils() {
          override fun onComplete() {
            finishActivity()
          }
        })
      }
    } else {
      // With no rule change, only the task is saved, and the activity finishes once saving
      // completes.
      taskManager.saveTask(task!!)
        .subscribe(object : ComposerUtils() {
          override fun onComplete() {
            finishActivity()
          }
        })
    }
  }

  @Keep
  override fun syncCompleteRefresh(status: Boolean) {
    // After a sync, the task's list is read again. If the list is missing or has an empty guid,
    // the screen closes; otherwise its id and title are copied into the task, and the row is
    // refreshed on completion.
    if (task != null) {
      taskListManager.getTaskByGuid(task!!.taskListId)
        .subscribe(object : ComposerUtils() {
          override fun onComplete() {
            refreshTaskList()
          }

          override fun onNext(value: Any) {
            val taskList = value as TaskList?
            if (taskList == null || NullSafeStrings.isEmptyText(taskList.guid)) {
              finishActivity()
            } else {
              task!!.taskListId = taskList.guid
              task!!.taskListTitle = taskList.title
            }
          }
        })
    }
  }

  override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
    // The back key saves before closing, the same path as the title bar's back icon.
    if (event.keyCode == KeyEvent.KEYCODE_BACK) {
      saveAndFinish()
      return true
    }
    return false
  }

  fun updateCharCount(string: String) {
    // Shown as length over 200, for example "187/200". The text turns red only at exactly 200, the
    // most limitTextLength allows.
    charCountDesc!!.text = String.format("%d/%d", string.length, 200)
    if (context != null) {
      if (string.length == 200) {
        charCountDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.task_red))
      } else {
        charCountDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.task_detail_count_gray))
      }
    }
  }

  private fun refreshStateIcon() {
    // Only reads the task; the state itself changes in updateTaskState.
    if (task!!.isTaskFinished) {
      stateIcon!!.setImageResource(R.drawable.ic_task_state_finished)
    } else {
      stateIcon!!.setImageResource(R.drawable.ic_task_state_uncomplete)
    }
  }

  private fun refreshDueTime() {
    var context: Context? = context
    if (context == null) {
      context = Evernote.getAppContext()
    }
    // With a due time, the row color depends on state and date. For open tasks (state 1), earlier
    // days are red and later days are dark. Today is red only if the clock time has passed and the
    // task includes time: due 09:00 checked at 10:00 is red, but green without a clock time. Tasks
    // in any other state are gray.
    if (task!!.dueTime > 0) {
      dueTimeIcon!!.setImageResource(R.drawable.ic_task_due_time_setted)
      var descRes = R.color.yxcommon_day_363636
      if (task!!.taskState == 1) {
        descRes = if (task!!.dueTime >= TimeFormatUtils.getTodayStart()) {
          if (!DateUtils.isToday(task!!.dueTime)) {
            R.color.yxcommon_day_363636
          } else {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = task!!.dueTime
            // Seconds and milliseconds are zeroed before comparing with now, so the due minute
            // itself already counts as past.
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            val now = Calendar.getInstance()
            val isDueTimePast = calendar.timeInMillis < now.timeInMillis
            if (isDueTimePast && task!!.isIncludeTimeInDueTime) {
              R.color.task_red
            } else {
              R.color.task_green
            }
          }
        } else {
          R.color.task_red
        }
      } else {
        descRes = R.color.task_gray
      }
      dueTimeDesc!!.setTextColor(ContextCompat.getColor(context!!, descRes))
      dueTimeDesc!!.text = TimeFormatUtils
        .formatTime(task!!.dueTime, task!!.isIncludeTimeInDueTime,
          context.getString(R.string.task_time_format_today_with_hour),
          context.getString(R.string.task_time_format_with_year_with_hour),
          context.getString(R.string.task_time_format_without_year_with_hour))
    } else {
      dueTimeIcon!!.setImageResource(R.drawable.ic_task_due_time_unset)
      dueTimeDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_ffa8a8a8))
      dueTimeDesc!!.setText(R.string.task_detail_due_time)
    }
  }

  private fun refreshReminder() {
    var context: Context? = context
    if (context == null) {
      context = Evernote.getAppContext()
    }
    // An open task whose reminder time is now or earlier shows it in red.
    if (task!!.isReminderTimeSet) {
      reminderIcon!!.setImageResource(R.drawable.ic_task_reminder_time_setted)
      reminderDesc!!.setTextColor(ContextCompat.getColor(context!!
        , if (task!!.reminderTime <= System.currentTimeMillis() && task!!.taskState == 1)
            R.color.task_red else R.color.yxcommon_day_363636))

      // Preset reminders on a timed due date are shown as a label for their type. Custom ones, and
      // any reminder on a task without a clock time, are formatted as a date: with the today
      // pattern when the reminder is today, without the year when it is this year, and with the
      // year otherwise.
      if (task!!.isIncludeTimeInDueTime && task!!.reminderType != 6) {
        reminderDesc!!.text = getRemindLabel(task!!.reminderType, task!!.reminderTime, false, false, null)
      } else {
        reminderDesc!!.text = SimpleDateFormat(
          if (TimeFormatUtils.isThisYear(task!!.reminderTime))
            if (DateUtils.isToday(task!!.reminderTime))
              context.getString(R.string.task_time_format_today_with_hour)
            else
              context.getString(R.string.task_time_format_without_year_with_hour)
          else
            context.getString(R.string.task_time_format_with_year_with_hour), Locale.getDefault()).format(Date(task!!.reminderTime))
      }
    } else {
      reminderIcon!!.setImageResource(R.drawable.ic_task_reminder_time_unset)
      reminderDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_ffa8a8a8))
      reminderDesc!!.setText(R.string.task_detail_reminder_time)
    }
  }

  private fun refreshRepeat() {
    var context: Context? = context
    if (context == null) {
      context = Evernote.getAppContext()
    }
    // Only a repeating rule gets a description, built from the repeat text and the end text with
    // two spaces between. A rule that is turned off keeps its text but shows the unset icon and
    // gray color.
    if (rule!=null && rule!!.repeatStyle != 0 ) {
      if (rule!!.isActive) {
        repeatIcon!!.setImageResource(R.drawable.ic_task_recycle_setted)
      } else {
        repeatIcon!!.setImageResource(R.drawable.ic_task_recycle_unset)
      }
      val repeat = getRepeatText(rule!!.repeatStyle,rule!!.repeatValue,true)
      val end = getRepeatEndText(rule!!.repeatEndStyle,rule!!.repeatEndValue)

      repeatDesc!!.text = repeat+ "  " + end

      if (rule!!.isActive) {
        repeatDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_363636))
      } else {
        repeatDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_ffa8a8a8))
      }
    } else {
      repeatDesc!!.setText(R.string.task_detail_repeat)
      repeatDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_ffa8a8a8))
      repeatIcon!!.setImageResource(R.drawable.ic_task_recycle_unset)
    }
  }

  fun refreshTaskList() {
    var context: Context? = context
    if (context == null) {
      context = Evernote.getAppContext()
    }

    // 是否关联了非默认的任务列表
    if (!NullSafeStrings.isEmptyText(task!!.taskListId)
      && !NullSafeStrings.contentEquals(task!!.taskListId, "default")) {
      taskListIcon!!.setImageResource(R.drawable.ic_task_list_setted)
      taskListDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_363636))
      taskListDesc!!.text = task!!.taskListTitle
    } else {

      taskListIcon!!.setImageResource(R.drawable.ic_task_list_unset)
      taskListDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_ffa8a8a8))
      taskListDesc!!.setText(R.string.task_inbox)
    }
  }

  fun refreshNote() {
    // 刷新关联的笔记
    var context: Context? = context
    if (context == null) {
      context = Evernote.getAppContext()
    }

    // When a link exists, the first note's title and sync state are shown and the operation menu
    // icon is revealed; otherwise the menu icon is hidden.
    if (task!!.isLinkingNoteSet) {
      noteIcon!!.setImageResource(R.drawable.ic_task_note_setted)

      noteDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_363636))
      noteDesc!!.text = task!!.taskNotes!![0].noteTitle
      noteOperationIcon!!.visibility = View.VISIBLE
      // 刷新同步状态
      updateSyncStatus(task!!.taskNotes!![0].stateMask)
    } else {
      noteIcon!!.setImageResource(R.drawable.ic_task_note_unset)
      noteDesc!!.setTextColor(ContextCompat.getColor(context!!, R.color.yxcommon_day_ffa8a8a8))
      noteDesc!!.setText(R.string.task_detail_notes)
      noteOperationIcon!!.visibility = View.GONE
    }
  }

  private fun refreshPriority() {
    // Any filter left from the no-priority gray tint is cleared first, so it does not tint the
    // colored icons for levels 1 to 3.
    priorityIcon!!.clearColorFilter()
    // Level 3 is high, 2 medium and 1 low; any other value, including 0, is shown as no priority.
    when(task!!.priorityLevel){
      3 ->{
        priorityIcon?.setImageResource(R.drawable.ic_new_task_priority_high)
        priorityDesc?.text = getString(R.string.task_high_priority)
        priorityDesc?.setTextColor(resources.getColor(R.color.evertime_color_red))
      }
      2 ->{
        priorityIcon?.setImageResource(R.drawable.ic_new_task_priority_medium)
        priorityDesc?.text = getString(R.string.task_medium_priority)
        priorityDesc?.setTextColor(resources.getColor(R.color.evertime_color_orange))
      }
      1 ->{
        priorityIcon?.setImageResource(R.drawable.ic_new_task_priority_low)
        priorityDesc?.text = getString(R.string.task_low_priority)
        priorityDesc?.setTextColor(resources.getColor(R.color.evertime_color_blue))
      }
      else ->{
        priorityIcon?.setColorFilter(resources.getColor(R.color.yxcommon_day_ffa8a8a8))
        priorityIcon?.setImageResource(R.drawable.ic_new_task_priority_none)
        priorityDesc?.text = getString(R.string.task_no_priority)
        priorityDesc?.setTextColor(resources.getColor(R.color.yxcommon_day_ffa8a8a8))
      }
    }

  }

  override fun onSuccess(data: TaskPomodoro) {
    // The result can arrive after the fragment is detached, in which case it is dropped.
    if (!isAdded || context == null) {
      return
    }
    val pomodorosBean = data as TaskPomodoro
    val estimateTime: Int = pomodorosBean.duration.toInt()
    // The row changes only when both the duration and the count are positive; otherwise it keeps
    // its layout default.
    if (estimateTime > 0 && pomodorosBean.count > 0) {
      val counts = pomodorosBean.count
      tomatoIcon!!.setImageResource(R.drawable.ic_task_note_tomato)
      tomatoDesc!!.setTextColor(context!!.resources.getColor(R.color.yxcommon_day_363636))
      val tomatoNumber = getString(R.string.task_detail_tomato_number, counts)
      // Duration divided by 60 gives the minutes shown. Above 60 it splits into hours and minutes:
      // 5400 gives 90, that is 1 hour and 30 minutes. Exactly 60 stays as 60 minutes, with an
      // empty hour part.
      val time = estimateTime / 60
      val hour: String
      val minute: String
      if (time > 60) {
        hour = getString(R.string.task_detail_hour, time / 60)
        minute = getString(R.string.task_detail_minute, time % 60)
      } else {
        minute = getString(R.string.task_detail_minute, time)
        hour = ""
      }
      val totalTime = getString(R.string.task_detail_tomato,
        androidx.appcompat.view.a_2.concat4(tomatoNumber, " ", hour, minute))
      tomatoDesc!!.text = totalTime
    }

  }

  /**
   * Failures leave the pomodoro row unchanged.
   */
  override fun onError(message: String?) {
  }

  /** The task screen a focus-length choice belongs to (read by TomatoStartAction). */
  class TomatoClickListener(@JvmField val fragment: TaskDetailFragment)

  companion object {
    @JvmField
    val DEFAULT_VALUE = 0

    @JvmField
    val LOG: AppLogger = AppLogger.getLogger(TaskDetailFragment::class.java)

    @JvmStatic
    fun updateTaskState(f: TaskDetailFragment, taskState: Int) {
      f.task!!.taskState = taskState
      if (taskState == 1) {
        f.task!!.finishedTime = -1L
      } else {
        f.task!!.finishedTime = System.currentTimeMillis()
      }
      // 这里要多次刷新
      f.refreshStateIcon()
      f.refreshDueTime()
      f.refreshReminder()
      f.refreshRepeat()
    }

    @JvmStatic
    fun onPrioritySelected(f: TaskDetailFragment, isInTitle: Boolean, position: String, priority: Int?) {
      if (isInTitle && priority!!.toInt() != f.task!!.priorityLevel) {
        //从标题的popup中修改的，顺带把标题前面的符号去掉
        try{
        val title = f.titleEdit!!.text.toString()
        val cursorPosition = f.titleEdit!!.selectionStart
        if (cursorPosition <= title.length && cursorPosition >= 1) {
          //前一个字符，就是那个 !
            f.titleEdit!!.text.replace(cursorPosition - 1, cursorPosition,"")
        }
        }catch (e:Exception){

        }
      }

      // A null priority throws here, before the task is changed.
      TaskAnalytics.trackEventWithPriority("task", position, "priority_choose", priority!!)

      f.task!!.priorityLevel=priority
      f.refreshPriority()
    }

    @JvmStatic
    fun onNoteSynced(f: TaskDetailFragment, note: TaskNote) {
      try {
        val noteStateMask = f.account!!.noteHelper().getNoteStateMask(note.noteGuid, f.account!!.noteHelper().isLinkedNote(note.noteGuid))
        AppLogger.debug("com.evernote.task.ui.fragment.TaskDetailFragment.handleSyncEvent noteStateMask is $noteStateMask")
        f.updateSyncStatus(noteStateMask)
      } catch (e: Exception) {
      }

    }

    @JvmStatic
    internal fun bindStateClick(f: TaskDetailFragment) {
      f.stateLayout!!.setOnClickListener(TaskDoneClickListener(f))
    }

    @JvmStatic
    internal fun populateViews(f: TaskDetailFragment) {
      if (f.task != null) {
        if (TextUtils.isEmpty(f.task!!.title)) {
          f.titleEdit!!.setText(R.string.task_untitled)
        } else {
          f.titleEdit!!.setText(f.task!!.title)
        }
        f.descriptionEdit!!.setText(f.task!!.description)

        if (f.task != null) {
          f.refreshStateIcon()
          f.refreshDueTime()
          f.refreshTaskList()
          f.refreshReminder()
          f.refreshNote()
          f.refreshRepeat()
          f.refreshPriority()
        }
      }
    }

    @JvmStatic
    fun limitTextLength(f: TaskDetailFragment, s: Editable, editText: EditText) {
      var text = s.toString()
      if (s.length > 200) {
        text = text.substring(0, 200)
        editText.setText(text)
        editText.setSelection(text.length)
      }
      f.updateCharCount(text)
    }

    @JvmStatic
    fun checkPriorityInput(f: TaskDetailFragment, title: String, length: Int) {
      try {
        val cursorPosition = f.titleEdit!!.selectionStart
        if (cursorPosition >= 1 && cursorPosition <= length) {
          //前一个字符，就是那个 !
          val symbol = title[cursorPosition - 1]
          if (symbol=='!'|| symbol=='！') {
            f.titleEdit!!.post{
                f.showPriorityPopup(true)
            }
          }
        }
      }catch (e:Exception){
        e.printStackTrace()
        LOG.error("error setTaskPriorityByInput", null)
      }
    }

    @JvmStatic
    fun showCharCount(f: TaskDetailFragment) {
      f.charCountLayout!!.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hideCharCount(f: TaskDetailFragment) {
      f.charCountLayout!!.visibility = View.GONE
      //让外层的 container 获取焦点
      f.rlContainer!!.requestFocus()
    }


  }
  private fun showPriorityPopup(isFromTitle: Boolean) {
    // Does nothing unless the fragment is resumed, so a posted request that arrives late is
    // dropped.
    if (!isResumed) {
      return
    }

    // The origin is passed to tracking and to the popup callback, which later decides whether the
    // title's "!" gets removed.
    val whereFrom = if(isFromTitle) "task_title" else "task_page"

    // A new popup is made only when none is showing, so repeated clicks or typed "!" marks do not
    // stack popups; it starts at the task's current level.
    if (priorityPopup == null || !priorityPopup!!.isShowing) {
      priorityPopup = PriorityPopup(context, task!!.priorityLevel, TaskDetailIntCallback(this,isFromTitle,whereFrom))

      // 以 priorityDesc 为锚点显示
      priorityPopup!!.showAtAnchor(priorityDesc!!, false)

      TaskAnalytics.trackEventWithPriority("task", whereFrom, "priority_show", -1)
    }
  }




}
