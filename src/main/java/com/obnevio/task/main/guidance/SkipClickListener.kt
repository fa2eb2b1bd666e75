/*
 * Leaves the guide without creating lists when the skip button is clicked, then logs the skip.
 */
package com.obnevio.task.main.guidance

import android.view.View
import com.evernote.client.tracker.Tracker

class SkipClickListener(private val activity: TaskGuideActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
        // Logged with an empty label.
        Tracker.trackEvent("list_guidance", "skip_click", "", null)
    }
}
