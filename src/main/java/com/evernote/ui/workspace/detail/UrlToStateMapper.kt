/*
 * Wraps each built dashboard URL in a state for the fixed guid, leaving online true and error
 * null.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

internal class UrlToStateMapper(private val guid: String) :
        Function<String, WorkspaceDashboardState> {
    override fun apply(it: String): WorkspaceDashboardState = WorkspaceDashboardState(guid, it)
}
