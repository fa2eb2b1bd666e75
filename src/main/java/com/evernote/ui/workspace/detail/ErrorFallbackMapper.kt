package com.evernote.ui.workspace.detail

import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * On error, falls back to the view model's workspace stream for [guid].
 */
internal class ErrorFallbackMapper(
        private val outer: WorkspaceDetailViewModel.GuidToStateMapper,
        private val guid: String) : Function<Throwable, Single<WorkspaceDetailState>> {
    /**
     * The error itself is ignored; any failure falls back to the workspace stream for the same
     * guid.
     */
    override fun apply(it: Throwable): Single<WorkspaceDetailState> {
        return outer.viewModel.fetchWorkspace(guid).map(WorkspaceStateMapper)
    }
}
