/*
 * Confirm handler for deleting the material shown in a preview screen. It stores the fragment's
 * material with new active and dirty flags and a fresh update time. It then asks the server to
 * delete this listener's material, and on success it turns selection mode on and closes the screen
 * without a material.
 */
package com.obnevio.library

import android.content.DialogInterface
import com.davemorrissey.labs.subscaleview.c_2
import com.obnevio.library.bean.Material
import library.ui.MaterialUtils
import activation.ActivationResult
import library.db.MaterialStore
import app.attachments.UploadResult

internal class MaterialPreviewConfirmListener(private val fragment: MaterialPreviewFragment,
                                              private val material: Material)
    : DialogInterface.OnClickListener {

    /**
     * A subscriber that drops every value, used where only the side effect of the store update
     * matters.
     */
    class NoopConsumer<T> : io.reactivex.functions.Consumer<T> {

        companion object {
            val instance = NoopConsumer<Int>()
        }

        override fun accept(t: T) {
        }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        // Each of these steps is skipped when the fragment has no material, but the store call
        // below then throws NullPointerException.
        fragment.getMaterial()?.run {
            active = c_2.flagToBoolean(ActivationResult.fromId(1))
        }
        fragment.getMaterial()?.run {
            dirty = c_2.flagToBoolean(ActivationResult.fromId(2))
        }
        fragment.getMaterial()?.run {
            updateTime = System.currentTimeMillis()
        }

        // No scheduler is set, so the update runs on whatever thread the store's Observable uses,
        // and its count is ignored.
        MaterialStore.updateMaterial(fragment.getMaterial()!!)
            .subscribe(NoopConsumer.instance, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

        // The server delete uses the material given to this listener, not the one read from the
        // fragment.
        InstanceHolder.getInstance().deleteMaterial(material, object : MaterialSyncListener {
            override fun onSyncSuccess(responseType: UploadResult) {
                MaterialUtils.setSelectionMode(true)
                fragment.finishWithoutMaterial()
            }

            // A server error leaves the screen open and selection mode unchanged.
            override fun onSyncError(responseType: UploadResult, e: Throwable?) {
            }
        })
    }
}
