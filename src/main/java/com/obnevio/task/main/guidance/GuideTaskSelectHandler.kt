/*
 * Refreshes the dialog's commit button whenever a guide task's selection changes.
 */
package com.obnevio.task.main.guidance

class GuideTaskSelectHandler(private val dialog: GuideTaskDialog) : (GuideTask) -> Unit {
    override fun invoke(it: GuideTask) {
        dialog.updateCommitButton()
    }
}
