package com.evernote.ui

/**
 * Posted by NoteHeaderView a second after the note's valid shared privileges arrived: the note
 * editor redraws its toolbar menu so the share item shows the new share count (nothing once the
 * editor has left its activity).
 */
class FetchValidSharedRunnable(private val fragment: NewNoteFragment<*>) : Runnable {
    override fun run() {
        if (fragment.isAttachedToActivity && !fragment.mbIsExited) {
            fragment.refreshToolbarMenu()
        }
    }
}
