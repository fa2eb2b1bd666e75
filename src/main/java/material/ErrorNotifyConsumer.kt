/*
 * Ignores the incoming value and passes the status and error fixed at construction to
 * callback.onError. With a null callback it does nothing.
 */
package material

import app.attachments.UploadResult
import com.obnevio.library.UploadCallback
import io.reactivex.functions.Consumer

class ErrorNotifyConsumer<T>(
    private val callback: UploadCallback?,
    private val status: UploadResult,
    private val error: Throwable
) : Consumer<T> {
    override fun accept(t: T) {
        callback?.onError(status, error)
    }
}
