/*
 * Wraps the discovery follow endpoints: querying follow status, fetching a new-follower count, and
 * following or unfollowing a user. Each request URL comes from buildUrl and carries the account
 * auth token as the auth header, and results reach callers through a block lambda instead of
 * return values. getFollowStatus and getNewFollowCount go through runIfAvailable, which skips the
 * work when offline or logged out, while followUser answers null in that case. After a follow
 * POST, FollowRequestCallback may retry once on timeout and then queries status through
 * getFollowStatus, so the caller gets the server's current state rather than the POST body.
 */
package com.obnevio.discoveryinxiang.net

import android.util.Log
import httpclient.HttpClient
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.evertask.R
import httpcallback.JsonCallback
import org.json.JSONObject

/**
 * 关注相关接口
 */
object EverHubFollowApi {
    /**
     * 获取关注状态接口
     * @param encryptedUserId
     */
    fun getFollowStatus(encryptedUserId: String, block: (EverHubGetFollowStatusResponse?) -> Unit) {
        // When offline (after the toast) or logged out, the request is skipped and block is never
        // invoked, so callers must not wait on it.
        runIfAvailable {
            HttpClient.getInstance().get()
                .url(buildUrl("public/blog-user/follow/status"))
                .addHeader("auth", AppComponents.accountManager().account.authToken)
                .addParam("encryptedUserId", encryptedUserId)
                .execute(object : JsonCallback() {
                    override fun onSuccess(responseCode: Int, response: String?) {
                        if (!Evernote.isReleaseBuild()) {
                            Log.i("====>EverHubRequest", "getFollowStatus onSuccess $response")
                        }
                        // Only a 200 with a non-empty body is parsed by Gson into the response
                        // type; any other code or an empty body yields null.
                        if (responseCode == 200 && response != null && response.isNotEmpty()) {
                            block(Gson().fromJson(response, EverHubGetFollowStatusResponse::class.java))
                        } else {
                            block(null)
                        }
                    }

                    override fun onFailure(responseCode: Int, error: String?) {
                        if (!Evernote.isReleaseBuild()) {
                            Log.i("====>EverHubRequest", "getFollowStatus onFailure $error")
                        }
                        block(null)
                    }
                })
        }
    }

    /**
     * Fetches the new-follower counter. block is called only for a 200 with a non-empty body, not
     * on failure and not when skipped offline or logged out.
     */
    fun getNewFollowCount(block: (Int?) -> Unit) {
        runIfAvailable {
            HttpClient.getInstance().get()
                .url(buildUrl("public/blog-user/follower/new-counter"))
                .addHeader("auth", AppComponents.accountManager().account.authToken)
                .execute(object : JsonCallback() {
                    override fun onSuccess(responseCode: Int, response: String?) {
                        if (!Evernote.isReleaseBuild()) {
                            Log.i("====>EverHubRequest", "getNewFollowCount onSuccess $response")
                        }
                        if (responseCode == 200 && response != null && response.isNotEmpty()) {
                            // JSONObject.getInt throws JSONException if the body is not a JSON
                            // object or lacks a counter field.
                            block(JSONObject(response).getInt("counter"))
                        }
                    }

                    override fun onFailure(responseCode: Int, error: String?) {
                        if (!Evernote.isReleaseBuild()) {
                            Log.i("====>EverHubRequest", "getNewFollowCount onFailure $error")
                        }
                    }
                })
        }
    }

    /**
     * 关注和取消关注接口
     * @param encryptedUserId
     * @param isUnfollow  false：关注  true:取消关注
     */
    fun followUser(encryptedUserId: String, isUnfollow: Boolean, retryOnTimeout: Boolean, block: (EverHubGetFollowStatusResponse?) -> Unit) {
        // handleNetworkError runs first, so the offline toast appears even for logged-out users;
        // either case answers null at once, without a request.
        if (handleNetworkError() || !AppComponents.accountManager().isLoggedIn) {
            block(null)
        } else {
            HttpClient.getInstance().post()
                .url(buildUrl("public/blog-user/follow"))
                .addHeader("auth", AppComponents.accountManager().account.authToken)
                .addParam("encryptedUserId", encryptedUserId)
                .addParam("isUnFollow", if (isUnfollow) "1" else "0")
                .execute(FollowRequestCallback(encryptedUserId, block, retryOnTimeout, isUnfollow))
        }
    }

    /**
     * 网络可用且已登录时才执行请求
     */
    private fun runIfAvailable(block: () -> Unit) {
        if (!handleNetworkError() && AppComponents.accountManager().isLoggedIn) {
            block()
        }
    }

    /**
     * 无网络时提示错误并返回 true
     */
    private fun handleNetworkError(): Boolean {
        // Shows the generic communications-error toast as a side effect whenever it returns true,
        // so each call made while offline can toast.
        return if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.show(R.string.generic_communications_error)
            true
        } else {
            false
        }
    }

    /**
     * 拼接发现接口的完整地址
     */
    fun buildUrl(path: String): String {
        // The path goes after a trailing slash, so it is given without a leading one; for example,
        // "public/blog-user/follow" becomes serviceUrl +
        // "/third/discovery/client/restful/public/blog-user/follow".
        return AppComponents.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/" + path
    }

    /**
     * 关注接口回调
     */
    class FollowRequestCallback(private val encryptedUserId: String, private val block: (EverHubGetFollowStatusResponse?) -> Unit, private val retryOnTimeout: Boolean, private val isUnfollow: Boolean) : JsonCallback() {
        override fun onSuccess(responseCode: Int, response: String?) {
            if (!Evernote.isReleaseBuild()) {
                Log.i("====>EverHubRequest", "follow onSuccess $response")
            }
            // The POST body is ignored; current status is fetched instead, so block receives
            // isFollowed and isFollowing as the status endpoint reports them.
            recheckFollowStatus()
        }

        override fun onFailure(responseCode: Int, error: String?) {
            if (!Evernote.isReleaseBuild()) {
                Log.i("====>EverHubRequest", "follow onFailure $error")
            }
            // Timeouts and refused connections are recognised by the exception class name inside
            // the error text. For example, with retryOnTimeout true, a timeout sends one more POST
            // with retryOnTimeout false; if that one also times out, status is re-queried, so at
            // most two follow POSTs are made.
            if (error != null && (error.contains("java.net.SocketTimeoutException") || error.contains("java.net.ConnectException"))) {
                if (retryOnTimeout) {
                    //如果是超时，则尝试再次请求关注接口，但不再重试
                    followUser(encryptedUserId, isUnfollow, false, block)
                } else {
                    //重试后仍然超时，则重新查询关注状态
                    recheckFollowStatus()
                }
            } else {
                //其他原因，再次检查是否已经关注了
                recheckFollowStatus()
            }
        }

        /**
         * Like getFollowStatus, but answers null when offline or logged out, so followUser always
         * answers.
         */
        private fun recheckFollowStatus() {
            if (handleNetworkError() || !AppComponents.accountManager().isLoggedIn) {
                block(null)
            } else {
                getFollowStatus(encryptedUserId, block)
            }
        }

    }
}
