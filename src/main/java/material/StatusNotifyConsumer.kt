/*
 * Behaves exactly like StatusConsumer: every value triggers callback.onComplete with the stored
 * status, and a null callback does nothing.
 */
package material

import app.attachments.UploadResult
import com.obnevio.library.UploadCallback
import io.reactivex.functions.Consumer

class StatusNotifyConsumer<T>(
    private val callback: UploadCallback?,
    private val status: UploadResult
) : Consumer<T> {
    override fun accept(rowsAffected: T) {
        callback?.onComplete(status)
    }
}
