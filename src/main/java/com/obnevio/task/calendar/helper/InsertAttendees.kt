/*
 * Within one transaction, inserts the attendees of each share entity and writes each attendee's
 * right for that share. It logs how many attendees had either write report a positive result.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.ScheduleShareEntity
import logging.Logger2
suspend fun ScheduleEventDbHelper.InsertAttendees(entityList: List<ScheduleShareEntity>) {
    beginTransaction()
    try {
    entityList.forEach {
        val attendees = it.attendees
        // Entities with a null or empty shareId are skipped whole, so none of their attendees are
        // written.
        if (it.shareId.isNullOrEmpty()) {
            return@forEach
        }
        val shareId = it.shareId ?: return@forEach
        var size = 0
        attendees.forEach { attendee ->
            val result = insertAttendee(attendee)
            val rightResult = updateOrInsertAttendeeRight(attendee.eventRight, shareId, attendee.attendeeId)
            if (result > 0 || rightResult > 0) {
                size++
            }
        }
        val logger = Logger2.instance
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "ScheduleEventDbHelper insertAttendees result = $size")
        }
    }
    // Commits only after every entity is processed, and the finally block ends the transaction
    // even when a write throws.
    commitTransaction()
    } finally {
        endTransaction()
    }
}
