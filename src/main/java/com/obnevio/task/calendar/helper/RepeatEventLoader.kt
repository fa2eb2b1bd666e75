package com.obnevio.task.calendar.helper

import android.database.Cursor
import com.obnevio.task.calendar.common.ScheduleEvent

internal fun repeatEventLoader(dataList : MutableList<ScheduleEvent>)
{
    // Loads inactive-flag-0 rows that repeat by style, rrule or recurrence id.
    val reader = instance.getAccount().databaseHelper.readableDatabase
    val uid: Int = instance.getAccount().userId
    val sql = "SELECT * FROM event_schedule_table WHERE active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL OR recurrence_id IS NOT NULL)"
    val c: Cursor? = reader.rawQuery(sql, null)

    c?.use { item ->
        while ( item.moveToNext() )
        {
            val consumer = item.let { ScheduleEvent.fromCursor(it) }
            if (consumer != null)
            {
                // Rows without a uid fall back to guid so later uid grouping and lookup still find
                // them.
                if ( consumer.eventUid.isNullOrEmpty())
                {
                    consumer.eventUid = consumer.guid
                }

                // Access right is resolved per event for the current account's user.
                consumer.eventRight = instance.dbHelper.findAttendeeRight(
                        consumer.shareId.toString(),
                        uid.toString())

                // Times are shifted to local zone before being handed to callers.
                ScheduleOprHelper.convertToLocalTimeZone( consumer )
                dataList.add( consumer )
            }
        }
    }
}
