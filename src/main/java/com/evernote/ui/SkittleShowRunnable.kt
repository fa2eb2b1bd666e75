/*
 * Runs 400 ms after DelayedShowStep.onShow. Unless the owner has exited, it expands the skittle
 * helper and shows the step's dialog; when the helper is null it does nothing.
 */
package com.evernote.ui

internal class SkittleShowRunnable(val step: DelayedShowStep) : Runnable {
    override fun run() {
        val owner = step.owner
        if (owner.mbIsExited) {
            return
        }

        val bar = owner.skittleHelper
        if (bar != null) {
            bar.expand(true)
            owner.betterShowDialog(step.dialogId)
        }
    }
}
