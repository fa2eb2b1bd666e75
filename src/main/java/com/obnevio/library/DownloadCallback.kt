/*
 * Reports one material's download to the library list. Each callback updates the fragment's
 * progress map, keyed by the tag. On completion or failure it also rewrites the material and any
 * matching selected-material cache entry, then saves the material. The screen is never updated
 * from here: updates go as messages through the fragment's handler, with the tag in obj, the row
 * position in arg1 and a percentage in arg2.
 */
package com.obnevio.library

import app.attachments.SyncStatus
import com.obnevio.library.bean.Material
import io.reactivex.android.schedulers.AndroidSchedulers
import library.ui.MaterialUtils as MaterialCache
import library.db.MaterialStore
import library.ui.MaterialUtils
import logging.Logger2 as Logger
import java.io.InterruptedIOException
import java.net.SocketException

/**
 * The tag also serves as the material id and as the key into both the progress map and the
 * selected-materials cache.
 */
class DownloadCallback(val fragment: LibraryListFragment, val material: Material, tag: String) : TaskCallback(tag) {

    override fun onCompleted(position: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "download_onCompleted curPosition = $position")
        }
        fragment.downloadProgressMap[tag] = 100

        material.materialId = tag
        material.localFilePath = MaterialUtils.getMaterialFilePath(material)
        material.hasLocalFile = true
        material.syncState = SyncStatus.SUCCESS.id
        // These lines copy the fields onto the cache entry for the tag, field by field. When there
        // is no entry for the tag, the ?. calls skip all three writes.
        MaterialCache.getSelectedMaterials()[tag]?.localFilePath = material.localFilePath
        MaterialCache.getSelectedMaterials()[tag]?.hasLocalFile = material.hasLocalFile
        MaterialCache.getSelectedMaterials()[tag]?.syncState = SyncStatus.SUCCESS.id

        // The completion message is sent only after the store update emits, so the row is redrawn
        // after the record has been saved.
        MaterialStore.updateMaterial(material).subscribe {
            val msg = fragment.mHandler.obtainMessage(fragment.msgUpdateDownloadCompleted)
            msg.obj = tag
            msg.arg1 = position
            msg.arg2 = 100
            fragment.mHandler.sendMessage(msg)
        }
    }

    override fun onError(position: Int, e: Throwable?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "download_onError currentThread.name = " + Thread.currentThread().name)
        }
        // These two exceptions only drop the progress entry. The material, the cache and the store
        // keep their values, and no message is sent.
        if (e is SocketException || e is InterruptedIOException) {
            fragment.downloadProgressMap.remove(tag)
            return
        }
        fragment.downloadProgressMap.remove(tag)

        material.materialId = tag
        material.localFilePath = null
        material.hasLocalFile = false
        material.syncState = SyncStatus.FAILED_NET.id
        MaterialCache.getSelectedMaterials()[tag]?.localFilePath = material.localFilePath
        MaterialCache.getSelectedMaterials()[tag]?.hasLocalFile = material.hasLocalFile
        MaterialCache.getSelectedMaterials()[tag]?.syncState = SyncStatus.FAILED_NET.id
        MaterialStore.updateMaterial(material)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val msg = fragment.mHandler.obtainMessage(fragment.msgUpdateDownloadCompleted)
                    msg.obj = tag
                    msg.arg1 = position
                    msg.arg2 = 100
                    fragment.mHandler.sendMessage(msg)
                }
    }

    /**
     * Stores the latest percentage, e.g. 40, and posts it at once without writing to the store.
     */
    override fun onProgress(position: Int, progress: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "download_onProgress curPosition = $position, progress = $progress")
        }
        fragment.downloadProgressMap[tag] = progress
        val msg = fragment.mHandler.obtainMessage(fragment.msgUpdateDownloadingProgress)
        msg.obj = tag
        msg.arg1 = position
        msg.arg2 = progress
        fragment.mHandler.sendMessage(msg)
    }
}
