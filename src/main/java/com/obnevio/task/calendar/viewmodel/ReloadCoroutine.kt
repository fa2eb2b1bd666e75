package com.obnevio.task.calendar.viewmodel

internal suspend fun reloadCoroutine(viewModel: EventViewModel): Any? {
    // Reload reads the event being edited again, from the database and then the service.
    return initDataCoroutine(viewModel, viewModel.getEventData(), viewModel.isCreateMode)
}
