/*
 * Callback for toggling an AI result item: it marks the task view model updated, then logs
 * "select" or "unselect" depending on whether the item is now checked.
 */
package com.obnevio.task.ai.core.fragment

import com.evernote.client.tracker.Tracker

/**
 * 选择状态切换处理器
 */
internal class SelectionToggleHandler(
    private val fragment: TaskAiResultFragment
) : (AIResultItem) -> Unit {
    
    override fun invoke(it: AIResultItem) {
        fragment.taskViewModel.markUpdated()
        if (it.isChecked()) {
            Tracker.trackAction(fragment.createType, "click", "select")
        } else {
            Tracker.trackAction(fragment.createType, "click", "unselect")
        }
    }
}
