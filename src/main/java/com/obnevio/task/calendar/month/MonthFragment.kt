/*
 * Shows a calendar grid in month or week mode above a list of tasks and schedule events, and
 * routes taps, long presses and row actions to task detail, due-time picking, moving a task to
 * another list, finishing, deleting or opening an event. Cell taps bind the list adapter and write
 * the chosen date into the activity-shared CalendarViewModel, whose current-time LiveData moves
 * the grid's selected date. Task changes go through MonthViewModel, and its task LiveData starts a
 * sync and redraws the grid. pendingTask carries the task being edited from launching the picker
 * or list chooser until onActivityResult handles request code 23003 or 1003.
 */
package com.obnevio.task.calendar.month

import app.calendar.listeners.DateRangeListener
import app.calendar.listeners.DayItemSelectionListener
import app.calendar.listeners.TaskItemSelectionListener
import com.obnevio.task.calendar.common.CalendarItem
import com.obnevio.task.calendar.common.DayItem
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.task.paywall.TaskPayWallHelper
import com.evernote.task.sync.TaskSyncService
import com.evernote.task.ui.activity.TaskDetailActivity
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.task.ui.binder.holder.TaskHolder
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import com.obnevio.task.calendar.EventSettingActivity
import com.obnevio.task.calendar.common.CalendarViewType
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.view.CalendarView
import com.obnevio.task.calendar.viewmodel.CalendarViewModel
import com.obnevio.task.task.DateTimePickerActivity
import java.util.Calendar
import logging.Logger2
import app.calendar.SystemCalendar

class MonthFragment : BaseFragment() {

  /**
   * Scoped to this fragment, while calendarViewModel is shared with the host activity and supplies
   * the tracking view name and the current time.
   */
  internal val monthViewModel: MonthViewModel by viewModels()

  internal val calendarViewModel: CalendarViewModel by activityViewModels()

  /**
   * Set from arguments in onAttach; only MONTH selects month mode in onViewCreated, and any other
   * value gives week mode.
   */
  private var viewType: Int = CalendarViewType.LIST.value

  /**
   * Lazy because requireContext needs an attached fragment; onViewCreated is where it is first
   * read. The four lambdas open the due-time picker, remove the task, open the task-list chooser
   * and open a schedule event.
   */
  internal val adapter: MonthListAdapter by lazy {
    MonthListAdapter(
      requireContext(),
      object : TaskHolder.TaskItemListener {
        override fun onStateClick(position: Int, task: Task) {
          openTaskDetail(task)
        }

        // The tracked label reflects the state before the toggle, so a finished task logs
        // "click_unfinished".
        override fun onDeleteClick(position: Int, task: Task) {
          Tracker.trackEvent(
            calendarViewModel.getCalendarViewName(),
            "task_list",
            if (task.isTaskFinished) "click_unfinished" else "click_finish",
            null
          )
          monthViewModel.toggleTaskFinished(task)
        }
      },
      { task, position ->
        pendingTask = task
        // pendingTask must be set before launching so the 23003 result branch knows which task
        // gets the picked time.
        DateTimePickerActivity.startPickerFromFragment(
          this@MonthFragment,
          (task.dueTime),
          task.isIncludeTimeInDueTime,
          23003
        )
        // Redraws the row at once, before any picker result arrives.
        refreshItem(position)
      },
      { task, position ->
        monthViewModel.removeTask(task)
        refreshItem(position)
      },
      { task, position ->
        pendingTask = task
        val intent = TaskListActivity.newIntent(
          this@MonthFragment.context,
          (task.taskListId),
          task.taskListTitle
        )
        // Request code 1003 is handled in onActivityResult, which reads pendingTask set just
        // above.
        this@MonthFragment.startActivityForResult(intent, 1003)
        refreshItem(position)
      },
      { event, _ ->
        onScheduleEventClick(event)
      }
    )
  }
  /**
   * Written by the picker and list-chooser lambdas and read in onActivityResult; while it is null,
   * results for 23003 and 1003 change nothing.
   */
  private var pendingTask: Task? = null

  // Register for activity result
  private val taskSettingLauncher = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { _ ->
  }

  /**
   * Refreshes only when the broadcast reports a successful task sync and the fragment is at least
   * resumed; runCatching swallows any exception from the callback.
   */
  private val syncReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      kotlin.runCatching {
        val hasSyncTask = intent.getBooleanExtra("sync_task_success", false)
        // 同步成功
        if (hasSyncTask && lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
          refreshCalendar(true)
        }
      }
    }
  }

  override fun onAccountSwitched() {
    refreshCalendar(true)
  }

  /**
   * Does nothing when the view is null, that is, before onCreateView or after the view is
   * destroyed.
   */
  internal fun refreshCalendar(showAnim: Boolean) {
    view?.findViewById<CalendarView>(R.id.calendarView)?.refreshPagers(showAnim)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // Results for setting DueTime in DateTimePickerActivity
      23003 -> {
        if (resultCode == Activity.RESULT_OK) {
          // A missing extra or null data gives -1, which then becomes the due time.
          val dueTime = data?.getLongExtra("EXTRA_DATE_TIME_PICK", -1L) ?: -1L
          val timePickHasHour = data?.getBooleanExtra("TASK_TIME_INCLUDE", false) ?: false

          pendingTask?.let { pendingTask ->
            pendingTask.dueTime = dueTime
            pendingTask.isIncludeTimeInDueTime = timePickHasHour

            // A task whose reminderType is 6 keeps its reminder as is; every other task gets it
            // reset from the new due time.
            if (pendingTask.reminderType != 6) {
              if (timePickHasHour) {
                pendingTask.reminderType = 1
                if (pendingTask.hasRule()) {
                  // Reminder time derived from the new due time and the reminder type
                  val reminderTime = dueTime.let { pendingTask.reminderType }.let {
                    // A non-positive due time, such as the -1 default, passes through unchanged.
                    if (dueTime <= 0) return@let dueTime

                    val rightNow = Calendar.getInstance()
                    rightNow.timeInMillis = dueTime
                    // Offsets before the due time: 2 is five minutes, 3 thirty, 4 sixty, 5 one
                    // day; for a 10:00 due time, type 2 gives 09:55. Unknown types give -1.
                    when (it) {
                      1 -> dueTime
                      2 -> rightNow.timeInMillis - 5 * 1000 * 60
                      3 -> rightNow.timeInMillis - 30 * 1000 * 60
                      4 -> rightNow.timeInMillis - 60 * 1000 * 60
                      5 -> rightNow.timeInMillis - (1000 * 60 * 60 * 24)
                      6 -> {
                        val setRightNow = Calendar.getInstance()
                        setRightNow.timeInMillis = dueTime
                        rightNow[Calendar.HOUR_OF_DAY] = setRightNow[Calendar.HOUR_OF_DAY]
                        rightNow[Calendar.MINUTE] = setRightNow[Calendar.MINUTE]
                        rightNow.timeInMillis
                      }
                      else -> -1L
                    }
                  }
                  pendingTask.reminderTime = reminderTime
                } else {
                  pendingTask.reminderTime = dueTime
                }
              } else {
                // A date without a time clears the reminder: time -1 and type 0.
                pendingTask.reminderTime = -1
                pendingTask.reminderType = 0
              }
            }
            monthViewModel.updateTask(pendingTask)
          }
        }
      }
      1003 -> {
        if (resultCode == Activity.RESULT_OK && data != null) {
          // Either extra may be null and is still assigned to the task.
          val taskListId = data.getStringExtra("selected_task_list_guid_extra")
          val taskListTitle = data.getStringExtra("selected_task_list_title_extra")
          pendingTask?.let {
            pendingTask?.taskListId = taskListId
            pendingTask?.taskListTitle = taskListTitle
            // No update is sent directly from here; monthViewModel and the task go into
            // TaskPaywallCallback, and the check receives the task's new list id.
            TaskPayWallHelper.getInstance()
              .checkTaskPayWallFor(
                requireContext(), it, it.taskListId, TaskPaywallCallback(monthViewModel, it)
              )
          }
        }
      }
      // The task detail screen returned OK, so the grid is redrawn.
      1002 -> {
        if (resultCode == Activity.RESULT_OK) {
          refreshCalendar(true)
        }
      }
    }
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // With no arguments the list view type is used.
    viewType = arguments?.getInt("view_type", CalendarViewType.LIST.value)
      ?: CalendarViewType.LIST.value
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_calendar_month, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    // unregisterReceiver throws when the receiver is not registered; runCatching ignores that.
    kotlin.runCatching {
      requireActivity().unregisterReceiver(syncReceiver)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onResume() {
    super.onResume()
    // Redraws on every resume as well as from the LiveData observer and sync broadcasts.
    refreshCalendar(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A long-press range on the grid starts creating a schedule covering startTime to endTime.
    view.findViewById<CalendarView>(R.id.calendarView)
      ?.onLongPressListener = object : DateRangeListener {
        override fun onRangeSelected(startTime: Long, endTime: Long) {
        calendarViewModel.startCreateSchedule(
          startTime,
          endTime
        )
      } }
    view.findViewById<CalendarView>(R.id.calendarView)
      ?.onCellClickListener = object : DayItemSelectionListener {
        override fun onDaySelected(dayItem: DayItem, selected: Boolean) {
        adapter.bindDay(dayItem)
        val instance = Calendar.getInstance()
        // Calendar.set keeps the current hour, minute and second, so the stored time is that date
        // at the present clock time; the month must be zero-based.
        instance.set(dayItem.year, dayItem.month, dayItem.day)
        // The current-time observer below then passes the same date back into the grid as the
        // selection.
        calendarViewModel.setCurrentTime(instance.timeInMillis)
      } }
    view.findViewById<CalendarView>(R.id.calendarView)
      ?.onItemClickListener = object : TaskItemSelectionListener {
        override fun onTaskItemSelected(item: CalendarItem, isLong: Boolean) {
        // A long press on a task toggles its finished state, a tap opens its detail; CalendarItem
        // types other than Task and ScheduleEvent are ignored.
        when (item) {
          is Task -> {
            if (isLong) {
              monthViewModel.toggleTaskFinished(item)
            } else {
              openTaskDetail(item)
            }
          }
          is ScheduleEvent -> {
            onScheduleEventClick(item)
          }
        }
      } }

    Tracker.trackEvent(
      calendarViewModel.getCalendarViewName(),
      "show",
      "",
      null
    )
    if (viewType == CalendarViewType.MONTH.value) {
      view.findViewById<CalendarView>(R.id.calendarView)?.switchToMonthMode(true)
    } else {
      view.findViewById<CalendarView>(R.id.calendarView)
        ?.switchToWeekMode()
    }
    // Init task list
    view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    // The swipe predicate and action handler both receive this fragment.
    val swipeDeleteHandler = SwipeAllowedPredicate(this)
    val categoryHandler = SwipeActionHandler(this)
    val swipeAndDragHelper = SwipeItemHelper(requireContext(), swipeDeleteHandler, categoryHandler)
    val touchHelper = ItemTouchHelper(swipeAndDragHelper)
    // Attach the ItemTouchHelper to the RecyclerView
    touchHelper.attachToRecyclerView(view.findViewById(R.id.recyclerView))

    // Any emission starts a task sync and redraws the grid.
    monthViewModel.taskLiveData.observe(viewLifecycleOwner, {
      TaskSyncService.startSync()
      refreshCalendar(true)
    })
    calendarViewModel.getCurrentTimeState().observe(viewLifecycleOwner, { time ->
      val instance = Calendar.getInstance()
      instance.timeInMillis = time
      val year = instance.get(Calendar.YEAR)
      // Calendar.MONTH is zero-based, matching the value used in the cell click handler.
      val month = instance.get(Calendar.MONTH)
      val day = instance.get(Calendar.DAY_OF_MONTH)
      view.findViewById<CalendarView>(R.id.calendarView)
        ?.setSelectedDate(year, month, day)
    })

    kotlin.runCatching {
      // The receiver checks the "sync_task_success" extra before acting on this action.
      requireActivity().registerReceiver(syncReceiver, IntentFilter("sync_task_complete"))
    }
  }

  private fun openTaskDetail(task: Task) {
    val context = context
    // Request code 1002 makes onActivityResult redraw the grid on RESULT_OK.
    startActivityForResult(TaskDetailActivity.newIntent(context, task.guid), 1002)
    Tracker.trackEvent(
      calendarViewModel.getCalendarViewName(),
      "task_list",
      "click_task",
      null
    )
  }

  private fun onScheduleEventClick(event: ScheduleEvent) {
    kotlin.runCatching {
      if (event.systemEvent) {
        Tracker.trackEvent(
          calendarViewModel.getCalendarViewName(),
          "task_list",
          "click_system_schedule",
          null
        )
        // The event guid is parsed as a Long; a non-numeric guid throws, runCatching catches it,
        // and onFailure logs it at level 3.
        SystemCalendar.openCalendarEvent(
          requireContext(),
          event.guid.toLong(),
          event.eventStartTime,
          event.eventEndTime
        )
      } else {
        Tracker.trackEvent(
          calendarViewModel.getCalendarViewName(),
          "task_list",
          "click_schedule",
          null
        )
        // App-created events go to the shared view model for editing instead of the system
        // calendar.
        calendarViewModel.startEditSchedule(
          event.guid,
          event.eventStartTime,
          event.eventEndTime
        )
      }
    }.onFailure {
      if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "MonthFragment onEventClick error $it")
      }
    }
  }

  fun openScheduleSettings(event: ScheduleEvent) {
    // Events that cannot be edited open nothing and log nothing.
    if (event.eventRight.canEdit()) {
      Tracker.trackEvent(
        calendarViewModel.getCalendarViewName(),
        "task_list",
        "click_schedule_sets",
        null
      )
      // The launcher's result callback is empty, so nothing is refreshed when settings close.
      taskSettingLauncher.launch(EventSettingActivity.newIntent(requireContext(), event, null))
    }
  }

  internal fun refreshItem(position: Int) {
    // Only the row at this position is rebound; other rows keep their current views.
    adapter.notifyItemChanged(position)
  }

  companion object {
    @JvmField
    val DEFAULT_CODE = 0
  }
}
