/*
 * Provides the HTTP client for web-clip image downloads and a URL cleanup that removes query
 * parameters whose value is webp. The client is built lazily, once per loader, with 45-second
 * timeouts, and the cleanup runs only while the config switch is on, which it is by default. The
 * loader is also the logger that the downloader writes to.
 */
package com.obnevio.clipper

import android.net.Uri
import app.config2.ConfigManager
import okhttp3.OkHttpClient
import org.jetbrains.anko.AnkoLogger
import java.util.concurrent.TimeUnit

/**
 * 1. 创建一个独立的HttpClient
 * 2. 识别WebP,如果是WebP需要转码成PNG
 */
class WebClipImageLoader: AnkoLogger {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build only one
     * client.
     */
    private val httpClient = lazy(HttpClientInitializer)

    private object HttpClientInitializer : () -> OkHttpClient {
        override fun invoke(): OkHttpClient {
            return OkHttpClient.Builder().apply {
                val timeout = 45L
                connectTimeout(timeout, TimeUnit.SECONDS)
                // The same 45 second timeout bounds connecting, reading and writing for each
                // request.
                readTimeout(timeout, TimeUnit.SECONDS)
                writeTimeout(timeout, TimeUnit.SECONDS)
            }.build()
        }
    }

    internal companion object{

        internal fun getHttpClient(loader: WebClipImageLoader) = loader.httpClient.value

        /**
         * 开关webclip_strip_webp_param打开时,移除值为webp的query参数
         *
         * @return 处理后的url,未处理时返回原始url
         */
        internal fun stripWebpParam(loader: WebClipImageLoader, url: String) : String {
            var remoteImageUrl = url
            val uri = Uri.parse(url)
            if (uri != null && ConfigManager.getInstance().getConfig("webclip_strip_webp_param", true)) {
                val b = uri.buildUpon()
                b?.clearQuery()
                // Example: "p.jpg?fmt=webp&w=200" becomes "p.jpg?w=200"; the match ignores case,
                // and a name repeated in the query keeps only its first value.
                uri.queryParameterNames.forEach {
                    val v = uri.getQueryParameter(it)
                    if (v.equals("webp", ignoreCase = true)) {
                        // ignore
                    } else {
                        b?.appendQueryParameter(it, v)
                    }
                }

                val resultUri = b.build()
                if (resultUri != null) {
                    remoteImageUrl = resultUri.toString()
                }
            }
            return remoteImageUrl
        }
    }
}
