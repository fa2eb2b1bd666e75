/*
 * Publishes the given rule as the view model's old rule by setting oldRuleLiveData.value.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule

internal class SetOldRuleContinuation(
    private val viewModel: EventViewModel, private val rule: RecurrenceRule
) {
    fun invoke() {
        viewModel.oldRuleLiveData.value = rule
    }
}
