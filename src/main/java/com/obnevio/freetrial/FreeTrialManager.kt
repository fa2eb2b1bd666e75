/*
 * Reads and starts a free trial for the current account over HTTP. Each suspend function takes the
 * account's service URL and auth token, sends a synchronous request on the IO dispatcher with the
 * same headers and group parameter, and parses a non-empty body into FreeTrialInfo. A thrown
 * error, such as a failed parse, becomes null, as does an empty or missing body.
 */
package com.obnevio.freetrial

import com.evernote.util.AppComponents
import com.google.gson.Gson
import httpclient.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.UserAgentInterceptor

class FreeTrialManager {
    /**
     * Created on first use and shared by both calls.
     */
    private val gson by lazy { Gson() }

    private fun getAccountInfo() = AppComponents.accountManager().account.info()
    suspend fun fetchFreeTrialInfo(): FreeTrialInfo? = runCatching {
        withContext(Dispatchers.IO) {
            val accountInfo = getAccountInfo()
            val builder = HttpClient.getInstance().newRequest()
            val response = builder.setUrl(accountInfo.serviceUrl + "/third/limitation/freeTrialInfo")
                .addHeader("auth", accountInfo.authToken.toString())
                .addHeader("userAgent", UserAgentInterceptor.getUserAgent())
                .addParam("group", "TIME_VIP_FOUR_QUADRANTS")
                .executeSync()
            // A missing response or body becomes an empty string, so the check below returns null
            // instead of parsing.
            val data = response?.body?.string()?: ""
            if (data.isNotEmpty()) {
                gson.fromJson(data, FreeTrialInfo::class.java)
            } else null
        }
    }.getOrNull()

    suspend fun startFreeTrial():FreeTrialInfo? = runCatching {
        withContext(Dispatchers.IO) {
            val accountInfo = getAccountInfo()
            val builder = HttpClient.getInstance().newRequest()
            // Only the path differs from fetchFreeTrialInfo; the server's reply is parsed the same
            // way.
            val response = builder.setUrl(accountInfo.serviceUrl + "/third/limitation/updateUserFreeTrial")
                .addHeader("auth", accountInfo.authToken.toString())
                .addHeader("userAgent", UserAgentInterceptor.getUserAgent())
                .addParam("group", "TIME_VIP_FOUR_QUADRANTS")
                .executeSync()
            val data = response?.body?.string()?: ""
            if (data.isNotEmpty()) {
                gson.fromJson(data, FreeTrialInfo::class.java)
            } else null
        }
    }.getOrNull()
}
