/*
 * Loads from the active account's database every row with active = 0 that has a repeat style, an
 * rrule or a recurrence id, and appends each one to dataList. Each row becomes a ScheduleEvent: an
 * empty uid is filled from guid, eventRight is looked up by share id and current user id, and the
 * times are converted to the local time zone.
 */
package com.obnevio.task.calendar.helper

import com.evernote.util.AppComponents
import android.database.Cursor
import com.obnevio.task.calendar.common.ScheduleEvent

internal fun repeatEventLoader(dataList : MutableList<ScheduleEvent>)
{
    // The !! throws if the active account has no database helper.
    val reader = AppComponents.accountManager().activeAccountOrDefault.databaseHelper!!.readableDatabase
    val uid: Int = AppComponents.accountManager().activeAccountOrDefault.getUserId()
    val sql = "SELECT * FROM event_schedule_table WHERE active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL OR recurrence_id IS NOT NULL)"
    val c: Cursor? = reader.rawQuery(sql, null)

    // use closes the cursor even if a row throws; a null cursor loads nothing.
    c?.use { item ->
        while ( item.moveToNext() )
        {
            val consumer = item.let { ScheduleEvent.fromCursor(it) }
            if (consumer != null)
            {
                if ( consumer.eventUid.isNullOrEmpty())
                {
                    consumer.eventUid = consumer.guid
                }

                consumer.eventRight = ScheduleOperationHelper.accessRepository(ScheduleOperationHelper.instance).findAttendeeRight(
                        consumer.shareId.toString(),
                        uid.toString())

                ScheduleOperationHelper.instance.convertToLocalTimeZone( consumer )
                dataList.add( consumer )
            }
        }
    }
}
