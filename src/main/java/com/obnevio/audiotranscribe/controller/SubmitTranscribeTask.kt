/*
 * Submits one material for transcription and routes the reply to a TranscribeCallback. run()
 * starts the loading animation first, then posts the material id and the account's shard id with
 * the auth token and user agent. The request runs on the IO scheduler, and both consumers run on
 * the Android main thread.
 */
package com.obnevio.audiotranscribe.controller

import audio.transcribe.TranscribeCallback
import audio.transcribe.TranscribeLoadingCallback
import com.evernote.util.AppComponents
import com.google.gson.JsonObject
import com.obnevio.library.bean.Material
import material.ApiClient
import net.UserAgentInterceptor

class SubmitTranscribeTask(
    private val controller: MaterialTranscribeController,
    private val callback : TranscribeLoadingCallback?,
    private val material: Material,
    private val resultCallback : TranscribeCallback
) : Runnable {

    override fun run() {
        callback?.startLoadingAnimation()
        val params = JsonObject().apply {
            addProperty("materialId", material.materialId ?: "")
            addProperty("shardId", AppComponents.accountManager().account.info().shardId)
        }
        ApiClient.getApi().translateMaterial(AppComponents.accountManager().account.info().authToken ?: "", UserAgentInterceptor.getUserAgent(), params)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                // 请求成功时调用的 Consumer
                TranslateResultConsumer(material, resultCallback),
                // 请求失败时调用的 Consumer
                TranslateErrorConsumer(resultCallback),
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )

    }
}
