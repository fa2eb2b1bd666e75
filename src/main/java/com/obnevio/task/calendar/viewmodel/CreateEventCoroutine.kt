package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import ks.b_2

internal suspend fun createEventCoroutine(viewModel: EventViewModel): CommonCode {
    // No prepared event means nothing to save, so the caller gets OPTION_NOTHING.
    val event = viewModel.prepareEvent() ?: return CommonCode.OPTION_NOTHING

    val code = viewModel.saveToService(listOf(event))
    if (b_2.c.a(3, null)) {
        b_2.c.d(3, null, null, "EventViewModel createEvent  $code")
    }
    // Loading is cleared only after the save returns, whatever code it gave.
    viewModel.setLoading(false)
    return code
}
