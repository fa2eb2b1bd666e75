/*
 * Handles the follow-list request result for EverHubFollowActivity. The requesting flag is cleared
 * first on every outcome. A 200 response with a non-empty body is parsed with Gson and passed to
 * onFollowListLoaded; anything else shows the error state.
 */
package com.obnevio.discoveryinxiang

import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import httpcallback.JsonCallback

class EverHubFollowCallback(private val activity: EverHubFollowActivity) : JsonCallback() {

    override fun onSuccess(code: Int, result: String?) {
        activity.setRequesting(false)
        if (code == 200 && result?.isNotEmpty() == true) {
            activity.onFollowListLoaded(Gson().fromJson(result, EverHubFollowListResponse::class.java))
        } else {
            activity.showErrorState()
        }
    }

    override fun onFailure(httpCode: Int, errorMsg: String?) {
        activity.setRequesting(false)
        activity.showErrorState()
    }
}
