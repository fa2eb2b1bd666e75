/*
 * Fetches visible calendar-provider instances that overlap a time range and returns them as
 * ScheduleEvents converted to local time. A failure partway through returns the events collected
 * before it.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentUris
import android.content.Context
import android.provider.CalendarContract
import android.provider.CalendarContract.Instances
import com.obnevio.task.calendar.common.ScheduleEvent

fun loadSystemEvents(
    startTime: Long,
    endTime: Long,
    context: Context
): List<ScheduleEvent> {
    val events = mutableListOf<ScheduleEvent>()
    runCatching {
        val builder = CalendarContract.Instances.CONTENT_URI.buildUpon()
        // The Instances URI needs begin and then end appended as path segments.
        ContentUris.appendId(builder, startTime)
        ContentUris.appendId(builder, endTime)
        context.contentResolver.query(
            builder.build(),
            null,
            "visible=?", arrayOf("1"), null
        )?.use {
            runCatching {
                while (it.moveToNext()) {
                    val begin = it.getLong(SystemEventParser.getColumnIndexSafe(it, Instances.BEGIN))
                    val end = it.getLong(SystemEventParser.getColumnIndexSafe(it, Instances.END))
                    // Keeps strict overlaps only: for a range of 100 to 200, an instance that ends
                    // at 100 or starts at 200 is dropped.
                    if (begin < endTime && end > startTime) {
                        val event = SystemEventParser.buildEventFromCursor(it)
                        event?.also { event1 ->
                            ScheduleOperationHelper.instance.convertToLocalTimeZone(event1)
                            // All-day instances end at an exclusive midnight; setting UTC and
                            // subtracting 1000 ms keeps the end inside the last day.
                            if (event1.allDay) {
                                event1.timeZone = "UTC"
                                event1.eventEndTime = event1.eventEndTime - 1000L
                            }
                            events.add(event1)
                        }
                    }
                }
            }
        }
    }
    return events
}
