/*
 * Listener for a server delete of a group of materials. Errors are only logged, and every success
 * response ends in a list reload.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import logging.Logger2
import app.attachments.UploadResult
import utils.ArrayUtils

class MaterialDeleteCallback internal constructor(private val fragment: LibraryListFragment,
                                                  private val list: List<Material>) : MaterialSyncListener {

    override fun onSyncError(responseType: UploadResult, e: Throwable?) {
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "deleteMaterial responseType = $responseType, error = ${e?.message}")
        }
    }

    override fun onSyncSuccess(responseType: UploadResult) {
        when (responseType) {
            // Only these two results run ArrayUtils.cleanUp on the list before the fragment is
            // told.
            UploadResult.SUCCESS, UploadResult.ALREADY_DELETED -> {
                ArrayUtils.cleanUp(list)
                fragment.onMaterialsDeleted(list)
            }
            // A retryable system error still reports the materials as deleted, but without the
            // cleanup step.
            UploadResult.SYSTEM_ERROR_TRY_AGAIN -> {
                fragment.onMaterialsDeleted(list)
            }
            else -> {
            }
        }
        // Runs for every success response, including the ones that match no branch above.
        fragment.reloadMaterials()
    }
}
