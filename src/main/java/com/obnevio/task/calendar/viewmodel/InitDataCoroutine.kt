/*
 * Loads an event into the view model, first from the database by guid, then from the service
 * unless the stored copy is local data. Each copy found replaces the cached event, the service
 * copy after the database one. If neither source finds it, AGENDA_NOT_EXIST is posted.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.ScheduleEvent
import kotlinx.coroutines.Dispatchers
import logging.Logger2
import kotlinx.coroutines.withContext

internal suspend fun initDataCoroutine(
    viewModel: EventViewModel,
    event: ScheduleEvent,
    createMode: Boolean
) {

    val dbEvent = viewModel.loadDbScheduleByGuid(event.guid)
    if (dbEvent != null) {
        viewModel.updateEventCache(dbEvent)
        // Share state is set up on the IO dispatcher only for database events with a non-empty
        // shareId.
        if (!dbEvent.shareId.isNullOrEmpty()) {
            withContext(Dispatchers.IO) { InitShareStateContinuation(viewModel, dbEvent).invoke() }
        }
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "EventViewModel initData dbEvent ")
        }
    }
    //本地数据直接返回
    if (dbEvent?.isLocalData() == true) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "EventViewModel initData isLocalData ")
        }
        // Local data ends here, before any service request and without an error code.
        return
    }

    // The database copy, possibly null, is passed to the service load.
    val serviceEvent = viewModel.loadServiceData(dbEvent)
    if (serviceEvent != null) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "EventViewModel initData serviceEvent ")
        }
        viewModel.updateEventCache(serviceEvent)
    }
    if (dbEvent == null && serviceEvent == null) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "EventViewModel initData null ")
        }

        /**
         * 以下code 业务层显示不存
         */
        viewModel.postErrorCode(CommonCode.AGENDA_NOT_EXIST)
    }
}
