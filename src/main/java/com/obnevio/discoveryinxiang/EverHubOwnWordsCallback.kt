/*
 * Handles the own-words check request for EverHubOwnWordsEditActivity, and dismisses the loading
 * indicator on both paths. A 200 response with a non-empty body goes to onCheckResponse, and other
 * successes do nothing more. A failure shows a retry-later toast and logs the error message.
 */
package com.obnevio.discoveryinxiang

import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.util.CaptureHelper
import com.obnevio.evertask.R
import httpcallback.JsonCallback

class EverHubOwnWordsCallback(private val activity: EverHubOwnWordsEditActivity) : JsonCallback() {

    override fun onSuccess(code: Int, result: String?) {
        if (code == 200 && result?.isNotEmpty() == true) {
            activity.onCheckResponse(result)
        }
        CaptureHelper.dismissLoading()
    }

    override fun onFailure(httpCode: Int, errorMsg: String?) {
        ToastUtils.showShortMessage(R.string.net_error_retry_later)
        CaptureHelper.logEverHubShare("checkOwnWords onFailure $errorMsg")
        CaptureHelper.dismissLoading()
    }
}
