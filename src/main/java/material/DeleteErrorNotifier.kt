/*
 * Reports a failed delete as UploadResult.UNKNOWN plus the error to the given
 * MaterialSyncListener, then logs it at level 4. A null listener skips the report, but logging
 * still happens.
 */
package material

import app.attachments.UploadResult
import com.obnevio.library.MaterialSyncListener
import logging.Logger2
import io.reactivex.functions.Consumer

class DeleteErrorNotifier<T>(private val callback: MaterialSyncListener?) : Consumer<T> {
    override fun accept(throwable: T) {
        // The cast requires a Throwable; any other value throws a ClassCastException here.
        callback?.onSyncError(UploadResult.UNKNOWN, throwable as Throwable)
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(
                4,
                null,
                null,
                "deleteFileOnSDCard failed error = $throwable"
            )
        }
    }
}
