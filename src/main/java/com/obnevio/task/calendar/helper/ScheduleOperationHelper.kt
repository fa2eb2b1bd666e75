package com.obnevio.task.calendar.helper

import android.view.View
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.SchedulePushRequest
import com.obnevio.task.calendar.common.ShareEventRequest
import com.obnevio.task.calendar.http.ScheduleApiHolder
import com.obnevio.task.util.NetworkUtil
import java.io.IOException
import java.util.TimeZone
import logging.Logger2

/**
 * The calendar's event operations that involve the user or the schedule service: saving (pushed
 * at once when online, kept dirty for the next sync otherwise), deleting, leaving a share, moving by
 * drag, and turning service error codes into what the screen should do next.
 */
class ScheduleOperationHelper {

    internal val eventRepository: ScheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    private val apiHolder: ScheduleApiHolder by lazy { ScheduleApiHolder() }

    companion object {
        private const val TAG = "ScheduleOperationHelper"

        @JvmStatic
        val instance: ScheduleOperationHelper by lazy { ScheduleOperationHelper() }

        @JvmStatic
        fun accessRepository(helper: ScheduleOperationHelper): ScheduleEventDbHelper = helper.eventRepository

        /** Leaves a shared event; on success its local copies are removed. */
        suspend fun quitShare(event: ScheduleEvent): CommonCode = instance.quitShareInternal(event)

        /**
         * Asks how to apply a change or deletion ([option] picks the choices offered, 0 for a
         * single event); returns the chosen option, or -1 when there is no screen to ask on.
         */
        suspend fun showOperationDialog(option: Int, isDeleteOperation: Boolean, showExceptionTips: Boolean): Int {
            val activity = AppComponents.visibility().currentActivity ?: return -1
            return ScheduleDeleteDialogCoroutine(activity, isDeleteOperation, option, showExceptionTips)
        }

        /** Deletes the event [guid] as the chosen [option] says, from the occurrence at [curEventStartTime]. */
        suspend fun deleteEvent(option: Int, guid: String, curEventStartTime: Long): CommonCode {
            if (option < 0) return CommonCode.OPTION_CANCEL
            return DeleteEventAction(guid, option, curEventStartTime).invoke() as? CommonCode ?: CommonCode.OPTION_ERROR
        }

        suspend fun handleErrorCode(errorCode: CommonCode, allowShowMessage: Boolean): CommonCode =
            instance.handleErrorCode(errorCode, allowShowMessage)

        /** Offers to undo a move: 1 when kept, -2 when undone, -1 when there is no screen. */
        suspend fun showEventDragSnackbar(view: View, message: String?): Int {
            val activity = AppComponents.visibility().currentActivity ?: return -1
            return EventSyncHelper.SnackbarRevokeCoroutine(activity, view, message ?: "").invoke()
        }

        /**
         * Moves event [guid] to [startMillis]..[endMillis]. A repeating event moves only the
         * occurrence that started at [lastStartMillis]: it is excluded from the series and saved as
         * an event of its own.
         */
        suspend fun updateScheduleTimeByDrag(guid: String, startMillis: Long, endMillis: Long, lastStartMillis: Long): CommonCode {
            val event = instance.eventRepository.findEventByGuid(guid) ?: return CommonCode.OPTION_NOTHING
            if (!event.eventRight.canEdit() && event.eventRight != EventRight.DEFAULT) {
                return CommonCode.OPERATION_NOT_PERMIT
            }
            val now = System.currentTimeMillis()
            if (!event.isRepeatEvent) {
                event.eventStartTime = startMillis
                event.eventEndTime = endMillis
                event.clientUpdateTime = now
                return instance.saveEvents(listOf(event), null)
            }
            val single = event.copy(
                guid = Evernote.generateGuid(),
                rrule = null,
                exdate = null,
                exrule = null,
                rdate = null,
                repeatStyle = 0,
                recurrenceId = RecurrenceRuleHelper.toIcalDateString(lastStartMillis, event.allDay, event.timeZone),
                eventStartTime = startMillis,
                eventEndTime = endMillis,
                createTime = now,
                clientUpdateTime = now,
                syncTime = 0L
            )
            RecurrenceRuleHelper.addExdateMillis(event, lastStartMillis)
            event.clientUpdateTime = now
            return instance.saveEvents(listOf(event, single), null)
        }

        /**
         * Replaces the local copies of share [shareId] with the service's; used when the service
         * says the local copy is out of date. Returns whether the merge was stored.
         */
        suspend fun mergeEventByShareId(
            guid: String,
            eventUid: String?,
            shareId: String?,
            occurrenceStartMillis: Long,
            eventStartMillis: Long,
            isRepeatEvent: Boolean,
            pull: Boolean
        ): Boolean {
            val id = shareId?.takeIf { it.isNotEmpty() } ?: guid
            return runCatching {
                val holder = instance.apiHolder
                val response = holder.api.listSchedulesBySharedId(holder.buildAuthHeaders(), mapOf("shareId" to id)).body()
                if (response?.code != CommonCode.NONE) return false
                val events = response?.events ?: mutableListOf()
                val stored = instance.eventRepository.mergeEventData(id, events, pull)
                if (stored) {
                    ScheduleEventCacheDataHelper.updateEvents(events)
                }
                if (Logger2.isLoggable(3, null)) {
                    Logger2.log(3, null, null, "$TAG mergeEventByShareId $guid $eventUid $occurrenceStartMillis $eventStartMillis $isRepeatEvent -> $stored")
                }
                stored
            }.getOrDefault(false)
        }
    }

    fun checkNetwork(showToast: Boolean): Boolean {
        val connected = NetworkUtil.isNetworkConnected()
        if (!connected && showToast) {
            ToastUtils.showShortMessage(R.string.event_no_network)
        }
        return connected
    }

    fun mapException(t: Throwable): CommonCode =
        if (t is IOException) CommonCode.OPTION_SOCKET_EXCEPTION else CommonCode.OPTION_ERROR

    /**
     * What the screen should do after an operation ended with [errorCode]. Codes the user must be
     * told about get a dialog when [allowShowMessage] (then OPTION_CANCEL: leave the screen); a
     * network failure gets a toast (then OPTION_NOTHING: already reported). Other codes come back
     * unchanged.
     */
    suspend fun handleErrorCode(errorCode: CommonCode, allowShowMessage: Boolean): CommonCode {
        return when (errorCode) {
            CommonCode.AGENDA_NOT_EXIST, CommonCode.REMOVED_FROM_AGENDA, CommonCode.AGENDA_NOT_SHARE,
            CommonCode.OPERATION_NOT_PERMIT, CommonCode.AUTH_REJECTED, CommonCode.SHARE_REJECT -> {
                val activity = AppComponents.visibility().currentActivity
                if (!allowShowMessage || activity == null) {
                    errorCode
                } else {
                    EventSyncHelper.ConfirmDialogCoroutine(
                        activity, false, activity.getString(R.string.event_fail_and_try_again),
                        false, null, true, null
                    ).invoke()
                    CommonCode.OPTION_CANCEL
                }
            }
            CommonCode.OPTION_SOCKET_EXCEPTION -> {
                ToastUtils.showShortMessage(R.string.event_no_network)
                CommonCode.OPTION_NOTHING
            }
            CommonCode.OPTION_EVENT_UID_NULL -> CommonCode.OPTION_ERROR
            else -> errorCode
        }
    }

    /**
     * Saves [events]: pushed to the service when online (the service's copies are then stored),
     * otherwise stored dirty for the next sync. [onSaved] gets the result.
     */
    suspend fun saveEvents(events: List<ScheduleEvent>, onSaved: ((CommonCode) -> Unit)?): CommonCode {
        val result = runCatching {
            if (!checkNetwork(false)) {
                EventSyncHelper.SaveOfflineEventsCoroutine(events).invoke()
                return@runCatching CommonCode.NONE
            }
            val utcEvents = events.map { it.copy().also { copy -> convertToUtc(copy) } }
            val response = apiHolder.api.pushSchedules(
                apiHolder.buildAuthHeaders(), SchedulePushRequest(utcEvents.toMutableList<ScheduleEvent?>())
            ).body()
            val code = response?.code ?: CommonCode.OPTION_ERROR
            if (code == CommonCode.NONE) {
                response?.events?.groupBy { it.shareId ?: "" }?.forEach { (shareId, list) ->
                    eventRepository.mergeEventData(shareId, list, false)
                }
                ScheduleEventCacheDataHelper.updateEvents(events)
                ReminderScheduler.instance.reschedule()
            }
            code
        }.getOrElse { mapException(it) }
        onSaved?.invoke(result)
        return result
    }

    suspend fun showEventRightDialog(defaultRight: EventRight): EventRight = EventRightDialogCoroutine(defaultRight)

    /** 1 when the user confirms removing the attendee, 0 otherwise. */
    suspend fun showRemoveAttendeeDialog(): Int {
        val activity = AppComponents.visibility().currentActivity ?: return 0
        return RemoveAttendeeDialogCoroutine(activity)
    }

    private suspend fun quitShareInternal(event: ScheduleEvent): CommonCode {
        return runCatching {
            val request = ShareEventRequest(event.organizerId ?: "", event.guid, true)
            val response = apiHolder.api.shareSchedule(apiHolder.buildAuthHeaders(), request).body()
            val code = response?.code ?: CommonCode.OPTION_ERROR
            if (code == CommonCode.NONE || code == CommonCode.AGENDA_NOT_EXIST || code == CommonCode.AGENDA_NOT_SHARE) {
                event.shareId?.let { eventRepository.deleteEventByShareId(it, false) }
                eventRepository.deleteAttendee(event.shareId, eventRepository.getCurrentUserId())
                event.isActive = false
                ScheduleEventCacheDataHelper.updateEvents(listOf(event))
            }
            code
        }.getOrElse { mapException(it) }
    }

    /**
     * All-day events are kept at UTC midnight; on screen they start at local midnight of the same
     * date. Timed events are absolute and stay as they are.
     */
    fun convertToLocalTimeZone(event: ScheduleEvent) {
        if (!event.allDay) return
        val zone = TimeZone.getDefault()
        event.eventStartTime -= zone.getOffset(event.eventStartTime)
        event.eventEndTime -= zone.getOffset(event.eventEndTime)
    }

    /** The inverse of [convertToLocalTimeZone]. */
    fun convertToUtc(event: ScheduleEvent) {
        if (!event.allDay) return
        val zone = TimeZone.getDefault()
        event.eventStartTime += zone.getOffset(event.eventStartTime)
        event.eventEndTime += zone.getOffset(event.eventEndTime)
    }
}
