package com.obnevio.task.calendar

/**
 * Any failure from the active fragment's refresh is swallowed.
 */
private class ImmediateSyncAction(private val fragment: CalendarFragment) : () -> Unit {
    override fun invoke() {
        kotlin.runCatching {
            fragment.getActiveFragmentFor().onAccountSwitched()
        }
    }
}
