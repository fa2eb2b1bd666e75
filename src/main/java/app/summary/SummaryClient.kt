/*
 * Requests a generated summary of a note from the account's service URL and reports the result to
 * a SummaryCallback. generateSummary builds a JSON body and a request carrying the account's auth
 * token, then enqueues it with a SummaryResponseHandler. That handler checks the status, parses
 * the reply and calls onSuccess or onFailure on the callback.
 */
package app.summary

import android.text.TextUtils
import android.util.Log
import com.evernote.util.AppComponents
import httpclient.HttpClient
import httpcallback.JsonCallback
import org.json.JSONObject

object SummaryClient {

    private class SummaryResponseHandler(private val callback: SummaryCallback) : JsonCallback() {

        override fun onSuccess(statusCode: Int, body: String?) {
            Log.e("c", "generateSummary onSuccess $statusCode,$body")
            // A missing body or any status other than 200 fails before parsing.
            if (TextUtils.isEmpty(body) || statusCode != 200) {
                callback.onFailure()
                return
            }
            // Malformed JSON is caught below and then reaches the shared onFailure call.
            try {
                val responseJo = JSONObject(body)
                val res = responseJo.optJSONObject("commonResponse")
                // Success needs commonResponse.code to be 200 and a non-empty top-level
                // summaryInfo, for example {"commonResponse":{"code":200},"summaryInfo":"..."};
                // any other shape falls through to onFailure.
                if (res != null && res.optInt("code") == 200) {
                    val summaryJson = responseJo.optString("summaryInfo")
                    if (!TextUtils.isEmpty(summaryJson)) {
                        callback.onSuccess(summaryJson)
                        return
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            callback.onFailure()
        }

        override fun onFailure(
            statusCode: Int,
            responseString: String?
        ) {
            callback.onFailure()
            Log.e("c", "generateSummary onFailure $statusCode,$responseString")
        }
    }

    fun generateSummary(
        noteGuid: String,
        shardId: String?,
        shareKeyOrGlobalId: String?,
        callback: SummaryCallback
    ) {
        // An empty guid fails at once, on the caller's thread, without any network request.
        if (TextUtils.isEmpty(noteGuid)) {
            callback.onFailure()
            return
        }
        val account = AppComponents.accountManager().account
        val handler = SummaryResponseHandler(callback)
        val viewMode = account.info().serviceUrl
        // The path is joined to the service URL with a slash, so a URL that already ends in one
        // would give a double slash.
        val baseUrl = "$viewMode/third/ast/client/summary/generateSummary"
        val body = JSONObject().apply {
            put("noteGuid", noteGuid)
            // JSONObject.put with a null value removes the key, so a null shardId or
            // shareKeyOrGlobalId is left out of the body.
            put("shardId", shardId)
            put("shareKeyOrGlobalId", shareKeyOrGlobalId)
        }
        val request = HttpClient.getInstance().newRequest()
        request.tag(this)
        request.header("auth", account.authenticationToken)
        request.url(baseUrl)
        request.jsonBody(true)
        request.body(body.toString())
        request.enqueue(handler)
    }
}
