package com.evernote.task.ui.fragment

import android.view.View
import com.evernote.client.tracker.Tracker

/**
 * "Build task" button of a list's empty guide: records which guide was used and opens the task
 * input for the list.
 */
internal class GuideClickListener(
    private val fragment: TaskFragment,
    private val guideType: String?,
    private val source: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        Tracker.trackEvent("listpage_guide", "click", guideType ?: "", null)
        TaskFragment.onCreateTaskClicked(fragment)
    }
}
