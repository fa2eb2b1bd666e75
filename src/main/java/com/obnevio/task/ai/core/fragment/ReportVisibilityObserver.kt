/*
 * Refreshes the report control's visibility on each list change. The list contents are ignored.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.Observer

/**
 * 上报是否可见监听
 */
internal class ReportVisibilityObserver(private val fragment: TaskAIDialogFragment) : Observer<List<*>> {
    override fun onChanged(t: List<*>) {
        fragment.refreshReportVisibility()
    }
}
