/*
 * Finishes a delete for a DeleteCallback once rows were removed. It logs the path, removes the
 * local file when allowed, and then reports UploadResult.SUCCESS to the listener. A count of zero
 * or less does nothing at all, not even a callback.
 */
package material

import app.attachments.UploadResult
import java.io.File
import logging.Logger2
import io.reactivex.functions.Consumer

internal class DeleteSuccessConsumer<T>(private val outer: MaterialTransfer.DeleteCallback) : Consumer<T> {
    override fun accept(rowsAffected: T) {
        // The value must be an Int row count; any other type makes the cast throw.
        if (rowsAffected as Int > 0) {
        if (Logger2.instance.isLoggable(4, null)) {
            Logger2.instance.log(
                4,
                null,
                null,
                "delete localFilePath = ${outer.material.localFilePath}, rowsAffected = $rowsAffected"
            )
        }
        // delete file on sdcard
        val localFilePath = outer.material.localFilePath
        // A null path skips file removal, but success is still reported below.
        localFilePath?.let {
            try {
                // Only paths matching "com.obnevio" (case-insensitive) are deleted, keeping files
                // outside the app's area untouched.
                if (it.contains("com.obnevio", ignoreCase = true)) {
                    // For example, a path under ".../com.obnevio.app/files/a.m4a" is removed,
                    // while "/sdcard/Music/a.m4a" is kept. Directories are never removed, because
                    // of the isFile check.
                    val file = File(it)
                    if (file.isFile && file.exists()) {
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                // Errors are only printed, and the result of delete() is ignored, so success is
                // reported even when the file stays.
                e.printStackTrace()
            }
        }
        outer.listener?.onSyncSuccess(UploadResult.SUCCESS)
    }
}}
