/*
 * Click handler for the send button that starts one AI request from the input text. Once the
 * network and remaining-count checks pass, it shows a spinning loader and disables the send button
 * and input. It then asks the result view model for a result and calls acquireRequest on the task
 * view model.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.evernote.client.tracker.Tracker
import com.obnevio.evertask.R
import com.obnevio.task.util.NetworkUtil as NetworkUtil2
import com.obnevio.task.util.ToastUtils2

/**
 * 发送按钮点击监听器
 */
internal class SendClickListener(
    private val fragment: TaskAiResultFragment
) : View.OnClickListener {
    
    override fun onClick(view: View) {
        // Old results are cleared and the click is logged before any check, so even an offline tap
        // empties the list.
        fragment.clearAdapterItems()
        fragment.taskViewModel.markUpdated()
        Tracker.trackAction(fragment.createType, "click", "send")
        if (!NetworkUtil2.isNetworkAvailable()) {
            ToastUtils2.showToastById(com.obnevio.evertask.R.string.txt_tip_retry_error_network)
            return
        }
        
        // With zero or fewer uses left, a fresh limit count is requested and the unavailable
        // message is shown instead of sending.
        if (fragment.taskViewModel.getRemainingTimes() <= 0) {
            fragment.taskViewModel.requestLimitCount()
            val unavailableMessage =
                fragment.getString(com.obnevio.evertask.R.string.task_ai_unavailable)
            fragment.showErrorStatic(
                unavailableMessage
            )
            return
        } else {
            fragment.hideErrorStatic()
        }
        fragment.hideKeyboardStatic()
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_loading).isVisible = true
        // Reuses an animation already attached to the loader and loads the rotate animation only
        // when none is set.
        val resumeAnim = fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_loading).animation
            ?: AnimationUtils.loadAnimation(fragment.context, R.anim.rotate_loading)
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_loading).startAnimation(resumeAnim)
        fragment.updateEnterButton(false)
        fragment.setInputEnabled(false)
        
        val content = fragment.requireView().findViewById<AppCompatEditText>(R.id.et_input).text?.toString() ?: ""
        fragment.resultViewModel.requestAiResult(content, false)
        fragment.taskViewModel.acquireRequest()
    }
}
