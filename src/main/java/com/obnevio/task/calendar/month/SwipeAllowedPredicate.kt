/*
 * Answers, for a row position and a swipe or action code, whether that swipe or action is allowed.
 * It decides from the adapter item's type, from whether an event is a system event and its edit
 * rights, and from the adapter's canFinish.
 */
package com.obnevio.task.calendar.month

import com.evernote.task.model.Task
import com.obnevio.task.calendar.common.ScheduleEvent

class SwipeAllowedPredicate(private val fragment: MonthFragment) : (Int, Int) -> Boolean {

    /**
     * Cases that do not return fall through to the final true, so a Task passes every item-type
     * check.
     */
    override fun invoke(position: Int, direction: Int): Boolean {
        when (direction) {
            // A left swipe is allowed for Tasks and for events, except system events that cannot
            // be edited; any other item type is refused.
            1 -> { // 左滑
                val item = fragment.adapter.itemAt(position)
                when (item) {
                    is Task -> {

                    }
                    is ScheduleEvent -> {
                        if (item.systemEvent) {
                            if (!item.eventRight.canEdit()) return false
                        }
                    }
                    else -> {
                        return false
                    }
                }
            }
            // Right swipe and the finish action 64 both defer to the adapter's canFinish, so they
            // are allowed or refused together.
            4 -> { // 右滑
                return fragment.adapter.canFinish(position)
            }
            8 -> { // 删除
                // Tasks and non-system events may be deleted; items of any other type reach the
                // final true because there is no else branch.
                val item = fragment.adapter.itemAt(position)
                when (item) {
                    is Task -> {

                    }
                    is ScheduleEvent -> {
                        // System event could not be deleted
                        if (item.systemEvent) return false
                    }
                }
            }
            16 -> { // 时间设置
                // Time setting needs edit rights on every event, system or not, while items that
                // are neither Task nor event are refused.
                val item = fragment.adapter.itemAt(position)
                when (item) {
                    is Task -> {

                    }
                    is ScheduleEvent -> {
                        // Readonly events
                        if (!item.eventRight.canEdit()) return false
                    }
                    else -> {
                        return false
                    }
                }
            }
            32 -> { // 任务分类
                return fragment.adapter.itemAt(position) is Task
            }
            64 -> { // 结束 Task
                return fragment.adapter.canFinish(position)
            }
            else -> {
                // Unlisted codes are refused.
                return false
            }
        }
        return true
    }

}
