/*
 * Builds an OkHttp client whose connect, read and write timeouts are each ten seconds, for lazy
 * initialization.
 */
package com.obnevio.task.tomato.voice

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

internal object HttpClientFactory : () -> OkHttpClient {
    override fun invoke() = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()
}
