/*
 * Deletes the event found by guid according to option. One of three collectors gathers the
 * affected events. Those events are then either removed from the repository or passed to
 * saveEvents. An unknown guid, an unmatched option or an empty result all return OPTION_NOTHING.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import logging.Logger2
class DeleteEventAction(
    private val guid: String,
    private val option: Int,
    private val curEventStartTime: Long
) {

    private val helper = ScheduleOperationHelper.instance
    /**
     * Resolved lazily, so the repository is first reached on invoke.
     */
    private val repository by lazy { ScheduleOperationHelper.accessRepository(helper) }

    /**
     * 删除事件
     * @param guid 删除事件的Guid
     * @param option 删除事件类型：仅删除此日程/删除所有日程/删除此日及之后
     * @param curEventStartTime 当前操作事件日程的开始时间
     * @return 删除日程的状态
     */
    suspend operator fun invoke(): Any {
        val event = repository.findEventByGuid(guid) ?: return CommonCode.OPTION_NOTHING
        val targetList = when (option) {
            1 -> RepeatSeriesCollector().invoke(event, curEventStartTime)
            4 -> RecurrenceEventCollector().invoke(event, curEventStartTime)
            8 -> LoadEventsByUid().invoke(event.eventUid)
            else -> emptyList<ScheduleEvent>()
        }
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "ScheduleOperationHelper deleteEvent size ${targetList.size}")
        }
        if (targetList.isEmpty()) return CommonCode.OPTION_NOTHING
        // True only when every collected event is local.
        val allLocalEvent = targetList.count { it.isLocalData() } == targetList.size
        // Only option 8 with all-local events deletes rows and refreshes the cache directly. Any
        // other case saves the events with the flags the collectors set and returns the save
        // result.
        return if (allLocalEvent && option == 8) {
            //所有本地日程需要删除
            targetList.forEach {
                repository.deleteEvent(guid = it.guid)
            }
            ScheduleEventCacheDataHelper.updateEvents(targetList)
            CommonCode.NONE
        } else {
            helper.saveEvents(targetList, null)
        }
    }
}
