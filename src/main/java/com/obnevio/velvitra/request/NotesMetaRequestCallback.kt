/*
 * Callback for the notes-meta step of a per-space load chain. When onCancel reports the step done,
 * it logs completion and the start of the member step. It then requests the member list for the
 * space's guid and membersUpdateCount, using a new MemberRequestCallback that goes on to
 * tombstones. onError logs the failure and forwards the exception to the wrapped callback. So the
 * full order is notebooks, notes meta, members, tombstones.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.callback.FailureCallback
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ErrorHandler
import util.ApiHelpers

/**
 * The same owner, space and callback are passed to the next step's callback, so every stage
 * reports to one listener.
 */
class NotesMetaRequestCallback internal constructor(
    private val owner: SpaceRequest,
    private val space: SpaceProto,
    private val callback: FailureCallback?
) : FailureCallback {
    override fun onCancel() {
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestNotesMetaForAllData --- success ")
                    .append(space.guid).toString()
            )
        }
        // This second INFO line marks the start of the member step before that request is issued.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestMemberForAllData --- ")
                    .append(space.guid).toString()
            )
        }
        // Members are requested next; their callback continues the chain.
        SpaceRequest.getMemberListStatic(
            owner,
            space.guid,
            space.membersUpdateCount,
            null,
            MemberRequestCallback(owner, space, callback)
        )
    }

    override fun onError(e: ErrorHandler.ApiException) {
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestNotesMetaForAllData --- failed ")
                    .append(space.guid).toString()
            )
        }
        // Errors skip all later steps and go straight to the caller's callback.
        callback?.onError(e)
    }
}
