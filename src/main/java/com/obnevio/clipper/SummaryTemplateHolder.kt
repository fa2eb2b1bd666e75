package com.obnevio.clipper

import com.evernote.util.AppComponents
import httpclient.HttpClient
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

object SummaryTemplateHolder : AnkoLogger {
    var templateHtml: String? = null

    /**
     * Reports the result of adding a summary to a note; onFailure gets a message or an error code
     * string.
     */
    interface SummaryCallback {
        fun onSuccess()
        fun onFailure(msg: String)
    }

    /**
     * Asks the service for a summary of the note; the reply goes through SummaryHttpCallback,
     * which writes the summary into the note and then tells the callback.
     */
    fun generateSummary(noteGuid: String, shardId: String?, shareKey: String?, callback: SummaryCallback?) {
        val account = AppComponents.accountManager().account
        val body = JSONObject().apply {
            put("noteGuid", noteGuid)
            put("shardId", shardId)
            put("shareKeyOrGlobalId", shareKey)
        }
        val request = HttpClient.getInstance().newRequest()
        request.tag(this)
        request.header("auth", account.authenticationToken)
        request.url("${account.info().serviceUrl}/third/ast/client/summary/generateSummary")
        request.jsonBody(true)
        request.body(body.toString())
        request.enqueue(SummaryHttpCallback(callback, noteGuid))
    }
}
