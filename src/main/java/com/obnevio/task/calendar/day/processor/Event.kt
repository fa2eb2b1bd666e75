package com.obnevio.task.calendar.day.processor

/**
 * One block drawn in the day and week views: a calendar event (nature 1), a device calendar event
 * (2) or a task (3), with its span in day numbers and minutes of the day, and the rectangle and
 * column the layout gives it.
 */
class Event : Cloneable {
    var id: Long = 0L
    var guid: String = ""
    var title: String? = null
    var createTimeMillis: Long = 0L
    /** 1 calendar event, 2 device calendar event, 3 task. */
    var eventNatureType: Int = 0
    var canEdit: Boolean = false
    var allDay: Boolean = false
    var hasFinished: Boolean = false

    var startMillis: Long = 0L
    var endMillis: Long = 0L
    /** Day numbers of CalendarDateHelper.toDayNumber. */
    var startDay: Int = 0
    var endDay: Int = 0
    /** Minutes after midnight. */
    var startTime: Int = 0
    var endTime: Int = 0

    /** For an event split at midnight: 1 for the part before, 2 for the part after. */
    var dayOfTheSpan: Int = 0

    var column: Int = 0
    var left: Float = 0F
    var right: Float = 0F
    var top: Float = 0F
    var bottom: Float = 0F

    /** First minute of [day] the event covers: its start on its first day, else midnight. */
    fun getStartMinuteForDay(day: Int): Int = if (day == startDay) startTime else 0

    /** Last minute of [day] the event covers: its end on its last day, else the day's end. */
    fun getEndMinuteForDay(day: Int): Int = if (day == endDay) endTime else 24 * 60

    public override fun clone(): Any = super.clone()
}
