/*
 * Ignores the delivered value and reports UploadResult.SUCCESS to the DeleteCallback's listener,
 * if one is set.
 */
package material

import app.attachments.UploadResult
import io.reactivex.functions.Consumer

internal class DeleteCountConsumer<T>(private val outer: MaterialTransfer.DeleteCallback) : Consumer<T> {
    override fun accept(rowsAffected: T) {
        outer.listener?.onSyncSuccess(UploadResult.SUCCESS)
    }
}
