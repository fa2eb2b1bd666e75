/*
 * Handles the outcome of inserting one material into the local store. On success it reloads the
 * list, shows a confirmation toast and starts the file upload for that material. A duplicate only
 * shows a toast, and every other result is ignored.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.evertask.R
import com.obnevio.library.bean.Material
import app.attachments.UploadResult

internal class AddMaterialConsumer<T>(private val fragment: LibraryListFragment,
                                      private val material: Material) : io.reactivex.functions.Consumer<T> {
    override fun accept(result: T) {
        // The cast throws ClassCastException when T is not UploadResult.
        val responseType = result as UploadResult
        when (responseType) {
            UploadResult.SUCCESS -> {
                fragment.reloadMaterials()
                ToastUtils.showShortMessage(R.string.library_add_success_tips)
                fragment.uploadMaterialFile(material)
            }
            UploadResult.MATERIAL_EXISTS -> {
                ToastUtils.showShortMessage(R.string.material_tips_exists_same)
            }
            else -> {
            }
        }
    }
}
