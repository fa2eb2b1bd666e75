/*
 * Forwards each value emitted by the sort popup to ReminderListFragment.applyDisplayOptions, cast
 * to ReminderDisplayOptions.
 */
package com.obnevio.reminder

import com.evernote.ui.helper.ReminderDisplayOptions

import io.reactivex.functions.Consumer as f_2

internal class DisplayOptionsConsumer(private val fragment: ReminderListFragment) : f_2<Any> {

    override fun accept(t: Any) {
        ReminderListFragment.applyDisplayOptions(fragment, t as ReminderDisplayOptions)
    }
}
