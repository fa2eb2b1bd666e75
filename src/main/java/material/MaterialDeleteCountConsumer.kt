/*
 * Finishes a delete once at least one row was removed. It logs the count, removes the local file
 * when its path matches, and reports the status given at construction. Unlike
 * DeleteSuccessConsumer, it takes the material and listener directly and leaves the path out of
 * the log.
 */
package material

import app.attachments.UploadResult
import com.obnevio.library.MaterialSyncListener
import com.obnevio.library.bean.Material
import java.io.File
import logging.Logger2
import io.reactivex.functions.Consumer

class MaterialDeleteCountConsumer<T>(
    private val material: Material,
    private val callback: MaterialSyncListener?,
    private val status: UploadResult
) : Consumer<T> {
    override fun accept(rowsAffected: T) {
        // The value must be an Int. A count of zero or less skips logging, file removal and the
        // callback alike.
        if (rowsAffected as Int > 0) {
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(4, null, null, "delete rowsAffected = $rowsAffected")
            }

            // delete file on sdcard
            val localFilePath = material.localFilePath
            // A null localFilePath skips removal, yet success is still reported.
            localFilePath?.let {
                try {
                    // Restricts deletion to paths matching "com.obnevio", case-insensitive.
                    if (it.contains("com.obnevio", ignoreCase = true)) {
                        // For example, ".../com.obnevio.app/cache/x.wav" is removed, while
                        // "/sdcard/x.wav" stays.
                        val file = File(it)
                        if (file.isFile && file.exists()) {
                            file.delete()
                        }
                    }
                } catch (e: Exception) {
                    // Failures are only printed, and delete()'s return value is ignored.
                    e.printStackTrace()
                }
            }
            // A null callback means the deletion happens without any notification.
            callback?.onSyncSuccess(status)
        }
    }
}
