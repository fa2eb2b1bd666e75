package com.evernote.ui.pinlock

/**
 * Entry point of the application component that fills the PIN screen's dependencies.
 */
interface PinLockComponent {
    fun inject(activity: PinLockActivity)
}
