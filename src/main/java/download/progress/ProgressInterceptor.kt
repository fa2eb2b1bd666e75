package download.progress

import android.net.Uri
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.RealInterceptorChain

/**
 * Listeners are keyed by the parsed request URL, so addListener must use the same URI the request
 * ends up with.
 */
class ProgressInterceptor: Interceptor {

    private val listenersByUri = HashMap<Uri, ArrayList<ProgressListener>>()

    @Synchronized
    override fun intercept(chain: Interceptor.Chain): Response {
        chain as RealInterceptorChain
        val response = chain.proceed(chain.request())
        val body = response.body

        if (body != null) {
            val uri = Uri.parse(response.request.url.toString())
            // Take the listener list out under the lock: the body reports to this fixed list, each
            // listener follows only this one response, and listeners added later wait for the next.
            val listeners = listenersByUri.remove(uri)
            if (listeners != null) {
                return response.newBuilder()
                    .body(ProgressResponseBody(uri, body, listeners))
                    .build()
            }
        }
        return response
    }

    @Synchronized
    fun addListener(uri: Uri, listener: ProgressListener) {
        // First listener for a URI creates its list; later ones append, and duplicates are kept.
        if (listenersByUri[uri] == null) {
            listenersByUri[uri] = ArrayList()
        }
        listenersByUri[uri]!!.add(listener)
    }



}
