/*
 * Builds an OkHttp client with a disk cache under the app cache directory and a network
 * interceptor that rewrites caching headers on each response. The cache then stores responses for
 * 30 minutes, whatever the server sent.
 */
package app.provider

import android.content.Context
import androidx.annotation.VisibleForTesting
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class OkHttpClientFactory(
    private val context: Context
) {

    /**
     * The cache size is 10 × 1024 × 1024 = 10,485,760 bytes, kept in the http_cache folder.
     */
    fun createClient(): OkHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(CacheControlInterceptor())
        .cache(
            Cache(
                File(context.cacheDir, "http_cache"),
                (10 * (1024 * 1024)).toLong()
            )
        )
        .build()

    @VisibleForTesting
    class CacheControlInterceptor : Interceptor {

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val response: Response = chain.proceed(chain.request())
            val cacheControl: CacheControl = CacheControl.Builder()
                .maxAge(30, TimeUnit.MINUTES)
                .build()
            return response.newBuilder()
                .removeHeader("Pragma")
                .removeHeader("Cache-Control")
                .header("Cache-Control", cacheControl.toString())
                .build()
        }
    }
}
