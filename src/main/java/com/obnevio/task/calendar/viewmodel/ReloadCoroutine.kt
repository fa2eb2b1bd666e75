package com.obnevio.task.calendar.viewmodel

internal suspend fun reloadCoroutine(viewModel: EventViewModel): Any? {
    // Reload runs the delete path and returns whatever it gives back.
    return viewModel.deleteEvent()
}
