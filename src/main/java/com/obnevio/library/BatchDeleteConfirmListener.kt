/*
 * Handles the confirm button of a batch delete dialog. Each listed material is marked locally with
 * new active and dirty flags and a fresh update time. All the store updates then run merged on the
 * IO scheduler, and each finished update reloads the list. The fragment is told of the deletion at
 * once, without waiting for those updates.
 */
package com.obnevio.library

import android.content.DialogInterface
import com.davemorrissey.labs.subscaleview.c_2
import com.obnevio.library.bean.Material
import activation.ActivationResult
import library.db.MaterialStore

internal class BatchDeleteConfirmListener(private val fragment: LibraryListFragment,
                                          private val list: List<Material>,
                                          private val selectAll: Boolean)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        val requests = mutableListOf<io.reactivex.Observable<Int>>()
        for (material in list) {
            material.active = c_2.flagToBoolean(ActivationResult.fromId(1))
            material.dirty = c_2.flagToBoolean(ActivationResult.fromId(2))
            material.updateTime = System.currentTimeMillis()

            val request = MaterialStore.updateMaterial(material)
            requests.add(request)
        }
        // A maxConcurrency equal to the list size lets every update run at once. reloadMaterials
        // runs once for each value emitted, not once in total.
        io.reactivex.Observable.merge(requests, list.size)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(io.reactivex.functions.Consumer<Int> {
                fragment.reloadMaterials()
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING,
                io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())

        fragment.onMaterialsDeleted(list)

        // Action mode is closed only when the whole list was selected.
        if (selectAll) {
            fragment.mActivity.dismissActionMode()
        }
    }
}
