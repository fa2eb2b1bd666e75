/*
 * Reports a failed delete to the DeleteCallback's listener as UploadResult.UNKNOWN together with
 * the error, then logs the error when level 4 is loggable.
 */
package material

import app.attachments.UploadResult
import logging.Logger2
import io.reactivex.functions.Consumer

internal class DeleteErrorConsumer<T>(private val outer: MaterialTransfer.DeleteCallback) : Consumer<T> {
    override fun accept(throwable: T) {
        // The delivered value must be a Throwable, or the cast throws before anything is logged.
        outer.listener?.onSyncError(UploadResult.UNKNOWN, throwable as Throwable)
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
