/*
 * Background step of a sort change. Under the fragment's lock it resets the list position to 0,
 * builds a new cursor and posts ApplySortRunnable to apply it on the main thread.
 */
package com.evernote.ui

class ChangeSortRunnable(private val owner: NoteListFragment) : Runnable {

    override fun run() {
        synchronized(owner.lock) {
            if (owner.exited) {
                return
            }

            owner.listPosition = 0
            val newCursor = owner.createDefaultAdapter(true)
            owner.mainHandler.post(ApplySortRunnable(owner, newCursor))
        }
    }
}
