/*
 * A spotlight checklist step whose onShow waits 400 ms on the main handler. After that wait,
 * SkittleShowRunnable expands the skittle bar and shows this step's dialogId.
 */
package com.evernote.ui

import com.evernote.help.SpotlightManager

class DelayedShowStep(
    val owner: NoteListFragment,
    type: SpotlightManager.ChecklistStepType,
    val dialogId: Int
) : SpotlightManager.ChecklistStep(type) {
    override fun onShow() {
        owner.mainHandler.postDelayed(SkittleShowRunnable(this), 400)
    }
}
