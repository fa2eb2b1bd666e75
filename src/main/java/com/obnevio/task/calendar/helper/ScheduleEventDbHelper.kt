/*
 * Reads and writes schedule events, attendees and attendee rights in the active account's SQLite
 * database. Most public suspend methods move the work to Dispatchers.IO and hand it to a private
 * inner class that is called through its invoke operator and either fills a list passed in by the
 * caller or returns a value. Most methods catch failures with runCatching, log them and return a
 * default such as an empty list, -1, 0 or null. Events read back usually get eventUid set to guid
 * when it is empty, are converted to local time by ScheduleOperationHelper, and get an eventRight
 * looked up from their share id and the current user id. The database is fetched again on every
 * call, so the helper itself keeps no data between calls.
 */
package com.obnevio.task.calendar.helper

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.calendar.SystemCalendar
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleAttendee
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleShareEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2 as LOGGER
import java.util.Calendar
import java.util.regex.Pattern

class ScheduleEventDbHelper {

    /**
     * Computed on first use and then reused by every insert, update and delete on the event table.
     */
    private val eventTableName by lazy { EventTableName() }

    private val attendeeTableName by lazy { "event_attendee_table" }

    /**
     * Links an event share id to an attendee id and stores that attendee's right; upserted in
     * updateOrInsertAttendeeRight and joined with the attendee table in findAttendees and
     * findAttendeeRight.
     */
    private val attendeeRelationTableName by lazy { "event_relation_attendee_table" }

    companion object {

        /**
         * Exact match on event_uid, limited to rows with active = 0 that carry an rrule; used by
         * QueryInactiveRecurringEvent.
         */
        private const val sInactiveRecurringEventQuery =
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid = ? AND rrule IS NOT NULL "

        /**
         * Callers append '%' to the bound value, so this is a prefix match; LIKE also treats any
         * '_' or '%' already inside the value as a wildcard.
         */
        private const val sInactiveEventQueryWithUid =
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid LIKE ? "

        /** The rows of a share id; an event without a share id goes by its own id (guid). */
        private const val sShareIdOrOwnId = "(share_id = ? OR (IFNULL(share_id, '') = '' AND guid = ?))"

        /**
         * Same prefix match as above, narrowed to rows that carry an rrule.
         */
        private const val sInactiveRecurringEventQueryWithUid =
            "SELECT * FROM  event_schedule_table WHERE active = 0 AND event_uid LIKE ? AND rrule IS NOT NULL "
    }

    /**
     * Resolved on every access rather than cached, so it always points to the database of
     * whichever account is active at that moment.
     */
    internal val database: SQLiteDatabase
        get() = getAccountDatabase()

    /**
     * Callers that group writes must call beginTransaction, then commitTransaction, then
     * endTransaction; ending without commitTransaction rolls the writes back. Failures in all
     * three are dropped without logging.
     */
    internal fun beginTransaction() {
        kotlin.runCatching {
            getAccountDatabase().beginTransaction()
        }
    }

    internal fun commitTransaction() {
        kotlin.runCatching {
            getAccountDatabase().setTransactionSuccessful()
        }
    }

    internal fun endTransaction() {
        kotlin.runCatching {
            getAccountDatabase().endTransaction()
        }
    }

    /**
     * Throws when the active account has no database; most callers run this inside runCatching, so
     * the throw turns into their default result.
     */
    private fun getAccountDatabase(): SQLiteDatabase {
        return AppComponents.accountManager().activeAccountOrDefault.database!!.writableDatabase
    }

    /**
     * The list is filled while the query runs, so after a failure the caller gets the events
     * collected before it, not an empty list.
     */
    suspend fun loadDirtyEvents(): MutableList<ScheduleEvent> {
        val eventList = ArrayList<ScheduleEvent>()
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                LoadDirtyEvents(eventList)()
            }
        }.onFailure {
            LOGGER.e { "loadDirtyEvents error ${it.message}" }
        }
        return eventList
    }

    /**
     * Results are added in a fixed order: cached events first, then non-repeating events from the
     * database, then device calendar events. A failure at any step discards everything collected
     * so far and returns an empty list.
     */
    suspend fun loadEventFromDB(dayBegin: Long, dayEnd: Long): List<ScheduleEvent> {
        val result = ArrayList<ScheduleEvent>()
        return kotlin.runCatching {

            result.addAll(ScheduleEventCacheDataHelper.loadEvents(dayBegin, dayEnd))

            val nonRepeatEvent = withContext(Dispatchers.IO) {
                loadUnRepeatEvent(dayEnd, dayBegin)
            }
            result.addAll(nonRepeatEvent)

            //当日历同步开启时才会读取设备日历的数据
            val context = Evernote.getAppContext()
            if (SystemCalendar.isSystemCalendarSubscribed(context)) {
                val systemEventList = withContext(Dispatchers.IO) {
                    loadSystemEvents(dayBegin, dayEnd, context)
                }
                result.addAll(systemEventList)
            }

            result
        }.onFailure {
            LOGGER.e { "loadDayEventFromDB error ${it.message}" }
        }.getOrDefault(emptyList())
    }

    /**
     * A null list is merged as an empty list.
     */
    suspend fun mergeAttendeeData(attendees: List<ScheduleShareEntity>?){
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                InsertAttendees(attendees ?: emptyList())
            }
        }.onFailure {
            // InsertAttendees ends its own transaction, also on failure. Failures are logged and
            // swallowed, so callers never see them.
            LOGGER.e { "mergeEventData error ${it.message}" }
        }
    }

    /**
     * Returns true only when every group is merged without throwing.
     */
    suspend fun mergeEventData(
            eventBeginShareId: String?,
            eventsList: List<ScheduleEvent>?,
            shouldClearDirtyData: Boolean
    ): Boolean {
        return kotlin.runCatching {
            withContext(Dispatchers.IO) {
                // Events without a share id are each merged under their own id (their guid).
                val groups = if (eventBeginShareId.isNullOrEmpty()) (eventsList ?: emptyList()).groupBy { it.guid }
                             else mapOf(eventBeginShareId to (eventsList ?: emptyList()))
                // Groups are merged one after another, so when a later group throws, earlier
                // groups are not undone here.
                groups.forEach { (id, events) -> mergeEventData(events, id, shouldClearDirtyData) }
            }
        }.onFailure {
            // Each merge ends its own transaction, also on failure. Any failure, including an
            // inserted row count of zero, only shows up in the returned Boolean.
            LOGGER.e { "mergeEventData error ${it.message}" }
        }.isSuccess
    }

    /**
     * Writes the guid into eventUid of the passed event when it is empty, so the caller's object
     * is changed too. Returns the new row id, or -1 on error.
     */
    internal fun insertEvent(event: ScheduleEvent): Long {
        return runCatching {
            if (event.eventUid.isNullOrEmpty()) {
                event.eventUid = event.guid
            }
            getAccountDatabase().insert(eventTableName, null, event.toContentValues())
        }.onFailure {
            LOGGER.e { "insertEvent error ${it.message}" }
        }.getOrDefault(-1)
    }

    /**
     * Returns the number of updated rows when the update matched, otherwise the result of
     * insertEvent; for example 1 after an update, or a new row id such as 42, or -1 when both
     * fail.
     */
    fun updateOrInsertEvent(event: ScheduleEvent): Long {
        if (event.eventUid.isNullOrEmpty()) {
            event.eventUid = event.guid
        }
        var ret = runCatching {
            // The update only touches a stored row whose client_update_time is not newer than the
            // event's. A newer stored row therefore gives 0 updated rows, and an insert is tried
            // instead; what that insert does with an existing guid depends on the table's
            // constraints.
            getAccountDatabase().update(
                    eventTableName, event.toContentValues(),
                    "guid = ? AND client_update_time <= ?",
                    arrayOf(event.guid.toString(), event.clientUpdateTime.toString())
            )
        }.onFailure {
            LOGGER.e { "insertEvent error ${it.message}" }
        }.getOrDefault(-1).toLong()

        if (ret <= 0)
            ret = insertEvent(event)

        LOGGER.d { "updateOrInsertEvent $ret" }
        return ret
    }

    /**
     * A null share id is passed on as an empty string; failures are dropped without logging.
     */
    suspend fun updateClientUpdateTimeByShareId(shareId: String?, newUpdateTime: Long) {
        kotlin.runCatching {
            withContext(Dispatchers.IO) {
                UpdateClientUpdateTime(shareId ?: "", newUpdateTime)
            }
        }
    }

    /**
     * Returns the number of deleted rows (0 when the guid is absent), or -1 on error.
     */
    fun deleteEvent(guid: String): Int {
        return runCatching {
            getAccountDatabase().delete(eventTableName, "guid = ? ", arrayOf(guid))
        }.onFailure {
            LOGGER.e { "deleteEvent error ${it.message}" }
        }.getOrDefault(-1)
    }

    /**
     * Deletes the rows of a share id, or the row whose own guid equals it when it has no share id.
     * Attendee links are removed only when rows were deleted and isMaster is true; the result of
     * that removal is ignored.
     */
    fun deleteEventByShareId(shareId: String, isMaster: Boolean): Int {
        return runCatching {
            LOGGER.d { "deleteEventByShareId $shareId" }

            if (shareId.isEmpty())
                // runCatching is inline, so this returns -1 from the whole method without touching
                // the database.
                return -1

            val ret = getAccountDatabase().delete(eventTableName, "$sShareIdOrOwnId ", arrayOf(shareId, shareId))

            if (ret > 0 && isMaster)
            //删除事件的时候应同时删除关联attendees
                deleteAttendees(shareId)

            ret
        }.onFailure {
            LOGGER.e { "deleteEventByShareId error ${it.message}" }
        }.getOrDefault(-1)
    }

    /**
     * Returns rows as stored: no active filter, no time zone conversion and no eventRight lookup,
     * unlike the other finders. Failures are dropped without logging.
     */
    internal suspend fun findEventByShareId(shareId: String?, isMaster: Boolean): List<ScheduleEvent> {
        if (shareId.isNullOrEmpty())
            return emptyList()

        val list = ArrayList<ScheduleEvent>()
        runCatching {
            withContext(Dispatchers.IO) {
                QueryEventsByShareId(shareId, list)()
            }
        }
        return list
    }

    // Part of the uid before the first '_', 'R', '|' or '@'
    private fun getUidTag(uid: String?): String {
        // Example: "abc_R1@x" gives "abc". Inside the character class '|' is a literal, and only
        // an uppercase 'R' splits.
        return if (uid.isNullOrEmpty())
                   ""
               else {
                   runCatching {
                       // A uid made only of separators, such as "__", splits into an empty array;
                       // the index then throws, and getOrElse turns that into "".
                       val tokens = Pattern.compile("[_R|@]").split(uid)
                       tokens[0]
                   }.getOrElse {
                       ""
                   }
               }
    }

    /**
     * Returns the list whatever LoadRemindedEvents added to it; failures are dropped without
     * logging.
     */
    suspend fun loadReminderEvent(): MutableList<ScheduleEvent> {
        val eventList = ArrayList<ScheduleEvent>()
        runCatching {
            withContext(Dispatchers.IO) {
                LoadRemindedEvents(eventList)
            }
        }
        return eventList
    }

    /**
     * The uid is used as the prefix as given, not cut down by getUidTag; "abc" matches "abc",
     * "abc_1" and "abcdef".
     */
    suspend fun findRepeatEventByUidLike(uid: String?): MutableList<ScheduleEvent> {
        val eventList = ArrayList<ScheduleEvent>()

        if (uid.isNullOrEmpty())
            return eventList

        runCatching {
            withContext(Dispatchers.IO) {
                QueryInactiveRecurringEventsByUidPrefix(uid, eventList)()
            }
        }
        LOGGER.d { "findAllRepeatEventByUid done ${eventList.size}" }
        return eventList
    }

    /**
     * The uid is first cut down to its tag, so "abc_R1" searches "abc%". Recurring and
     * non-recurring rows both match.
     */
    suspend fun findEventByUidLike(uid: String?): List<ScheduleEvent> {
        val uidPrefix = getUidTag(uid)

        if (uidPrefix.isEmpty())
            return emptyList()

        val eventList = ArrayList<ScheduleEvent>()
        runCatching {
            withContext(Dispatchers.IO) {
                QueryInactiveEventsByUidPrefix(uidPrefix, eventList)()
            }
        }
        return eventList
    }

    /**
     * Exact uid match; null when nothing matches or the query fails.
     */
    suspend fun findRepeatEventByUid(uid: String?): ScheduleEvent? {
        if (uid.isNullOrEmpty())
            return null
        return runCatching {
            withContext(Dispatchers.IO) {
                QueryInactiveRecurringEvent(uid)()
            }
        }.getOrNull()
    }

    /**
     * Returns the updated row count when the link exists, otherwise the inserted row id cut to Int
     * (-1 when the insert fails); 0 when an exception is caught.
     */
    fun updateOrInsertAttendeeRight(right: EventRight, eventShareId: String, attendeeId: String): Int {
        return runCatching {
            val values = ContentValues()
            values.put("attendee_right", right.value)
            values.put("event_share_id", eventShareId)
            values.put("attendee_id", attendeeId)
            var ret = getAccountDatabase().update(attendeeRelationTableName, values,
                    "event_share_id = ? AND attendee_id = ?", arrayOf(eventShareId, attendeeId))

            if (ret <= 0) {
                ret = getAccountDatabase().insert(attendeeRelationTableName, null, values).toInt()
                LOGGER.d { "updateOrInsertAttendeeRight insert row = $ret" }
            }
            ret
        }.getOrDefault(0)
    }

    /**
     * Returns the last readable row with this guid and active = 0, with eventUid filled in,
     * converted to local time and given the current user's right.
     */
    fun findEventByGuid(guid: String): ScheduleEvent? {
        if (guid.isEmpty())
            return null

        val db = getAccountDatabase()
        val userId = getCurrentUserId()
        return runCatching {
            db.rawQuery("SELECT * FROM event_schedule_table WHERE guid = ? AND active = 0", arrayOf(guid)).use {
                var e: ScheduleEvent? = null
                while (it.moveToNext()) {
                    val event = ScheduleEvent.fromCursor(it)
                    event?.run {
                        if (eventUid.isNullOrEmpty()) {
                            eventUid = this.guid
                        }
                        ScheduleOperationHelper.instance.convertToLocalTimeZone(this)
                        eventRight = findAttendeeRight(shareId.toString(), userId)
                        e = event
                    }
                }
                e
            }
        }.getOrNull()
    }

    /**
     * The join keeps only links whose attendee row exists; rows that fromCursor cannot read are
     * skipped. Returns an empty list on error.
     */
    fun findAttendees(eventShareId: String): List<ScheduleAttendee> {
        return kotlin.runCatching {
            val attendeeList = ArrayList<ScheduleAttendee>()
            getAccountDatabase().rawQuery(
                "SELECT event_relation_attendee_table.*,event_attendee_table.* FROM event_relation_attendee_table " +
                        "INNER JOIN event_attendee_table ON event_relation_attendee_table.attendee_id = event_attendee_table.attendee_id " +
                        "WHERE event_share_id = ? ",
                arrayOf(eventShareId)
            ).use {
                while( it.moveToNext()){
                    ScheduleAttendee.fromCursor(it)?.also {
                        attendeeList.add(it)
                    }
                }
            }
            return@runCatching attendeeList
        }.onFailure {
            LOGGER.e { "findAttendees error ${it.message} eventShareId = $eventShareId " }
        }.getOrDefault(listOf())
    }

    /**
     * Only the first matching row counts. EDIT_AND_SHARE is returned when there is no link, when
     * the row cannot be read, or when the query fails.
     */
    fun findAttendeeRight(eventShareId: String?, uid: String): EventRight {
        var result = EventRight.EDIT_AND_SHARE
        kotlin.runCatching {
            val cursorResult =  getAccountDatabase().rawQuery(
                    "SELECT event_relation_attendee_table.*,event_attendee_table.* FROM event_relation_attendee_table " +
                            "INNER JOIN event_attendee_table ON event_relation_attendee_table.attendee_id = event_attendee_table.attendee_id " +
                            "WHERE event_share_id = ? " +
                            " AND event_relation_attendee_table.attendee_id = ? ",
                    arrayOf(eventShareId, uid)
            ).use {
                if (it.moveToNext()) {
                    return@use ScheduleAttendee.fromCursor(it)
                }
                return@use null
            }
            result = cursorResult?.eventRight ?: EventRight.EDIT_AND_SHARE
        }.onFailure {
            LOGGER.e { "findAttendee error ${it.message} eventShareId = $eventShareId  uid=$uid " }
        }
        return result
    }

    /**
     * Upsert keyed by attendee_id: returns the updated row count, or the inserted row id when no
     * row matched; -1 for an empty id or on error.
     */
    fun insertAttendee(attendee: ScheduleAttendee): Int {

        if (attendee.attendeeId.isNullOrEmpty()) {
            return -1
        }

        return kotlin.runCatching {
            var ret = getAccountDatabase().update(attendeeTableName, attendee.toContentValues(), "attendee_id = ? ", arrayOf(attendee.attendeeId.toString()))
            if (ret <= 0)
                ret = getAccountDatabase().insert(attendeeTableName, null, attendee.toContentValues())
                        .toInt()

            LOGGER.d { "insertAttendee row = $ret" }

            return@runCatching  ret
        }.onFailure {
            LOGGER.e { "insertAttendee error ${it.message}" }
        }.getOrDefault(-1)
    }

    /**
     * Removes only the links of the share id; rows in the attendee table stay, so other events can
     * still use them.
     */
    fun deleteAttendees(eventShareId: String?): Int {
        return kotlin.runCatching {
            val result = getAccountDatabase().delete(
                    attendeeRelationTableName,
                    "event_share_id = ? ", arrayOf(eventShareId))
            LOGGER.d { "deleteAttendees result = $result" }

            result
        }.onFailure {
            LOGGER.e { "deleteAttendees error ${it.message}" }
        }.getOrDefault(-1)
    }

    /**
     * Returns 0 on error, the same as when no link matched.
     */
    fun deleteAttendee(eventShareId: String?, attendeeId: String): Int {
        return kotlin.runCatching {
            getAccountDatabase().delete(attendeeRelationTableName,
                    "event_share_id = ? AND attendee_id = ?", arrayOf(eventShareId, attendeeId))
        }.getOrDefault(0)
    }

    /**
     * Selects rows with active = 0 that have a nonzero repeat_style or any rrule; a row with
     * repeat_style NULL and no rrule does not match, because NULL != 0 is not true.
     */
    private fun queryRepeatEvents(): List<ScheduleEvent> {
        return kotlin.runCatching {
            val db = getAccountDatabase()
            val list = mutableListOf<ScheduleEvent>()
            // Despite its name, this holds the current user id, which is passed as the attendee id
            // for each right lookup.
            val shareId  = getCurrentUserId()
            db.rawQuery(
                    "SELECT * FROM event_schedule_table WHERE active = 0 AND (repeat_style != 0 OR rrule IS NOT NULL)",
                    null
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    ScheduleEvent.fromCursor(cursor)?.let { event ->
                        if (event.eventUid.isNullOrEmpty()) {
                            event.eventUid = event.guid
                        }
                        event.eventRight = findAttendeeRight(event.shareId.toString(), shareId)
                        ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
                        list.add(event)
                    }
                }
            }


            list
        }.onFailure {
            LOGGER.e { "queryRepeatEvent error ${it.message}" }
        }.getOrDefault(listOf())
    }

    /**
     * Returns "" when the account or its user id cannot be read; a lookup with "" normally finds
     * no link, so rights fall back to EDIT_AND_SHARE.
     */
    fun getCurrentUserId() : String{
        return kotlin.runCatching {
            AppComponents.accountManager().activeAccountOrDefault.getUserId().toString()
        }.getOrDefault("")
    }

    internal suspend fun getValidRepeatEvents(): List<ScheduleEvent> {
        val result =  kotlin.runCatching {
            withContext(Dispatchers.IO) {
                GetValidRepeatEvents()()
            }
        }.onFailure {
            LOGGER.e { "getValidRepeatEvents error ${it.message}" }
        }.getOrDefault(listOf())

        return result
    }

    /**
     * Counts repeating series by uid tag, not by row. Example: uids "abc_1", "abc_2" and "xyz"
     * give tags abc, abc and xyz, so the count is 2. All events whose tag is empty count as one.
     */
    suspend fun getValidRepeatEventCount() : Int {
        return kotlin.runCatching {
            val events = getValidRepeatEvents()
            val uniqueUidSet = mutableMapOf< String, MutableList<ScheduleEvent>>()
            events.forEach { event ->

                if (event.eventUid.isNullOrEmpty()) {
                    event.eventUid = event.guid
                }

               val uid = getUidTag(event.eventUid)

               var list = uniqueUidSet[uid]
               if(list == null) {
                   list = mutableListOf(event)
                   uniqueUidSet[uid] = list
               }
                else
                    list.add(event)
            }

            val size = uniqueUidSet.keys.size
            LOGGER.d { "getValidRepeatEventCount count $size"}
            size
        }.onFailure {
            LOGGER.e { "getValidRepeatEventCount error ${it.message}" }
        }.getOrDefault(0)
    }

    /**
     * A null share id is queried as an empty string; returns 0 on failure.
     */
    suspend fun getLocalUpdateTimeByShareId(shareId:String?) : Long {
        return runCatching {
            withContext(Dispatchers.IO) {
                QueryLatestUpdateTime(shareId ?: "")()
            }
        }.getOrDefault(0L)
    }

    /**
     * This and the delegates below run on the caller's dispatcher and do not catch errors, so
     * exceptions reach the caller.
     */
    suspend fun findInactiveEventsByMatchingUID(uid: String, dataList: MutableList<ScheduleEvent>) {
        QueryInactiveEventsByUidPrefix(uid, dataList)()
    }

    suspend fun findInactiveMatchingRecurringEvent(uid: String): ScheduleEvent? {
        return QueryInactiveRecurringEvent(uid)()
    }

    suspend fun findInactiveMatchingRecurringEventWithUid(uid: String, dataList: MutableList<ScheduleEvent>) {
        QueryInactiveRecurringEventsByUidPrefix(uid, dataList)()
    }

    suspend fun loadDirtyEvents(dataList: MutableList<ScheduleEvent>) {
        return LoadDirtyEvents(dataList)()
    }

    suspend fun getLatestUpdateTimeForShareId(shareId: String): Long {
        return QueryLatestUpdateTime(shareId)()
    }

    /**
     * Adds each readable inactive row whose event_uid starts with uid, after a right lookup for
     * the current user and conversion to local time.
     */
    private inner class QueryInactiveEventsByUidPrefix(
        private val uid: String,
        private val dataList: MutableList<ScheduleEvent>
    ) {
        suspend operator fun invoke() {
            val selectionArgs = arrayOf(buildString {
                append(uid)
                append('%')
            })
            val organizerId = getCurrentUserId()
            database.rawQuery(sInactiveEventQueryWithUid, selectionArgs)
                ?.use {
                    while (it.moveToNext()) {
                        val event = ScheduleEvent.fromCursor(it)
                        if (event != null) {
                            event.eventRight = findAttendeeRight(event.shareId.toString(), organizerId.toString())
                            ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
                            dataList.add(event)
                        }
                    }
                }
        }
    }

    /**
     * Every row overwrites the result, so the last row decides it; a last row that fromCursor
     * cannot read gives null. No right lookup is done here.
     */
    private inner class QueryInactiveRecurringEvent(private val eventUid: String) {
        suspend operator fun invoke(): ScheduleEvent? {
            val selectionArgs = arrayOf(eventUid)
            var recurringEvent: ScheduleEvent? = null
            database.rawQuery(sInactiveRecurringEventQuery, selectionArgs)
                ?.use {
                    while (it.moveToNext()) {
                        recurringEvent = ScheduleEvent.fromCursor(it)
                        val event = recurringEvent ?: continue
                        ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
                    }
                }
            return recurringEvent
        }
    }

    /**
     * Same as QueryInactiveEventsByUidPrefix, but only for rows that carry an rrule.
     */
    private inner class QueryInactiveRecurringEventsByUidPrefix(
        private val eventUid: String,
        private val dataList: MutableList<ScheduleEvent>
    ) {
        suspend operator fun invoke() {
            val selectionArgs = arrayOf(buildString {
                append(eventUid)
                append('%')
            })
            val organizerId = getCurrentUserId()
            database.rawQuery(sInactiveRecurringEventQueryWithUid, selectionArgs)
                ?.use {
                    while (it.moveToNext()) {
                        val event = ScheduleEvent.fromCursor(it)
                        if (event != null) {
                            event.eventRight =
                                findAttendeeRight(event.shareId.toString(), organizerId.toString())
                            ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
                            dataList.add(event)
                        }
                    }
                }
        }
    }

    /**
     * Example: matching rows with client_update_time 0 and 0 and sync_time 500 and 900 give 0 from
     * the first query, so 900 is returned. Values of 0 or below count as no client update time.
     */
    private inner class QueryLatestUpdateTime(private val shareId: String) {
        operator fun invoke(): Long {
            val latestTime = firstLong("SELECT client_update_time FROM event_schedule_table WHERE $sShareIdOrOwnId ORDER BY client_update_time DESC")
            if (latestTime > 0L) {
                return latestTime
            }
            // Fall back to the last sync time when no client update time is stored
            return firstLong("SELECT sync_time FROM event_schedule_table WHERE $sShareIdOrOwnId ORDER BY sync_time DESC")
        }

        /** The first row's first column, or 0 when no row matches this shareId. */
        private fun firstLong(query: String): Long =
            database.rawQuery(query, arrayOf(shareId, shareId))
                ?.use { if (it.moveToFirst()) it.getLong(0) else 0L } ?: 0L
    }

    /**
     * Matches rows whose share_id is shareId, plus rows without a share id whose guid is shareId.
     */
    private inner class QueryEventsByShareId(
        private val shareId: String,
        private val dataList: MutableList<ScheduleEvent>
    ) {
        operator fun invoke() {
            database.rawQuery("SELECT * FROM  event_schedule_table WHERE $sShareIdOrOwnId", arrayOf(shareId, shareId))?.use {
                while (it.moveToNext()) {
                    val event = ScheduleEvent.fromCursor(it)
                    if (event != null) {
                        dataList.add(event)
                    }
                }
            }
        }
    }

    /**
     * Keeps repeating events organized by the current user whose rule is usable, did not end
     * before the event starts, and still has a last occurrence on or after the start of today.
     */
    private inner class GetValidRepeatEvents {
        suspend operator fun invoke(): List<ScheduleEvent> {
            val dataList = mutableListOf<ScheduleEvent>()
            val repeatEventList = queryRepeatEvents()
            val accountId = getCurrentUserId()
            repeatEventList.forEach {
                if (it.organizerId != accountId) {
                    return@forEach
                }
                if (it.rrule.isNullOrEmpty() && it.repeatStyle == 0) {
                    return@forEach
                }
                val rule = RecurrenceRule.create(it.rrule, it.repeatExtra, it.repeatStyle)
                val until = RecurrenceRuleHelper.toMillis(rule.until, it.allDay)
                // An until that is set (> 0) but earlier than the event's start means the rule
                // ends before its first occurrence.
                if (!rule.ruleAvailable() || (until > 0L && until < it.eventStartTime)) {
                    return@forEach
                }
                val lastOccurrence = RecurrenceRuleHelper.getLastOccurrence(it)
                // A last occurrence of 0 counts as no occurrence, so the event is dropped.
                if (lastOccurrence == 0L) {
                    return@forEach
                }
                val duration = startOfDayMillis(allDay = it.allDay)
                // Example: with today starting at T, a last occurrence at T - 1 is dropped and one
                // at T is kept; a negative value passes this check.
                if (lastOccurrence > 0L && lastOccurrence < duration) {
                    return@forEach
                }
                if (it.eventUid.isNullOrEmpty()) {
                    it.eventUid = it.guid
                }
                dataList.add(it)
            }
            LOGGER.d { "getValidRepeatEvents: ${dataList.size}" }
            return dataList
        }
    }

    /**
     * Each key loads every row of its group through findEventByShareId, clean rows included.
     * Example: rows (share S, dirty), (share S, clean) and (no share, guid G, dirty) give keys S
     * and G, which load both S rows and the G row.
     */
    private inner class LoadDirtyEvents(private val dataList: MutableList<ScheduleEvent>) {
        suspend operator fun invoke() {
            // DISTINCT means each shareId is queried only once, even when many of its rows are
            // dirty. A row without a share id is queried by its own id (guid).
            database.rawQuery("SELECT DISTINCT IFNULL(NULLIF(share_id, ''), guid) FROM  event_schedule_table WHERE dirty = 1 ",
                null
            )
                ?.use {
                    while (it.moveToNext()) {
                        // A NULL key becomes "", for which findEventByShareId returns nothing.
                        val shareId = it.getString(0) ?: ""
                        LOGGER.d { "loadDirtyEvents shareId = $shareId" }
                        dataList.addAll(findEventByShareId(shareId, true))
                    }
                }
        }
    }

    /** Start of the current day in milliseconds, local time. */
    private fun startOfDayMillis(allDay: Boolean): Long {
        // Uses the default time zone and the current time, then sets the time of day to zero.
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }
}
