package com.obnevio.task.calendar.helper

import android.support.v4.media.session.e_2
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent

class ScheduleEventDbHelper {

    private val eventRelationAttendeeTable by lazy { "event_relation_attendee_table" }

    private val eventAttendeeTable by lazy { "event_attendee_table" }

    companion object {

        private const val sInactiveRecurringEventQuery =
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid = ? AND rrule IS NOT NULL "

        private const val sInactiveEventQueryWithUid =
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid LIKE ? "

        private const val sInactiveRecurringEventQueryWithUid =
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid LIKE ? AND rrule IS NOT NULL "
    }

    suspend fun findInactiveEventsByMatchingUID(uid: String, dataList: MutableList<ScheduleEvent>) {
        QueryInactiveEventsByUidPrefix(uid, dataList)()
    }

    suspend fun findInactiveMatchingRecurringEvent(uid: String): ScheduleEvent? {
        return QueryInactiveRecurringEvent(uid)()
    }

    suspend fun findInactiveMatchingRecurringEventWithUid(uid: String, dataList: MutableList<ScheduleEvent>) {
        QueryInactiveRecurringEventsByUidPrefix(uid, dataList)()
    }

    suspend fun findEventByShareId(shareId: String, bFinishCalendarEdit: Boolean): MutableList<ScheduleEvent> {
        val dataList = mutableListOf<ScheduleEvent>()
        QueryEventsByShareId(shareId, dataList)()
        // Due-date events found by shareId are swapped for the current user's full due-date list,
        // and only when at least one was removed. That list goes at index 0, so due-date events
        // always come before the others. While edit mode is active, the rows are returned as
        // stored.
        if (bFinishCalendarEdit && !CalendarEditManager.instance.isInEditMode) {
            val size = dataList.size
            dataList.removeAll { it.isDueDateEvent() }
            if (size != dataList.size) {
                val allDueDateEvents = dueDateEventListOfTheCurrentUser
                dataList.addAll(0, allDueDateEvents)
            }
        }
        return dataList
    }

    suspend fun getValidRepeatEvents(): List<ScheduleEvent> {
        return GetValidRepeatEvents()()
    }

    suspend fun loadDirtyEvents(dataList: MutableList<ScheduleEvent>) {
        return LoadDirtyEvents(dataList)()
    }

    suspend fun getLatestUpdateTimeForShareId(shareId: String): Long {
        return QueryLatestUpdateTime(shareId)()
    }

    private inner class QueryInactiveEventsByUidPrefix(
        private val uid: String,
        private val dataList: MutableList<ScheduleEvent>
    ) {
        suspend operator fun invoke() {
            // The trailing '%' turns this into a LIKE prefix match, so "abc" also matches "abc-1"
            // and "abcd". Any '%' or '_' already in uid also act as wildcards.
            val selectionArgs = arrayOf(buildString {
                append(uid)
                append('%')
            })
            val organizerId = currentUserId
            getDatabase().rawQuery(sInactiveEventQueryWithUid, selectionArgs)
                ?.use {
                    while (it.moveToNext()) {
                        val event = ScheduleEvent.fromCursor(it)
                        if (event != null) {
                            // The attendee right is looked up from this event's shareId paired
                            // with the current user id. If either is null, toString() makes it the
                            // text "null".
                            event.eventRight = findAttendeeRight(event.shareId.toString(), organizerId.toString())
                            EventTimeZoneHelper.instance.convertToLocalTimeZone(event)
                            dataList.add(event)
                        }
                    }
                }
        }
    }

    private inner class QueryInactiveRecurringEvent(private val eventUid: String) {
        suspend operator fun invoke(): ScheduleEvent? {
            val selectionArgs = arrayOf(eventUid)
            var recurringEvent: ScheduleEvent? = null
            getDatabase().rawQuery(sInactiveRecurringEventQuery, selectionArgs)
                ?.use {
                    // Every matching row is converted, but only the last one read is returned. A
                    // row that fails to parse sets the result back to null, and the next row can
                    // replace it.
                    while (it.moveToNext()) {
                        recurringEvent = ScheduleEvent.fromCursor(it)
                        val event = recurringEvent ?: continue
                        EventTimeZoneHelper.instance.convertToLocalTimeZone(event)
                    }
                }
            return recurringEvent
        }
    }

    private inner class QueryInactiveRecurringEventsByUidPrefix(
        private val eventUid: String,
        private val dataList: MutableList<ScheduleEvent>
    ) {
        suspend operator fun invoke() {
            val selectionArgs = arrayOf(buildString {
                append(eventUid)
                append('%')
            })
            val organizerId = currentUserId
            getDatabase().rawQuery(sInactiveRecurringEventQueryWithUid, selectionArgs)
                ?.use {
                    while (it.moveToNext()) {
                        val event = ScheduleEvent.fromCursor(it)
                        if (event != null) {
                            event.eventRight =
                                findAttendeeRight(event.shareId.toString(), organizerId.toString())
                            EventTimeZoneHelper.instance.convertToLocalTimeZone(event)
                            dataList.add(event)
                        }
                    }
                }
        }
    }

    private inner class QueryLatestUpdateTime(private val shareId: String) {
        operator fun invoke(): Long {
            // Rows come back newest first, so only the first row is read: the largest
            // client_update_time for this shareId. A value of 0 counts as "not recorded" and sends
            // the lookup on to sync_time.
            var latestTime = 0L
            var query = "SELECT client_update_time FROM event_schedule_table WHERE share_id = ? ORDER BY client_update_time DESC"
            var selectionArgs = arrayOf(shareId)
            getDatabase().rawQuery(query, selectionArgs)
                ?.use {
                    // moveToFirst's result is ignored, so when no row matches for this shareId the
                    // getLong(0) read happens on an empty cursor.
                    it.moveToFirst()
                    latestTime = it.getLong(0)
                }
            if (latestTime > 0L) {
                return latestTime
            }
            // Fall back to the last sync time when no client update time is stored
            query = "SELECT sync_time FROM event_schedule_table WHERE share_id = ? ORDER BY sync_time DESC"
            selectionArgs = arrayOf(shareId)
            latestTime = getDatabase().rawQuery(query, selectionArgs)
                ?.use {
                    it.moveToFirst()
                    it.getLong(0)
                } ?: 0L
            return latestTime
        }
    }

    private inner class QueryEventsByShareId(
        private val shareId: String,
        private val dataList: MutableList<ScheduleEvent>
    ) {
        operator fun invoke() {
            getDatabase().rawQuery("SELECT * FROM  event_schedule_table WHERE share_id = ? ", arrayOf(shareId))?.use {
                while (it.moveToNext()) {
                    val event = ScheduleEvent.fromCursor(it)
                    if (event != null) {
                        dataList.add(event)
                    }
                }
            }
        }
    }

    private inner class GetValidRepeatEvents {
        suspend operator fun invoke(): List<ScheduleEvent> {
            val dataList = mutableListOf<ScheduleEvent>()
            val repeatEventList = queryRepeatEvents()
            val accountId = e_2.f("AppComponents.accountManager()")
            repeatEventList.forEach {
                // Only events the current account organized pass this check. An event with no
                // rrule and repeatStyle 0 is not a repeat, so it is skipped.
                if (it.organizerId != accountId) {
                    return@forEach
                }
                if (it.rrule.isNullOrEmpty() && it.repeatStyle == 0) {
                    return@forEach
                }
                val rule = RecurrenceRule.fromRule(it.rrule, it.repeatExtra, it.repeatStyle)
                val until = RecurrenceRuleHelper.toMillis(rule.until, it.allDay)
                // Rule: drop the series if the rule is unusable, or if it has an end (until > 0)
                // that falls before the first start.
                if (!rule.ruleAvailable() || (until > 0L && until < it.eventStartTime)) {
                    return@forEach
                }
                val lastOccurrence = RecurrenceRuleHelper.getLastOccurrence(it)
                // A last occurrence of 0 drops the event. A positive one before the start of the
                // current day also drops it, since the series has ended. Any other value,
                // including a negative one, keeps it.
                if (lastOccurrence == 0L) {
                    return@forEach
                }
                val duration = startOfDayMillis(allDay = it.allDay)
                if (lastOccurrence > 0L && lastOccurrence < duration) {
                    return@forEach
                }
                // Events stored without an eventUid take their guid, so every returned event has a
                // uid to key on. This writes to the event in repeatEventList.
                if (it.eventUid.isNullOrEmpty()) {
                    it.eventUid = it.guid
                }
                dataList.add(it)
            }
            logd { "getValidRepeatEvents: ${dataList.size}" }
            return dataList
        }
    }

    private inner class LoadDirtyEvents(private val dataList: MutableList<ScheduleEvent>) {
        suspend operator fun invoke() {
            // DISTINCT means each shareId is queried only once, even when many of its rows are
            // dirty. A null share_id turns into an empty string and is still queried.
            getDatabase().rawQuery("SELECT DISTINCT share_id FROM  event_schedule_table WHERE dirty = 1 ",
                null
            )
                ?.use {
                    while (it.moveToNext()) {
                        val shareId = it.getString(0) ?: ""
                        logd { "loadDirtyEvents shareId = $shareId" }
                        // With true, each dirty shareId goes through the due-date swap above. If
                        // several dirty shareIds each held due-date events, the user's due-date
                        // list is added once per shareId and dataList gets duplicates.
                        dataList.addAll(findEventByShareId(shareId, true))
                    }
                }
        }
    }
}
