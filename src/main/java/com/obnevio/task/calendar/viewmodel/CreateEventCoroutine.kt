/*
 * Creates one event: prepares it through the view model, saves it to the service as a one-item
 * list, logs the resulting code and clears loading.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import logging.Logger2

internal suspend fun createEventCoroutine(viewModel: EventViewModel): CommonCode {
    // A null prepared event returns OPTION_NOTHING before any save.
    val event = viewModel.prepareEvent() ?: return CommonCode.OPTION_NOTHING

    val code = viewModel.saveToService(listOf(event))
    if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "EventViewModel createEvent  $code")
    }
    viewModel.setLoading(false)
    return code
}
