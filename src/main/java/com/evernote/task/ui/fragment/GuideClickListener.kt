package com.evernote.task.ui.fragment

import android.view.View

/**
 * "Build task" button of a list's empty guide: opens the guide's suggested tasks for the list.
 */
internal class GuideClickListener(
    private val fragment: TaskFragment,
    private val guideType: String?,
    private val source: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        TaskFragment.onGuideClicked(fragment, guideType, v)
    }
}
