/*
 * Shows the unavailable message on the result fragment once no uses remain.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.Observer
import com.obnevio.evertask.R
import com.obnevio.task.ai.core.net.model.LimitCountModel

internal class LimitUnavailableObserver(private val fragment:TaskAiResultFragment): Observer<LimitCountModel> {
    override fun onChanged(model: LimitCountModel) {
        val leftCount = fragment.taskViewModel.getRemainingTimes()
        // This applies only while no results are listed, so results already shown stay visible
        // after the last use.
        if (leftCount <= 0 && fragment.items.isEmpty()) {
            val errorMsg =fragment.getString(R.string.task_ai_unavailable)
            fragment.showErrorStatic(errorMsg!!)
        }
    }
}
