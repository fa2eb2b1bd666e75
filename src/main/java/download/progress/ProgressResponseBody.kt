/*
 * Response body that passes length and type straight through from the delegate and reads through a
 * progress-reporting source built once on first use.
 */
package download.progress

import android.net.Uri
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Source
import okio.buffer

class ProgressResponseBody(
    uri: Uri,
    val delegate: ResponseBody,
    val listeners: List<ProgressListener>
) : ResponseBody() {

    /**
     * Cached so repeated source() calls share one ProgressSource and its running byte count
     * instead of restarting at zero.
     */
    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return delegate.contentLength()
    }

    override fun contentType(): MediaType? {
        return delegate.contentType()
    }

    /**
     * Lazily wraps the delegate's source so that every read reports progress to the listeners.
     */
    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            val nowSource = delegate.source()

            // The source reads from the delegate's own source and reports to this body's listener
            // list.
            val finalSource: Source = ProgressSource(this, nowSource, nowSource)

            bufferedSource = finalSource.buffer()
        }
        return bufferedSource as BufferedSource
    }
}
