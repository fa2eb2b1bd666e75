/*
 * Builds one ScheduleEvent from guid, shareId and the eventUid reference and hands it, as a
 * single-item list, to the cache helper's updateEvents.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.ScheduleEventCacheDataHelper
import kotlin.jvm.internal.Ref

/**
 * The eventUid element is read when the event is built, so the caller's latest assignment is used.
 */
internal suspend fun deleteEventCoroutine(
    guid: String,
    eventUid: Ref.ObjectRef<String>,
    shareId: String
) {
    ScheduleEventCacheDataHelper.updateEvents(
        listOf(
            ScheduleEvent(
                guid = guid,
                shareId = shareId,
                eventUid = eventUid.element
            )
        )
    )
}
