package material

import app.attachments.UploadResult
import com.obnevio.library.MaterialSyncListener
import com.obnevio.library.bean.Material
import java.io.File
import logging.Logger2
import io.reactivex.functions.Consumer

/**
 * Обработчик результатов удаления: если удалена хотя бы одна строка удаляет файл и вызывает
 * MaterialSyncListener.onSyncSuccess.
 */
class MaterialDeleteConsumer<T>(
    private val material: Material,
    private val callback: MaterialSyncListener?,
    private val status: UploadResult
) : Consumer<T> {
    /**
     * Same rule as the class comment: with zero rows affected neither the file nor the callback is
     * touched.
     */
    override fun accept(rowsAffected: T) {
        if (rowsAffected as Int > 0) {
            if (Logger2.instance.isLoggable(4, null)) {
                Logger2.instance.log(
                    4,
                    null,
                    null,
                    "delete localFilePath = ${material.localFilePath}, rowsAffected = $rowsAffected"
                )
            }

            // delete file on sdcard
            val localFilePath = material.localFilePath
            localFilePath?.let {
                try {
                    // The path must match "com.obnevio", ignoring case, before the file is
                    // removed.
                    if (it.contains("com.obnevio", ignoreCase = true)) {
                        val file = File(it)
                        if (file.isFile && file.exists()) {
                            file.delete()
                        }
                    }
                } catch (e: Exception) {
                    // File errors are swallowed so the listener still hears about the database
                    // success.
                    e.printStackTrace()
                }
            }
            callback?.onSyncSuccess(status)
        }
    }
}
