/*
 * Rebuilds the shared event cache from a flat event list. Active events are bucketed by a uid
 * prefix. Within each bucket, single repeat events pass through unchanged. Recurring events that
 * pass the validity checks are expanded by ScheduleEventCacheDataHelper.parseRepeatEventInternal,
 * each with the rrule of the bucket's latest-starting valid event. Each bucket's result replaces
 * the cache entry under its key, so keys absent from this input keep their old entries.
 */
package com.obnevio.task.calendar.helper

import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.common.ScheduleEvent
import com.obnevio.task.calendar.helper.recurrence.ICalTimeBuilder
import java.util.regex.Pattern

internal suspend fun eventParser(events : MutableList<ScheduleEvent>)
{
    // Inactive events never reach the cache.
    val originEvents = events.filter { it.isActive }

    val tempMap = mutableMapOf<String, MutableList<ScheduleEvent>>()

    // Events are grouped by the part of their uid before the first '_', 'R', '|' or '@'
    for( event in originEvents)
    {
        val eventUID = event.eventUid

        // Events without a uid all share the empty-string bucket.
        val key = if ( eventUID.isNullOrEmpty())
        {
            ""
        } else
        {
            Result.runCatching {
                // For example, 'ab_c@d' splits to ab, c, d and keys as 'ab'. A uid beginning with
                // '@' keys as the empty string. A uid made only of separators, such as '__',
                // splits to an empty array, so result[0] throws and getOrDefault falls back to the
                // empty string.
                val pattern = Pattern.compile("[_R|@]")
                val result = pattern.split(eventUID)
                result[0]
            }.getOrDefault("")
        }

        if (!tempMap.containsKey(key))
        {
            tempMap[key] = mutableListOf()
        }
        tempMap[key]?.add(event)
    }

    for (mList in tempMap)
    {
        // Single repeat events skip the rule checks below and are cached as they are.
        val singleEventList = mList.value.filter { it.isSingleRepeatEvent }

        // Besides filtering, this lambda writes guid into any empty eventUid, changing the shared
        // event objects.
        val repeatEventList = mList.value.filter {
            // This starts true because the input was already filtered to active events; each check
            // below can only clear it.
            var active = it.isActive
            val st: RecurrenceRule = RecurrenceRule.create(it.rrule, it.repeatExtra, it.repeatStyle)

            val untilTime = st.let { rule ->
                val until = rule.until
                // A null or empty until both yield 0, meaning no end bound.
                when (until?.isNotEmpty())
                {
                    true ->
                    {
                        ICalTimeBuilder().let { builder ->
                            builder.parse(until)

                            // For events that are not all-day, the builder switches to UTC before
                            // toMillis; all-day events skip the switch.
                            val floatTime = !it.allDay
                            if (floatTime)
                                builder.switchTimezone("UTC")

                            builder.toMillis()
                        }
                    }
                    else -> 0L
                }
            }

            when
            {
                // && binds tighter than ||, so the event is dropped when its rule is unavailable,
                // or when it has an until earlier than its start. For example, until 1000 with
                // start 5000 drops it, while until 0 never does.
                !st.ruleAvailable() || untilTime > 0L && untilTime < it.eventStartTime ->
                {
                    active = false
                }
            }

            // An end before the start marks the event invalid; an equal start and end is kept.
            if ( it.eventEndTime < it.eventStartTime )
            {
                active = false
            }

            if ( it.eventUid.isNullOrEmpty())
            {
                it.eventUid = it.guid
            }

            active
        }

        // The latest-starting valid recurring event supplies the rrule for every expansion in this
        // bucket. mRule is null only when there is no such event, and then the loop below does not
        // run.
        val maxRepeatEvent = repeatEventList.maxByOrNull { it.eventStartTime }
        val mRule = maxRepeatEvent?.rrule

        val parsedRepeatEvent = mutableListOf<ScheduleEvent>()
        parsedRepeatEvent.addAll(singleEventList)
        for( n in repeatEventList)
        {
            parsedRepeatEvent.addAll( ScheduleEventCacheDataHelper.parseRepeatEventInternal( n , mRule ))
        }

        // This overwrites the key's entry rather than merging with earlier content.
        ScheduleEventCacheDataHelper.eventCache[ mList.key ] = parsedRepeatEvent
    }
}
