/*
 * Background step of a view-options change. Unless the fragment has exited, it takes the
 * fragment's lock and posts ClearAdapterRunnable to the main handler.
 */
package com.evernote.ui

class ChangeViewOptionsRunnable(private val owner: NoteListFragment) : Runnable {

    override fun run() {
        synchronized(owner.lock) {
            if (owner.exited) {
                return
            }

            owner.mainHandler.post(ClearAdapterRunnable(owner))
        }
    }
}
