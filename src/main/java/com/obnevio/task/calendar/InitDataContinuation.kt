/*
 * Reads the event and the create-mode flag from the launching intent, loads them into the view
 * models, then refreshes the header.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.ScheduleEvent
import logging.Logger2 as Logger
internal suspend fun EventDetailActivity.initDataContinuation() {
    val event =
        intent.getParcelableExtra<ScheduleEvent>("EVENT_ITEM")
    val createMode = intent.getBooleanExtra("CREATE_MODE", false)
    // Without an event extra, only the header is refreshed.
    if (event == null) {
        refreshHeader()
        return
    }
    eventViewModelOf().initData(event, createMode)
    // Share state goes to the attendee view model only for existing events. A missing flag counts
    // as one, because it defaults to false.
    if (!createMode) {
        attendeeViewModelOf().setShareState(
            eventViewModelOf().shareState, true
        )
    }
    val logger = Logger.instance
    if (logger.isLoggable(3, null)) {
        logger.log(3, null, null, "EventDetailActivity initData done ")
    }
    refreshHeader()
}
