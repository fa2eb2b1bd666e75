/*
 * Asks the fragment's active child to reload for the account and swallows any exception it throws.
 */
package com.obnevio.task.calendar

internal class ImmediateSyncAction(private val fragment: CalendarFragment) : () -> Unit {
    override fun invoke() {
        kotlin.runCatching {
            fragment.activeFragment.onAccountSwitched()
        }
    }
}
