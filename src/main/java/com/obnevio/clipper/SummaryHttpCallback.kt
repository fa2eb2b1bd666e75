/*
 * Handles the summary service reply. On HTTP 200 with commonResponse.code 200, it renders
 * summaryInfo into HTML and appends it to the note; any other reply is reported as a failure
 * string. Rendering and saving run on an IO thread, and the result is delivered on the main
 * thread. Failure strings carry the {note_abstract_generator_} prefix plus a reason, except the
 * service's own msg, which is passed on as it is.
 */
package com.obnevio.clipper

import android.text.TextUtils
import httpcallback.JsonCallback
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.info
import org.json.JSONObject

/**
 * 智能摘要回调
 */
class SummaryHttpCallback internal constructor(private val callback: SummaryTemplateHolder.SummaryCallback?, private val noteGuid: String) : JsonCallback() {

    override fun onError(code: Int, fusionResponse: String?) {
        // The response body follows the code directly, e.g. code 500 with body "busy" gives
        // http_error_500busy after the prefix.
        callback?.onFailure("{note_abstract_generator_}http_error_$code$fusionResponse")

    }

    override fun onResponse(code: Int, fusionResponse: String?) {
        if (TextUtils.isEmpty(fusionResponse) || code != 200) {
            callback?.onFailure("{note_abstract_generator_}http_error_$code")
            return
        }
        try {
            val mainJson = JSONObject(fusionResponse)
            val commonResponse = mainJson.optJSONObject("commonResponse")
            if (commonResponse == null) {
                callback?.onFailure("{note_abstract_generator_}json_parser_")
            } else {
                // A missing code counts as failure, and the msg field, or "unknown", becomes the
                // failure text.
                if (commonResponse.has("code") && commonResponse.optInt("code") == 200) {
                    val summaryInfo = mainJson.optString("summaryInfo")
                    val emitter = SummaryHtmlEmitter(summaryInfo)
                    // flatMap feeds each summary HTML string into a NoteEnmlLoader for this note.
                    // With delayErrors false, an error from either stage ends the chain at once.
                    Observable.create(emitter).flatMap(
                            {
                                val noteEnmlLoader = NoteEnmlLoader(noteGuid, it)
                                Observable.create(noteEnmlLoader)
                            },
                            false, Int.MAX_VALUE).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .doOnNext { t: Boolean? ->
                                SummaryTemplateHolder.info { "$t" }
                                // A false save result is reported through onFailure.
                                if (t != true) {
                                    callback?.onFailure("{note_abstract_generator_}save_failed")
                                    return@doOnNext
                                }
                                callback?.onSuccess()
                            }
                            .doOnError {
                                // The empty onError consumer in subscribe keeps the error away
                                // from RxJava's global error handler.
                                callback?.onFailure(it.toString())
                            }.subscribe({}, {})

                } else {
                    if (commonResponse.has("msg")) {
                        callback?.onFailure("${commonResponse.opt("msg")}")
                    } else {
                        callback?.onFailure("unknown")
                    }
                }
            }
        } catch (e: Exception) {
            // Catches malformed JSON in the body as well as exceptions thrown while the chain is
            // being set up.
            callback?.onFailure("{note_abstract_generator_}json_parser_$e")
        }
    }
}
