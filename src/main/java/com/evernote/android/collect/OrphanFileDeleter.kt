/*
 * Deletes every storage-directory file that is not one of the given items' per-suffix files,
 * adding one to the shared counter for each file.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.media.processor.StorageSuffix
import io.reactivex.functions.Action

internal class OrphanFileDeleter(private val manager: OrphanDeletionMapper, private val items: List<MediaProcessorItem>) :
    Action {
    override fun run() {
        val storage = manager.collectManager.storage
        val files = storage.storageDir.listFiles().toMutableList()
        for (mediaProcessorItem in items) {
            for (storageSuffix in StorageSuffix.values()) {
                val file = manager.processor.getItemFile(mediaProcessorItem, storageSuffix)
                // Removal relies on File equality, so a returned path must match a listed entry
                // exactly to be kept.
                files.remove(file)
            }
        }
        for (file in files) {
            file.delete()
            manager.deletedCount.element++
        }
    }
}
