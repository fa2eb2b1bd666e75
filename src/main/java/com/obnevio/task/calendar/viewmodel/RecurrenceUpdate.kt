/*
 * Saves an edit to a repeating calendar event. It finds the series by the uid prefix and picks one
 * of three paths: collapsing the series into a single event, rebuilding the recurrence, or copying
 * only title, description and reminder to every instance. All paths fill one shared update list,
 * which is de-duplicated by guid and then handed to the view model for saving. The recurrence path
 * also rewrites the series event's rule and exdates, and it deactivates instances that no longer
 * fit.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.CommonCode
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.RecurrenceRuleHelper
import com.obnevio.task.calendar.helper.ScheduleEventDbHelper
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import kotlin.math.max

/** Cuts the instance suffix off a repeat event uid; an empty or unparsable uid becomes "". */
private fun parseRepeatEventId(eventUid: String?): String? {
    if (eventUid == null) return null
    if (eventUid.isEmpty()) return ""
    // Splits at the first of the characters `_`, `R`, `|` or `@` and keeps the text before it, so
    // a uid with none of these comes back whole.
    return runCatching { Pattern.compile("[_R|@]").split(eventUid)[0] }.getOrElse { "" }
}

/**
 * Collects the events touched by editing a repeating event and saves them.
 * Returns a [CommonCode] when there is nothing to save, otherwise the result of saving.
 */
internal suspend fun recurrenceUpdate(
    model: EventViewModel,
    newEvent: ScheduleEvent,
    newRule: Ref.ObjectRef<RecurrenceRule>
): Any? {
    val eventUid = parseRepeatEventId(newEvent.eventUid)
    val helper = model.calendarHelper
    // Without a stored series event there is nothing to anchor the edit, so the function returns
    // early with a code instead of saving.
    val seriesEvent = helper.findRepeatEventByUid(eventUid)
        ?: return CommonCode.OPTION_EVENT_UID_NULL
    val guid = seriesEvent.guid

    val updateList = mutableListOf<ScheduleEvent>()
    if (newEvent.title.isNullOrEmpty()) {
        newEvent.title = model.defaultTitle
    }
    // Collapsing to a single event keeps the series guid and deactivates every other event sharing
    // the uid prefix.
    if (model.isSingleRepeatEvent) {
        val timeDiff = newEvent.eventEndTime - newEvent.eventStartTime
        // For example, if the series starts at 09:00, the opened instance started at 09:00 and the
        // edit says 10:30–11:30, then the diffs are 1.5 h and 1 h, so the single event runs
        // 10:30–11:30 on the series' first date.
        val startTimeDiff = newEvent.eventStartTime - model.startTime
        val singleEvent = newEvent.copy(guid = guid)
        singleEvent.clientUpdateTime = System.currentTimeMillis()
        // Keep the edited offset from the start time, measured from the stored series event
        if (model.hasRuleAvailable()) {
            singleEvent.eventStartTime = seriesEvent.eventStartTime + startTimeDiff
            singleEvent.eventEndTime = singleEvent.eventStartTime + timeDiff
        }
        // Exception dates, extra dates and the recurrence id are cleared so the saved event
        // carries only the rule applied next.
        singleEvent.exdate = null
        singleEvent.rdate = null
        singleEvent.exrule = null
        singleEvent.recurrenceId = null
        singleEvent.eventUid = guid
        EventRuleApplier(singleEvent, newRule.element)
        // The event with the series guid is excluded here because it is replaced by singleEvent,
        // which is added last.
        helper.findEventByUidLike(eventUid).filter { t -> t.guid != guid }
            .forEach { t ->
                t.isActive = false
                t.clientUpdateTime = System.currentTimeMillis()
                updateList.add(t)
            }
        updateList.add(singleEvent)
    } else if (model.isRecurrenceChanged()) {
        updateRecurrenceSeries(
            model, helper, seriesEvent, newEvent, newRule,
            eventUid, guid, updateList,
            model.isTitleChanged, model.isDescriptionChanged, model.isReminderChangedOf
        )
    } else if (model.isReminderChangedOf || model.isDescriptionChanged || model.isTitleChanged) {
        helper.findEventByUidLike(eventUid).forEach { event ->
            if (model.isTitleChanged) event.title = newEvent.title
            if (model.isDescriptionChanged) event.description = newEvent.description
            if (model.isReminderChangedOf) {
                event.reminderTime = newEvent.reminderTime
                event.reminderType = newEvent.reminderType
            }
            event.clientUpdateTime = System.currentTimeMillis()
            updateList.add(event)
        }
    }
    if (updateList.isEmpty()) return CommonCode.OPTION_NOTHING
    // The series event can be added more than once (for instance, at both the field-copy and rule
    // steps), so duplicates are dropped by guid, keeping the first entry.
    val distinctList = updateList.distinctBy { obj -> obj.guid }
    return model.saveToService(distinctList)
}

private suspend fun updateRecurrenceSeries(
    model: EventViewModel,
    helper: ScheduleEventDbHelper,
    seriesEvent: ScheduleEvent,
    newEvent: ScheduleEvent,
    newRule: Ref.ObjectRef<RecurrenceRule>,
    eventUid: String?,
    guid: String?,
    updateList: MutableList<ScheduleEvent>,
    isTitleChanged: Boolean,
    isDescriptionChanged: Boolean,
    isReminderChangedOf: Boolean
) {
    val allEvents = helper.findEventByUidLike(eventUid)
    val allEventExceptThis = allEvents.filter { it.guid != guid }
    // When only the end condition changed, instances past the new last occurrence are deactivated
    // instead of the whole series being rebuilt.
    if (model.isRepeatEndOnlyChanged) {
        if (isTitleChanged || isDescriptionChanged || isReminderChangedOf) {
            // Only the end condition changed: carry the other edited fields over to the series event
            if (isTitleChanged) seriesEvent.title = newEvent.title
            if (isDescriptionChanged) seriesEvent.description = newEvent.description
            if (isReminderChangedOf) {
                seriesEvent.reminderTime = newEvent.reminderTime
                seriesEvent.reminderType = newEvent.reminderType
            }
            seriesEvent.clientUpdateTime = System.currentTimeMillis()
            updateList.add(seriesEvent)
        }
        if (allEventExceptThis.isEmpty()) {
            EventRuleApplier(seriesEvent, newRule.element)
            updateList.add(seriesEvent)
            return
        }
        // With neither a count nor an until date the rule has no end, so it is applied to the
        // series event with nothing to trim.
        if (!(newRule.element.count > 0 || !newRule.element.until.isNullOrEmpty())) {
            EventRuleApplier(seriesEvent, newRule.element)
            updateList.add(seriesEvent)
            return
        }
        val lastTime =
            RecurrenceRuleHelper.getLastOccurrenceOfRule(newRule.element.formatRuleStr(),
                seriesEvent.eventStartTime,
                seriesEvent.timeZone, seriesEvent.allDay)
        // A non-positive last occurrence stops the trimming, and only the field edits queued above
        // are saved.
        if (lastTime <= 0) {
            return
        }
        val filterFuture = allEvents.groupBy { it.eventStartTime > lastTime }
        filterFuture.forEach { (future, events) ->
            if (future) {
                events.forEach { event ->
                    event.isActive = false
                    updateList.add(event)
                }
            } else {
                // Among events ending by the last occurrence, the latest one carrying its own rule
                // gets the new end condition, because it governs the tail of the series.
                val e = events.filter { !it.rrule.isNullOrEmpty() && it.guid != guid }
                    .maxByOrNull { it.eventStartTime }
                if (e != null) {
                    val rule = RecurrenceRule.parse(e.rrule)
                    rule.count = newRule.element.count
                    rule.until = newRule.element.until
                    if (newRule.element.count > 0) {
                        val list =
                            RecurrenceRuleHelper.expandRrule(newRule.element.formatRuleStr(),
                                seriesEvent.eventStartTime, seriesEvent.timeZone,
                                seriesEvent.allDay)
                        // Rebases the count on this event's place in the full expansion: with a
                        // count of 10 and the event at index 3, its own rule keeps 7 occurrences.
                        val idx = list.indexOf(e.eventStartTime)
                        if (idx > -1) {
                            rule.count = newRule.element.count - idx
                        }
                    }
                    e.rrule = rule.formatRuleStr()
                    updateList.add(e)
                } else {
                    EventRuleApplier(seriesEvent, newRule.element)
                    updateList.add(seriesEvent)
                }
            }
        }
        return
    }
    // The true key holds events without their own rule (single instances); the false key holds
    // rule-bearing events.
    val map2 = allEvents.groupBy { t -> t.rrule.isNullOrEmpty() }
    val source = allEvents.filter { t ->
        !t.rrule.isNullOrEmpty() && !t.exdate.isNullOrEmpty()
    }.map { t -> t.exdate.toString().replace("VALUE=DATE:", "") }
    val exdate = if (source.isNotEmpty()) source.joinToString("\n") else null
    map2.forEach { (t1, u) ->
        if (!t1) {
            u.filter { !it.guid.equals(guid) }.forEach {
                it.isActive = false
                updateList.add(it)
            }
        } else if (u.isNotEmpty()) {
            val exdates = RecurrenceRuleHelper.parseRecurrenceDates(exdate).toMutableList()
            var maxDate = exdates.lastOrNull() ?: -1L
            maxDate = max(maxDate, u.maxOfOrNull { p -> p.eventStartTime } ?: -1L)
            // The expansion bound is the later of the last exdate and the latest instance start,
            // plus 86400000 ms, so those dates are still covered by the new expansion.
            if (maxDate > -1) maxDate += 86400000L
            val newList =
                RecurrenceRuleHelper.expandRrule(newRule.element.formatRuleStr(),
                    newEvent.eventStartTime,
                    newEvent.timeZone, newEvent.allDay, maxDate)
            val appearMaxDate = newList.maxOrNull() ?: newEvent.eventStartTime
            // An instance is dropped when its recurrence id is no longer an occurrence of the new
            // rule, or when it falls after the last expanded occurrence or before the edited
            // start; its exdate is released as well.
            u.forEach { t ->
                if (!newList.contains(RecurrenceRuleHelper.parseTimeMillis(t.recurrenceId)) ||
                    t.eventStartTime > appearMaxDate ||
                    t.eventStartTime < model.startTime
                ) {
                    t.isActive = false
                    updateList.add(t)
                    exdates.remove(t.eventStartTime)
                }
            }
            // Only exdates that still land on a new occurrence are kept, and they replace the
            // series event's old exdate value.
            val needAdd = newList.filter { exdates.contains(it) }
            seriesEvent.exdate = null
            RecurrenceRuleHelper.addExdates(seriesEvent, needAdd)
        }
    }
    seriesEvent.title = newEvent.title
    seriesEvent.description = newEvent.description
    seriesEvent.reminderTime = newEvent.reminderTime
    seriesEvent.reminderType = newEvent.reminderType
    seriesEvent.rdate = null
    seriesEvent.exrule = null
    seriesEvent.recurrenceId = null
    seriesEvent.eventUid = guid
    EventRuleApplier(seriesEvent, newRule.element)
    // The series takes the edited start and end times, and these are assigned after the rule is
    // applied.
    seriesEvent.eventStartTime = newEvent.eventStartTime
    seriesEvent.eventEndTime = newEvent.eventEndTime
    updateList.add(seriesEvent)
}
