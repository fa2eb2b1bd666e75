/*
 * Publishes the given rule as the view model's current rule by setting ruleLiveData.value.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.RecurrenceRule

internal class SetOrgRuleContinuation(
    private val viewModel: EventViewModel, private val rule: RecurrenceRule
) {
    fun invoke() {
        viewModel.ruleLiveData.value = rule
    }
}
