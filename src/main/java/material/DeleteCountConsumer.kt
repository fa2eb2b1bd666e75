package material

import app.attachments.UploadResult
import io.reactivex.functions.Consumer

/**
 * Reports success whatever count arrives, including zero.
 */
class DeleteCountConsumer<T>(private val outer: DeleteTask) : Consumer<T> {
    override fun accept(rowsAffected: T) {
        outer.owner.callback?.onSyncSuccess(UploadResult.SUCCESS)
    }
}
