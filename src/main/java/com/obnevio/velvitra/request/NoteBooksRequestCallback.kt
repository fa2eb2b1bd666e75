/*
 * Callback for the notebook step of a per-space load chain. When onCancel signals the step is
 * done, it logs the space guid and moves on to the notes-meta request with the same owner, space
 * and callback. On onError it logs the failure and forwards the exception untouched, so no later
 * step runs.
 */
package com.obnevio.velvitra.request

import android.util.Log
import app.callback.FailureCallback
import com.obnevio.velvitra.bean.SpaceProto
import com.obnevio.retrofit.error.ErrorHandler
import util.ApiHelpers

/**
 * Wraps the caller's callback so each step can either advance the chain or end it.
 */
class NoteBooksRequestCallback internal constructor(
    private val owner: SpaceRequest,
    private val space: SpaceProto,
    private val callback: FailureCallback?
) : FailureCallback {
    override fun onCancel() {
        val tag = owner.loggerTag
        // The message is formatted only when INFO logging is enabled for this tag.
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestNoteBooksForAllData --- success ")
                    .append(space.guid).toString()
            )
        }
        // Chain order at this point: notebooks, then notes meta.
        SpaceRequest.requestNotesMetaForAllData(owner, space, callback)
    }

    override fun onError(e: ErrorHandler.ApiException) {
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(
                tag, ApiHelpers.newBuilderWith("requestNoteBooksForAllData --- failed ")
                    .append(space.guid).toString()
            )
        }
        callback?.onError(e)
    }
}
