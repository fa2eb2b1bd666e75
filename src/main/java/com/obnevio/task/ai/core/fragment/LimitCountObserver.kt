/*
 * Shows the remaining free-use count in the dialog whenever the limit model changes. The count is
 * read from the view model rather than from the emitted model, so the model only triggers the
 * refresh.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.obnevio.evertask.R
import com.obnevio.task.ai.core.net.model.LimitCountModel

/**
 * 剩余次数监听
 */
internal class LimitCountObserver(private val fragment: TaskAIDialogFragment) : Observer<LimitCountModel> {
    override fun onChanged(model: LimitCountModel) {
        val leftCount = fragment.readViewModel().getRemainingTimes()
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_remaining).visibility = View.VISIBLE
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_remaining).text = fragment.getString(R.string.task_ai_free_times_str, leftCount.toString())
        // A count above zero uses the normal color. For example, 3 keeps the first color, while 0
        // or a negative count switches to the second.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_remaining).setTextColor(fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_remaining).context.getColor(
            if (leftCount > 0) R.color.task_ai_free_times_text_color
            else R.color.task_ai_free_times_text_color1
        ))
    }
}
