/*
 * Moves a list selection entry from the original position to the resolved one on the UI thread.
 */
package com.evernote.ui

class UiUpdateRunnable(private val thread: ItemLookupThread, private val position: Int) : Runnable {

    override fun run() {
        // For example, with an original position of 5 and a resolved position of 7, the entry at 5
        // is removed and 7 is stored with its section title.
        if (thread.multiSelect) {

            thread.fragment.multiSelectMap.remove(thread.position)
            thread.fragment.multiSelectMap.put(position, thread.cursor.getSectionTitle(position))
            thread.fragment.updateMultiSelectActionMode()
        } else if (thread.fragment.multiSelectRemindersMap.size > 0) {
            thread.fragment.multiSelectRemindersMap.remove(thread.position)
            thread.fragment.multiSelectRemindersMap.put(position, thread.cursor.getSectionTitle(position))
        } else {
            thread.fragment.setSelectedPosition(position, thread.fragment.selectedGuid)
        }
    }
}
