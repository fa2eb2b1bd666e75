/*
 * Maps an error status code from the result view model to a message on the result fragment, after
 * ending the loading state.
 */
package com.obnevio.task.ai.core.fragment

import androidx.lifecycle.Observer
import com.obnevio.evertask.R
import com.obnevio.task.ai.core.net.model.CommonStatusModel

internal class ErrorObserver(private val fragment:TaskAiResultFragment): Observer<Int?> {
    override fun onChanged(t: Int?) {
        // A null emission throws here, because the cast is to a non-null Int.
        val code = t as Int
        // false marks the load as unsuccessful.
        fragment.onLoadingFinished(false)
        // The internal server error code and AI_FAILED share one message. Any unlisted code falls
        // back to the network retry message.
        val errorMsg = when (code) {
            CommonStatusModel.CODE_AUDIT_FAILED -> fragment.getString(R.string.task_ai_audit_failed)
            CommonStatusModel.CODE_AI_SERVER_INTERNAL_ERROR -> fragment.getString(R.string.task_ai_server_error)
            CommonStatusModel.CODE_TIME_OUT_ERROR -> fragment.getString(R.string.task_ai_time_out_error)
            CommonStatusModel.CODE_AI_DATA_ERROR -> fragment.getString(R.string.task_ai_operate_error)
            CommonStatusModel.EXCEED_HIGH_RISK_REQUEST_LIMIT -> fragment.getString(R.string.task_ai_server_error_tomorrow_try_again)
            CommonStatusModel.EXCEED_REQUEST_LIMIT -> fragment.getString(R.string.task_ai_unavailable)
            CommonStatusModel.AI_FAILED -> fragment.getString(R.string.task_ai_server_error)
            else -> fragment.getString(R.string.txt_tip_retry_error_network)
        }
        fragment.showErrorStatic(errorMsg!!)
    }
}
