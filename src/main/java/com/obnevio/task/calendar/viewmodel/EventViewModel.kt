package com.obnevio.task.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleDetailRequest
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.common.ScheduleRepeatExtra
import com.obnevio.task.calendar.common.ScheduleShareState
import com.obnevio.task.calendar.helper.FlowBus
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import com.obnevio.task.calendar.helper.ScheduleOperationHelper
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder
import com.obnevio.task.calendar.http.ScheduleApiHolder
import com.obnevio.task.task.model.CustomRepeatValue
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import kotlin.jvm.internal.Ref

/**
 * 日程详情 / 日程设置的数据：正在编辑的日程与重复规则（以及打开时的原样，用于判断改动），
 * 共享状态、加载状态和错误码。保存、删除、新建都从这里发起。
 *
 * The occurrence the screen was opened for is [startTime]..[endTime]; for a repeating event the
 * edited copy shows that occurrence's times.
 */
class EventViewModel(application: Application) : AndroidViewModel(application) {

    /** 正在编辑的日程 */
    val eventLiveData = MutableLiveData<ScheduleEvent>()

    /** 打开时的日程 */
    val oldEventLiveData = MutableLiveData<ScheduleEvent>()

    /** 正在编辑的重复规则 */
    val ruleLiveData = MutableLiveData<RecurrenceRule>()

    /** 打开时的重复规则 */
    val oldRuleLiveData = MutableLiveData<RecurrenceRule>()

    /** true while a save/delete/load runs (the screen shows its progress dialog) */
    val visibilityLiveData = MutableLiveData<Boolean>()

    val errorCodeData = MutableLiveData<CommonCode>()

    /** true when the settings screen only edits a rule for the caller (paywall mode) */
    val payWallData = MutableLiveData<Boolean>(false)

    var isCreateMode: Boolean = false
        private set

    /** Start of the occurrence the screen was opened for. */
    var startTime: Long = 0L
        private set

    /** End of the occurrence the screen was opened for. */
    var endTime: Long = 0L
        private set

    var shareState = ScheduleShareState()
        private set

    val calendarHelper: ScheduleEventDbHelper by lazy { ScheduleEventDbHelper() }

    private val apiHolder: ScheduleApiHolder by lazy(LazyThreadSafetyMode.NONE) { ScheduleApiHolder() }

    /** The title a saved event gets when the user left it empty. */
    val defaultTitle: String
        get() = getApplication<Application>().getString(R.string.task_untitled)

    private var runningSave: CompletableDeferred<CommonCode>? = null
    private var runningDelete: CompletableDeferred<CommonCode>? = null

    // ---------------------------------------------------------------- loading

    /** Loads the event the detail screen was opened with (create mode: a new event). */
    suspend fun initData(event: ScheduleEvent, createMode: Boolean) {
        isCreateMode = createMode
        startTime = event.eventStartTime
        endTime = event.eventEndTime
        if (createMode) {
            setCreateDataCoroutine(this, event)
            oldEventLiveData.value = event.copy()
            oldRuleLiveData.value = RecurrenceRule()
        } else {
            initDataCoroutine(this, event, createMode)
        }
    }

    /** Loads the event and rule the settings screen edits; [rule] (paywall mode) replaces the event's own. */
    suspend fun initSettingData(event: ScheduleEvent, rule: RecurrenceRule?) {
        startTime = event.eventStartTime
        endTime = event.eventEndTime
        isCreateMode = loadDbScheduleByGuid(event.guid) == null
        val eventRule = rule ?: RecurrenceRule.parse(event.rrule, event.repeatExtra, event.repeatStyle)
        setOldEventCoroutine(this, event.copy())
        SetOldRuleContinuation(this, copyRule(eventRule)).invoke()
        setCurEventCoroutine(this, event.copy())
        SetOrgRuleContinuation(this, copyRule(eventRule)).invoke()
    }

    suspend fun loadDbScheduleByGuid(guid: String): ScheduleEvent? = withContext(Dispatchers.IO) {
        runCatching { calendarHelper.findEventByGuid(guid) }.getOrNull()
    }

    /** The service's copy of the event (null offline or on failure); its rights go to the share state. */
    suspend fun loadServiceData(dbEvent: ScheduleEvent?): ScheduleEvent? {
        val guid = dbEvent?.guid ?: eventLiveData.value?.guid ?: return null
        if (!ScheduleOperationHelper.instance.checkNetwork(false)) return null
        return runCatching {
            val response = withContext(Dispatchers.IO) {
                apiHolder.api.getScheduleDetail(apiHolder.buildAuthHeaders(), ScheduleDetailRequest(guid)).body()
            } ?: return null
            if (response.code != CommonCode.NONE) {
                response.code?.let { postErrorCode(it) }
                return null
            }
            val event = response.event ?: return null
            ScheduleOperationHelper.instance.convertToLocalTimeZone(event)
            event.eventRight = response.eventRight
            shareState.isShared = response.isShared
            shareState.enableShare = response.enableShare
            shareState.eventRight = response.eventRight
            event
        }.onFailure {
            Logger2.e { "EventViewModel loadServiceData error $it" }
        }.getOrNull()
    }

    /** Takes [event] as the state the screen shows and compares against. */
    suspend fun updateEventCache(event: ScheduleEvent) {
        val shown = event.copy()
        // A repeating event shows the occurrence it was opened for.
        if (event.isRepeatEvent && startTime > 0L && endTime >= startTime) {
            shown.eventStartTime = startTime
            shown.eventEndTime = endTime
        }
        val rule = RecurrenceRule.parse(event.rrule, event.repeatExtra, event.repeatStyle)
        withContext(Dispatchers.Main) {
            setOldEventCoroutine(this@EventViewModel, shown.copy())
            SetOldRuleContinuation(this@EventViewModel, copyRule(rule)).invoke()
        }
        setCurEventCoroutine(this, shown)
        withContext(Dispatchers.Main) {
            SetOrgRuleContinuation(this@EventViewModel, copyRule(rule)).invoke()
        }
        if (shareState.eventId != event.guid) {
            applyShareState(event.guid, event.shareId, event.organizerId, false, true,
                if (event.eventRight == EventRight.DEFAULT) EventRight.EDIT_AND_SHARE else event.eventRight,
                startTime, endTime, event.allDay)
        }
    }

    fun postErrorCode(code: CommonCode) {
        errorCodeData.postValue(code)
    }

    fun getCalendarHelperOf(): ScheduleEventDbHelper = calendarHelper

    fun applyShareState(
        guid: String, shareId: String?, organizerId: String?, hasAttendees: Boolean, isArchived: Boolean,
        eventRight: EventRight, start: Long, end: Long, allDay: Boolean
    ) {
        shareState = ScheduleShareState(
            shareId = shareId,
            organizerId = organizerId ?: "",
            eventId = guid,
            isShared = hasAttendees,
            enableShare = isArchived,
            eventRight = eventRight,
            attendees = shareState.attendees,
            eventStartTime = start,
            eventEndTime = end,
            allDay = allDay
        )
    }

    /** Re-reads the share state of the event from the database; true when it changed. */
    suspend fun refreshEventShareState(): Boolean {
        val guid = eventLiveData.value?.guid ?: return false
        val dbEvent = loadDbScheduleByGuid(guid) ?: return false
        if (dbEvent.shareId.isNullOrEmpty()) return false
        val before = shareState.copy()
        withContext(Dispatchers.IO) { InitShareStateContinuation(this@EventViewModel, dbEvent).invoke() }
        return before != shareState
    }

    /** Asks the calendar screens to reload (the event changed elsewhere). */
    fun refreshEvent() {
        FlowBus.postEvent()
    }

    /** The service says the local copy is out of date: replace it with the service's. */
    suspend fun syncAgenda() {
        val event = oldEventLiveData.value ?: return
        val stored = loadDbScheduleByGuid(event.guid) ?: event
        ScheduleOperationHelper.mergeEventByShareId(
            stored.guid, stored.eventUid, stored.shareId, startTime, stored.eventStartTime, stored.isRepeatEvent, false
        )
        refreshEvent()
    }

    // ---------------------------------------------------------------- editing

    fun getEventData(): ScheduleEvent = eventLiveData.value ?: ScheduleEvent()

    fun getRule(): RecurrenceRule = ruleLiveData.value ?: RecurrenceRule()

    /** The event's repeat rule; null when it has none. */
    fun getRepeatRule(): RecurrenceRule? = ruleLiveData.value?.takeIf { it.ruleAvailable() }

    val curRuleValue: RecurrenceRule?
        get() = ruleLiveData.value

    fun hasRuleAvailable(): Boolean = ruleLiveData.value?.ruleAvailable() == true

    private fun editEvent(block: ScheduleEvent.() -> Unit) {
        val event = getEventData().copy()
        event.block()
        eventLiveData.value = event
    }

    /** -1 leaves that side as it is; an end before the start keeps the event's length. */
    fun setEventDate(start: Long, end: Long) {
        editEvent {
            val length = (eventEndTime - eventStartTime).coerceAtLeast(0L)
            if (start >= 0L) eventStartTime = start
            if (end >= 0L) eventEndTime = end
            if (eventEndTime < eventStartTime) eventEndTime = eventStartTime + length
        }
    }

    fun setEventReminder(type: Int, time: Long) {
        editEvent {
            reminderType = type
            reminderTime = time
        }
    }

    fun setAllDay(allDay: Boolean) {
        editEvent { this.allDay = allDay }
    }

    fun setEventTitle(title: String) {
        val event = eventLiveData.value ?: return
        // The text field itself shows the title: no new value for the observers.
        event.title = title
    }

    fun setEventDescription(description: String) {
        val event = eventLiveData.value ?: return
        event.description = description
    }

    suspend fun setRepeatRule(rule: RecurrenceRule) {
        withContext(Dispatchers.Main) { ruleLiveData.value = rule }
    }

    /** Style as the repeat picker gives it: 0 none, 1-4 day/week/month/year, 5 workdays, 6 custom ([customValue] JSON). */
    suspend fun setRepeatStyle(style: Int, customValue: String?) {
        val old = getRule()
        val rule = RecurrenceRule(until = old.until, count = old.count, repeatStyle = style)
        when (style) {
            1 -> rule.freq = "DAILY"
            2 -> rule.freq = "WEEKLY"
            3 -> rule.freq = "MONTHLY"
            4 -> rule.freq = "YEARLY"
            5 -> {
                rule.freq = "WEEKLY"
                rule.byDay = "MO,TU,WE,TH,FR"
            }
            6 -> {
                val value = runCatching { Gson().fromJson(customValue, CustomRepeatValue::class.java) }.getOrNull()
                if (value != null) {
                    rule.interval = value.interval.coerceAtLeast(1)
                    when (value.dateUnit) {
                        0 -> rule.freq = "DAILY"
                        1 -> {
                            rule.freq = "WEEKLY"
                            rule.byDay = value.days.sorted().joinToString(",") { WEEKDAY_CODES[((it % 7) + 7) % 7] }
                                .takeIf { it.isNotEmpty() }
                        }
                        else -> {
                            rule.freq = "MONTHLY"
                            rule.byMonthDay = value.days.sorted().joinToString(",") { if (it == 32) "-1" else it.toString() }
                                .takeIf { it.isNotEmpty() }
                        }
                    }
                    rule.repeatExtra = ScheduleRepeatExtra(value.skipHolidays, value.skipWeekends)
                }
            }
        }
        if (!rule.ruleAvailable()) {
            rule.until = null
            rule.count = 0
        }
        setRepeatRule(rule)
    }

    /** 0: never ends, 1: ends on the date [endValue] (millis), 2: ends after [endValue] times. */
    fun setRepeatEnd(endStyle: Int, endValue: Long) {
        val old = getRule()
        val rule = copyRule(old)
        when (endStyle) {
            1 -> {
                val allDay = getEventData().allDay
                rule.until = ICalTimeBuilder().apply {
                    setTime(endValue)
                    isAllDay = allDay
                    if (!allDay) setTimezone("UTC")
                }.format2445()
                rule.count = 0
            }
            2 -> {
                rule.until = null
                rule.count = endValue.toInt()
            }
            else -> {
                rule.until = null
                rule.count = 0
            }
        }
        ruleLiveData.value = rule
    }

    fun setPayWallShown(shown: Boolean) {
        payWallData.value = shown
    }

    fun isPayWallShown(): Boolean = payWallData.value == true

    fun setLoading(loading: Boolean) {
        visibilityLiveData.postValue(loading)
    }

    // ---------------------------------------------------------------- what changed

    private val oldEvent: ScheduleEvent?
        get() = oldEventLiveData.value

    val isTitleChanged: Boolean
        get() = (oldEvent?.title ?: "") != (getEventData().title ?: "")

    val isDescriptionChanged: Boolean
        get() = (oldEvent?.description ?: "") != (getEventData().description ?: "")

    val isReminderChangedOf: Boolean
        get() = oldEvent?.reminderType != getEventData().reminderType || oldEvent?.reminderTime != getEventData().reminderTime

    private val isTimeChanged: Boolean
        get() = oldEvent?.eventStartTime != getEventData().eventStartTime ||
            oldEvent?.eventEndTime != getEventData().eventEndTime || oldEvent?.allDay != getEventData().allDay

    fun hasRuleChanged(): Boolean {
        val old = oldRuleLiveData.value ?: RecurrenceRule()
        val cur = getRule()
        return old.formatRuleStr() != cur.formatRuleStr() || old.repeatExtra != cur.repeatExtra ||
            (cur.ruleAvailable() && old.repeatStyle != cur.repeatStyle)
    }

    /** Times or the rule changed: the series itself changes. */
    fun isRecurrenceChanged(): Boolean = isTimeChanged || hasRuleChanged()

    /** Only the end (UNTIL/COUNT) of the rule changed. */
    val isRepeatEndOnlyChanged: Boolean
        get() {
            if (isTimeChanged) return false
            val old = copyRule(oldRuleLiveData.value ?: RecurrenceRule())
            val cur = copyRule(getRule())
            if (old.until == cur.until && old.count == cur.count) return false
            old.until = null; old.count = 0
            cur.until = null; cur.count = 0
            return old.formatRuleStr() == cur.formatRuleStr() && old.repeatExtra == cur.repeatExtra
        }

    fun hasUnsavedChanges(): Boolean =
        isTitleChanged || isDescriptionChanged || isReminderChangedOf || isTimeChanged || hasRuleChanged()

    /** Saving is blocked while a save runs, or when the user may not edit this event. */
    fun isSaveBlocked(): Boolean {
        if (visibilityLiveData.value == true) return true
        if (isCreateMode) return false
        val right = oldEvent?.eventRight ?: EventRight.DEFAULT
        return right != EventRight.DEFAULT && !right.canEdit()
    }

    /** The event being edited is one occurrence of a series that exists only as that occurrence. */
    val isSingleRepeatEvent: Boolean
        get() = oldEvent?.isSingleRepeatEvent == true

    fun isSingleRepeatEvent2(): Boolean = isSingleRepeatEvent

    // ---------------------------------------------------------------- saving

    suspend fun saveToService(events: List<ScheduleEvent>): CommonCode {
        val code = ScheduleOperationHelper.instance.saveEvents(events, null)
        if (code == CommonCode.NONE) refreshEvent()
        return code
    }

    /** The new event to create from what the user entered, or null when there is none. */
    fun prepareEvent(): ScheduleEvent? {
        val source = eventLiveData.value ?: return null
        val event = source.copy()
        val now = System.currentTimeMillis()
        if (event.guid.isEmpty()) event.guid = Evernote.generateGuid()
        if (event.eventUid.isNullOrEmpty()) event.eventUid = event.guid
        if (event.title.isNullOrEmpty()) event.title = defaultTitle
        if (event.organizerId.isNullOrEmpty()) {
            event.organizerId = runCatching {
                AppComponents.accountManager().activeAccountOrDefault.getUserId().toString()
            }.getOrNull()
        }
        event.createTime = now
        event.clientUpdateTime = now
        event.syncTime = 0L
        EventRuleApplier(event, curRuleValue)
        return event
    }

    /** Creates the event the create screen shows. */
    suspend fun createNewEvent(): CommonCode {
        setLoading(true)
        return try {
            createEventCoroutine(this)
        } finally {
            setLoading(false)
        }
    }

    /** Saves the edits; a repeating event asks which occurrences the change applies to. */
    suspend fun saveEvent(): CommonCode {
        val event = eventLiveData.value ?: return CommonCode.OPTION_NOTHING
        val original = oldEvent ?: return CommonCode.OPTION_NOTHING
        if (!hasUnsavedChanges()) return CommonCode.NONE
        val newEvent = event.copy()
        val rule = getRule()
        setLoading(true)
        try {
            if (!original.isRepeatEvent) {
                return (ApplyRuleCoroutine(newEvent, rule, this).invoke() as? CommonCode) ?: CommonCode.OPTION_ERROR
            }
            // Rule changes apply to a series (this and later, or all); other changes may also
            // apply to this occurrence only.
            val options = if (hasRuleChanged()) 12 else 13
            return when (ScheduleOperationHelper.showOperationDialog(options, false, true)) {
                1 -> (UpdateEventCoroutine(newEvent, original.copy(), this).invoke() as? CommonCode) ?: CommonCode.OPTION_ERROR
                4 -> saveThisAndFollowing(newEvent, original, rule)
                8 -> (recurrenceUpdate(this, newEvent, Ref.ObjectRef<RecurrenceRule>().apply { element = rule }) as? CommonCode)
                    ?: CommonCode.OPTION_ERROR
                else -> CommonCode.OPTION_NOTHING
            }
        } finally {
            setLoading(false)
        }
    }

    /** The series ends before this occurrence; this and the later ones become a new series. */
    private suspend fun saveThisAndFollowing(newEvent: ScheduleEvent, original: ScheduleEvent, rule: RecurrenceRule): CommonCode {
        val series = loadDbScheduleByGuid(original.guid) ?: original.copy()
        val oldRule = RecurrenceRule.parse(series.rrule, series.repeatExtra, series.repeatStyle)
        RecurrenceUntilUpdater(series, oldRule, startTime)
        if (newEvent.title.isNullOrEmpty()) newEvent.title = defaultTitle
        EventCopyResetter(newEvent, true)
        RuleUpdate().invoke(newEvent, copyRule(rule), series)
        return saveToService(listOf(series, newEvent))
    }

    /** A second save while one runs waits for that one instead of saving twice. */
    suspend fun saveEventJoinPrevious(): CommonCode {
        runningSave?.let { return it.await() }
        val deferred = CompletableDeferred<CommonCode>()
        runningSave = deferred
        val code = try {
            saveEvent()
        } catch (t: Throwable) {
            ScheduleOperationHelper.instance.mapException(t)
        }
        runningSave = null
        deferred.complete(code)
        return code
    }

    /** The service refused the save as a very long schedule: save again and report the result. */
    fun saveEventWithFlag() {
        viewModelScope.launch {
            val list = listOfNotNull(eventLiveData.value?.copy()?.also { EventRuleApplier(it, curRuleValue) })
            if (list.isEmpty()) return@launch
            setLoading(true)
            val code = try { saveToService(list) } finally { setLoading(false) }
            postErrorCode(code)
        }
    }

    /** Saves what the settings screen changed; true when there was nothing to save or it was saved. */
    suspend fun saveChanges(): Boolean {
        if (isCreateMode) return true
        return saveEventJoinPrevious() == CommonCode.NONE
    }

    // ---------------------------------------------------------------- deleting

    /** Deletes (organizer) or leaves (attendee) the event; a repeating one asks which occurrences. */
    suspend fun deleteEvent(): CommonCode {
        val event = oldEvent ?: return CommonCode.OPTION_NOTHING
        val myId = runCatching { AppComponents.accountManager().activeAccountOrDefault.getUserId().toString() }.getOrDefault("")
        if (!event.organizerId.isNullOrEmpty() && event.organizerId != myId) {
            val code = ScheduleOperationHelper.quitShare(event)
            return if (code == CommonCode.AGENDA_NOT_EXIST || code == CommonCode.AGENDA_NOT_SHARE) CommonCode.NONE else code
        }
        val option = if (event.rrule.isNullOrEmpty() && event.recurrenceId.isNullOrEmpty()) {
            ScheduleOperationHelper.showOperationDialog(0, true, false)
        } else {
            ScheduleOperationHelper.showOperationDialog(13, true, false)
        }
        setLoading(true)
        return try {
            val code = ScheduleOperationHelper.deleteEvent(option, event.guid, startTime)
            if (code == CommonCode.NONE) refreshEvent()
            code
        } finally {
            setLoading(false)
        }
    }

    /** A second delete while one runs waits for that one. */
    suspend fun deleteEventJoinPrevious(): CommonCode {
        runningDelete?.let { return it.await() }
        val deferred = CompletableDeferred<CommonCode>()
        runningDelete = deferred
        val code = try {
            deleteEvent()
        } catch (t: Throwable) {
            ScheduleOperationHelper.instance.mapException(t)
        }
        runningDelete = null
        deferred.complete(code)
        return code
    }

    private fun copyRule(rule: RecurrenceRule): RecurrenceRule = RecurrenceRule(
        rule.freq, rule.interval, rule.byDay, rule.byMonthDay, rule.byMonth, rule.wkst, rule.until, rule.count,
        rule.repeatStyle, rule.repeatExtra?.copy()
    )

    companion object {
        /** CustomRepeatValue's week days (0 = Sunday ... 6 = Saturday) as RRULE day codes. */
        private val WEEKDAY_CODES = arrayOf("SU", "MO", "TU", "WE", "TH", "FR", "SA")
    }
}
