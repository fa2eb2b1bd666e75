/*
 * Carries out the action code reported at the end of a swipe on the month list, applying finish,
 * category, delete or time setting to the adapter item at the given position. Finish, category and
 * task time setting also send a tracking event named after the current calendar view. Delete asks
 * for confirmation for tasks but removes schedule events directly.
 */
package com.obnevio.task.calendar.month

import androidx.lifecycle.lifecycleScope
import com.evernote.client.tracker.Tracker
import com.evernote.task.model.Task
import com.evernote.util.DialogHelper
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.ScheduleEvent
import kotlinx.coroutines.launch

class SwipeActionHandler(private val fragment: MonthFragment) : (Int, Int) -> Unit {

    override fun invoke(position: Int, action: Int) {
        // Runs before the when, so the row is refreshed for every code, including 0 when no action
        // was chosen during the swipe.
        fragment.refreshItem(position) // 刷新item
        when (action) {
            64 -> { // 结束 Task
                fragment.adapter.finishItem(position)
                Tracker.trackEvent(fragment.calendarViewModel.getCalendarViewName(), "task_list", "click_finish", null)
            }
            32 -> { // 任务分类
                fragment.adapter.showTaskListSetting(position)
                Tracker.trackEvent(fragment.calendarViewModel.getCalendarViewName(), "task_list", "task_list_sets", null)
            }
            8 -> { // 删除
                // Only Tasks and ScheduleEvents are handled; any other item type gets only the
                // refresh above.
                when (val item = fragment.adapter.itemAt(position)) {
                    is Task -> {
                        // Tasks need confirmation: OK hands the task to TaskDeleteClickListener,
                        // while Cancel hands only the position to PositionDeleteClickListener.
                        val builder = DialogHelper.createPaddedAlertBuilder(fragment.requireContext())
                        builder.setTitle(fragment.getString(R.string.task_multiply_delete_dialog_title))
                        builder.setMessage(fragment.getString(R.string.task_multiply_delete_dialog_message))
                        builder.setPositiveButton(
                            R.string.ok, TaskDeleteClickListener(fragment, position, item)
                        )
                        builder.setNegativeButton(R.string.cancel, PositionDeleteClickListener(fragment, position))
                        builder.create().show()
                    }
                    is ScheduleEvent -> {
                        // Events are deleted without a dialog, in a coroutine tied to the
                        // fragment's lifecycle so it is cancelled along with the fragment.
                        fragment.lifecycleScope.launch {
                            fragment.deleteEventCoroutine(item, position)
                        }
                    }
                }
            }
            16 -> { // 时间设置
                val item = fragment.adapter.itemAt(position)
                if (item is Task) {
                    fragment.adapter.showTimeSetting(position)
                    Tracker.trackEvent(fragment.calendarViewModel.getCalendarViewName(), "task_list", "task_time_sets", null)
                } else if (item is ScheduleEvent) {
                    fragment.openScheduleSettings(item)
                }
            }
        }
    }

}
