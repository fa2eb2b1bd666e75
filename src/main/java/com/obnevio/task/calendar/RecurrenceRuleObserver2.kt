/*
 * Forwards each emitted recurrence rule to the setting activity's bindRule, passing the activity
 * itself as the first argument.
 */
package com.obnevio.task.calendar

import androidx.lifecycle.Observer
import com.obnevio.task.calendar.common.RecurrenceRule

class RecurrenceRuleObserver2(private val settingActivity: EventSettingActivity) : Observer<RecurrenceRule> {
    override fun onChanged(rule: RecurrenceRule) {
        settingActivity.bindRule(settingActivity, rule)
    }
}
