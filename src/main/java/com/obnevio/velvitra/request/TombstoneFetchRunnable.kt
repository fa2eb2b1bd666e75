/*
 * Acts as the completion step for one tombstone page and passes the page saved in the holder to
 * deleteTombstonesStatic. Once deletion reports onCancel, it either fetches the next page from the
 * response's offset or, when the offset has reached the total, records the tombstone count and
 * calls the caller's onCancel. Errors from the deletion go straight to the caller's callback.
 */
package com.obnevio.velvitra.request

import app.callback.FailureCallback
import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import com.obnevio.retrofit.error.ErrorHandler
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.info

internal class TombstoneFetchRunnable constructor(
    private val spaceRequest: SpaceRequest,
    private val ref: Ref.ObjectRef<Any?>,
    private val velviTraId: String,
    private val count: Int,
    private val callback: FailureCallback?
) : Action {
    override fun run() {
        val tombstoneListResponse = ref.element as TombstoneListResponse?
        SpaceRequest.deleteTombstonesStatic(spaceRequest, tombstoneListResponse?.tombstones, object : FailureCallback {
            override fun onError(e: ErrorHandler.ApiException) {
                callback?.onError(e)
            }

            override fun onCancel() {
                // Keep requesting pages until the offset reaches the total
                if ((ref.element as TombstoneListResponse?)!!.offset < (ref.element as TombstoneListResponse?)!!.total) {
                    spaceRequest.info("递归 --- getTombstoneListRequest")
                    // The next page is requested with the offset reported by this response; for
                    // example, offset 50 with a total of 120 fetches again starting from 50.
                    SpaceRequest.getTombstoneListStatic(spaceRequest, velviTraId, count, (ref.element as TombstoneListResponse?)!!.offset, callback)
                } else {
                    // The count is recorded only after the last page is done, so an earlier error
                    // leaves it unchanged.
                    spaceRequest.updateTombstoneCount(velviTraId, count)
                    callback?.onCancel()
                }
            }
        }, 0)
    }
}
