/*
 * Passes bind and dispose calls straight through to a ClickPulseController.
 */
package com.evernote.task.ui.presenter

class PresenterDelegate(private val controller: ClickPulseController) {
    fun dispose() {
        controller.disposeClickSubscription()
    }

    fun bind() {
        controller.bindClickAnimation()
    }
}
