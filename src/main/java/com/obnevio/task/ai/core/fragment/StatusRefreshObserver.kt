/*
 * Re-evaluates the apply and select-all buttons on every change of the observed value, whatever it
 * is.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.Observer

internal class StatusRefreshObserver(private val fragment: TaskAIDialogFragment) : Observer<Any> {
    override fun onChanged(t: Any) {
        fragment.refreshApplyButton()
        fragment.refreshSelectAllButton()
    }
}
