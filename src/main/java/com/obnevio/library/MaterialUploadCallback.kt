/*
 * Upload listener that reloads the list after every upload, whether it ends in an error or
 * completes. An unknown-host error also shows a network toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import logging.Logger2
import app.attachments.UploadResult

class MaterialUploadCallback internal constructor(private val fragment: LibraryListFragment) : UploadCallback {

    override fun onError(responseType: UploadResult, e: Throwable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "uploadMaterial responseType = $responseType, error = ${e?.message}")
        }
        fragment.reloadMaterials()

        // Every other error type shows no message.
        if (responseType == UploadResult.UNKNOWN_HOST) {
            ToastUtils.showShortMessage(R.string.library_network_error_tips)
        }
    }

    override fun onComplete(responseType: UploadResult) {
        fragment.reloadMaterials()
    }
}
