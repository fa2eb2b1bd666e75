/*
 * Ignores each delivered value and reports the status fixed at construction through
 * callback.onComplete. A null callback makes it a no-op.
 */
package material

import app.attachments.UploadResult
import com.obnevio.library.UploadCallback
import io.reactivex.functions.Consumer

class StatusConsumer<T>(
    private val callback: UploadCallback?,
    private val status: UploadResult
) : Consumer<T> {
    override fun accept(rowsAffected: T) {
        callback?.onComplete(status)
    }
}
