/*
 * Logs the error at level 4 whether or not a callback is set, and behaves line for line like
 * DeleteErrorNotifier.
 */
package material

import app.attachments.UploadResult
import com.obnevio.library.MaterialSyncListener
import logging.Logger2
import io.reactivex.functions.Consumer

/**
 * Обработчик ошибок для удаления: отправляет обратную связь через MaterialSyncListener.
 */
class ErrorCallbackConsumer<T>(private val callback: MaterialSyncListener?) : Consumer<T> {
    override fun accept(throwable: T) {
        // A null callback skips the report. The value must be a Throwable, or the cast throws
        // before any logging happens.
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
