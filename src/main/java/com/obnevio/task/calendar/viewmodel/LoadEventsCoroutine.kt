package com.obnevio.task.calendar.viewmodel

class LoadEventsCoroutine(private val viewModel: EventViewModel) {

    /**
     * Delegates entirely to the view model's save; loads nothing itself.
     */
    suspend operator fun invoke() = viewModel.saveEvent()
}
