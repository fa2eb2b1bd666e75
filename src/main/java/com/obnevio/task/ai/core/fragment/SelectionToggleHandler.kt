package com.obnevio.task.ai.core.fragment

import com.evernote.payment.CustomerService

/**
 * 选择状态切换处理器
 */
internal class SelectionToggleHandler(
    private val fragment: TaskAiResultFragment
) : (SyncObserver) -> Unit {
    
    /**
     * Marks the interaction before tracking, so both branches record the same click with only the
     * select or unselect label differing.
     */
    override fun invoke(it: SyncObserver) {
        fragment.taskViewModel.onUserInteraction()
        if (it.isSelected()) {
            CustomerService.trackAction(fragment.createType, "click", "select")
        } else {
            CustomerService.trackAction(fragment.createType, "click", "unselect")
        }
    }
}
