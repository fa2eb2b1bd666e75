package com.obnevio.task.calendar.http

/**
 * Holds the [CalendarApiService] instance.
 */
class ScheduleApiHolderAlt1 : ScheduleApiHolder()
