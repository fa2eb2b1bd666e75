/*
 * Single source that performs a blocking OkHttp GET for one URL and emits either the Response or
 * the exception raised.
 */
package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

internal class UrlFetchSubscriber constructor(
    private val url: String,
    private val client: OkHttpClient
                                                ) : SingleOnSubscribe<Response> {
    /**
     * execute blocks the subscribing thread. HTTP error statuses still arrive through onSuccess,
     * because execute throws only on request failure. The response body is left open for the
     * consumer to read and close.
     */
    override fun subscribe(it: SingleEmitter<Response>) {
        try {
            val request = Request.Builder()
                .url(this.url)
                .build()
            val response: Response = client.newCall(request).execute()
            it.onSuccess(response)
        } catch (e: Exception) {
            e.printStackTrace()
            it.onError(e)
        }
    }
}
