/*
 * Turns a failed stream item into an error search result with empty notebooks and notes and the
 * exception's message, logging the throwable first when error logging is enabled.
 */
package com.evernote.ui.workspace.detail

import android.util.Log
import io.reactivex.functions.Function
import logging.Logger2 as Logger
private object ErrorStateMapper : Function<Any, Any> {
    override fun apply(t: Any): Any {
        val e = t as Throwable
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, e, "XDXDXDXDXD error encountered")
        }
        return WorkspaceDetailState.SearchResult(false, emptyList(), emptyList(), "Error encountered ${e.message}")
    }
}
