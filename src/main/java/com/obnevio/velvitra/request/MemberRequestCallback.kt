/*
 * Callback for the member-list step of a per-space load chain. onCancel marks this step as
 * finished: it logs the space guid at INFO and starts the tombstone-list request for the same
 * owner, space and callback. onError logs the failure and passes the exception unchanged to the
 * wrapped callback, which ends the chain.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.callback.FailureCallback
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ErrorHandler
import util.ApiHelpers

class MemberRequestCallback internal constructor(
    private val owner: SpaceRequest,
    private val space: SpaceProto,
    private val callback: FailureCallback?
) : FailureCallback {
    override fun onCancel() {
        val tag = owner.loggerTag
        // The isLoggable check means the message string is built only when INFO is enabled for the
        // owner's tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestMemberForAllData --- success ")
                    .append(space.guid).toString()
            )
        }
        // Forwarding the same callback lets the caller's listener receive the outcome of later
        // steps too.
        SpaceRequest.requestTombstoneListForAllData(owner, space, callback)
    }

    override fun onError(e: ErrorHandler.ApiException) {
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestMemberForAllData --- failed ")
                    .append(space.guid).toString()
            )
        }
        callback?.onError(e)
    }
}
