/*
 * A suspending step that hands the captured recurrence rule to the activity's event view model.
 */
package com.obnevio.task.calendar

import com.obnevio.task.calendar.common.RecurrenceRule

internal class SaveRecurrenceRuleCoroutine(
    private val activity: EventDetailActivity, private val rule: RecurrenceRule
) {
    suspend fun execute() {
        activity.eventViewModelOf.setRepeatRule(rule)
    }
}
