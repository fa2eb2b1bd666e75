/*
 * Ends a guide save by invoking the dialog's commit callback, dismissing the dialog and logging
 * the selection size.
 */
package com.obnevio.task.main.guidance

import com.evernote.client.tracker.Tracker

class DoOnCompleteAction(private val dialog: GuideTaskDialog, private val count: Int) {
    fun run() {
        dialog.onCommit.invoke()
        dialog.dismiss()
        // Three chosen out of three adapter items logs select_all, while two of five logs 2.
        val selectNumber = if (count == dialog.adapter.itemCount) {
            "select_all"
        } else {
            "$count"
        }
        Tracker.trackEventWithParams("listpage_guide", "done_click", dialog.label, null, mapOf("select_number" to selectNumber))
    }
}
