package com.obnevio.task.calendar.viewmodel

/**
 * Re-publishes the unchanged shared state through postValue, unlike postAttendee's direct
 * assignment.
 */
internal fun AttendeeViewModel.updateRightCoroutine() {
    shareStateLiveData.postValue(shareState)
}
