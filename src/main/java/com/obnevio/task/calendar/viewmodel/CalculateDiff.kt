/*
 * Diffs two attendee lists with DiffUtil on the main thread and turns each inserted, changed or
 * removed range into per-attendee database updates; moves are ignored. Both lists are first stored
 * on the view model's shared diffCallback, so calls must not overlap. A failure for one attendee
 * is logged and the rest of its range still runs.
 */
package com.obnevio.task.calendar.viewmodel

import androidx.annotation.MainThread
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.obnevio.task.calendar.common.ScheduleAttendee

@MainThread
internal fun AttendeeViewModel.calculateDiff(
    newList: List<ScheduleAttendee>,
    oldList: List<ScheduleAttendee>
) {
    diffCallback.newList = newList
    diffCallback.oldList = oldList
    val diffResult = DiffUtil.calculateDiff(diffCallback)
    // Removed ranges index the old list and the others index the new list; for example,
    // onRemoved(2, 3) calls updateDatabase for oldList[2], [3] and [4] with removed set to true.
    fun notifyItem(position: Int, count: Int, removed: Boolean) {
        if (count < 1) {
            return
        }
        runCatching {
            repeat(count) {
                val index = position + it
                runCatching {
                    val attendee = if (removed) {
                        oldList[index]
                    } else {
                        newList[index]
                    }
                    updateDatabase(attendee, removed)
                }.exceptionOrNull()?.run {
                    "calculateDiff notifyItem error=$this".printLog()
                }
            }

        }
    }
    val listUpdateCallback = object : ListUpdateCallback {
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItem(position, count, false)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            // Moves are not notified.
        }

        override fun onInserted(position: Int, count: Int) {
            notifyItem(position, count, false)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItem(position, count, true)
        }

    }
    diffResult.dispatchUpdatesTo(listUpdateCallback)
}

/** Logs the message at debug level under the view model's tag. */
private fun String.printLog() {
    if (logging.Logger2.isLoggable(3, null)) {
        logging.Logger2.log(3, null, null, "AttendeeViewModel $this")
    }
}
