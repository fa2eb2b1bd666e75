/*
 * Logs a cancel_click event for the guide dialog, then dismisses it.
 */
package com.obnevio.task.main.guidance

import android.view.View
import com.evernote.client.tracker.Tracker

class CancelClickListener(private val dialog: GuideTaskDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent("listpage_guide", "cancel_click", "", null)
        dialog.dismiss()
    }
}
