package com.evernote.ui

/**
 * Whether a lock check of the shown note (SyvoTroManager.acquireLock from NoteViewFragment) is
 * waiting for its result; the note view stops the check's animation when it pauses meanwhile.
 */
object SyvoTroCheck {
    @JvmField
    @Volatile
    var running: Boolean = false
}
