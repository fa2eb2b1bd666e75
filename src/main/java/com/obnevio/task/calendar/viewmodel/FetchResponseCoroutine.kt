package com.obnevio.task.calendar.viewmodel

/**
 * Returns null when loadResponse yields nothing.
 */
internal suspend fun AttendeeViewModel.fetchResponseCoroutine(): FetchEventResponse? {
    return loadResponse()
}
