/*
 * Compares an older and a newer Search action. If the sort order changed, the newer one is copied
 * with delaySearch true; otherwise, for example when only the text changed, it passes through
 * unchanged.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction

internal object SearchStateReducer : BiFunction<WorkspaceDetailAction.Search, WorkspaceDetailAction.Search, WorkspaceDetailAction> {
    override fun apply(old: WorkspaceDetailAction.Search, new: WorkspaceDetailAction.Search): WorkspaceDetailAction =
            if (old.order != new.order) {
                new.copy(delaySearch = true)
            } else {
                new
            }
}
