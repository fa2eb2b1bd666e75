/*
 * Sets per-request connect, read and write timeouts by searching the full request URL for
 * substrings from three path lists, then proceeds with those values.
 */
package net.landevex

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

class TimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val url = request.url.toString()
        // The lists are checked in this order and the first match wins, so a URL that contains
        // both an extended path and a slow path gets 10 seconds. The query string is searched as
        // well. A URL containing /third/tasks/sync/holiday gets 10 seconds, and any unlisted URL
        // gets 60.
        val timeout: Int = when {
            EXTENDED_PATHS.any { url.contains(it) } -> 10
            FAST_PATHS.any { url.contains(it) } -> 3
            SLOW_PATHS.any { url.contains(it) } -> 120
            else -> 60
        }
        // Each with* call returns a chain whose timeouts apply to this request only; the client's
        // defaults are left unchanged.
        return chain
                .withConnectTimeout(timeout, TimeUnit.SECONDS)
                .withReadTimeout(timeout, TimeUnit.SECONDS)
                .withWriteTimeout(timeout, TimeUnit.SECONDS)
                .proceed(request)
    }

    companion object {
        /**
         * 超时时间设为10s
         */
        private val EXTENDED_PATHS: List<String> = ArrayList<String>().apply {
            add("public/blog-user/follow")
            add("/third/tasks/sync/taskSyncPull")
            add("/third/tasks/sync/taskNewSyncPush")
            add("/third/tasks/sync/appPayWallInfo")
            add("/third/tasks/sync/holiday")
        }

        /**
         * 超时时间设为3s
         */
        private val FAST_PATHS: List<String> = ArrayList<String>().apply {
            add("public/share/blog-note/check")
        }

        /**
         * 超时时间设为120s
         */
        private val SLOW_PATHS: List<String> = ArrayList<String>().apply {
            add("third/share/note/v1/markerShare")
        }
    }
}
