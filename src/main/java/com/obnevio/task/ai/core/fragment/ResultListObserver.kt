/*
 * On a new result list, ends loading as successful, shows the items, and records whether this task
 * type has any results.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.Observer

internal class ResultListObserver(private val fragment: TaskAiResultFragment) : Observer<Any> {
    override fun onChanged(t: Any) {
        val results = t as List<BaseAIResultItem>
        fragment.onLoadingFinished(true)
        fragment.onListLoaded(results)
        fragment.taskViewModel.setSelection(fragment.resultViewModel.taskType, results.isNotEmpty())
    }
}
