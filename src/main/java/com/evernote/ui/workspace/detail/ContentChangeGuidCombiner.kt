/*
 * Wraps a content change and a workspace GUID into one Pair, change first, so RxJava operators
 * taking a BiFunction can emit both values together.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.BiFunction
import kotlin.Pair as Pair2

object ContentChangeGuidCombiner : BiFunction<WorkspaceDetailViewModel.ContentChange, String, Pair2<WorkspaceDetailViewModel.ContentChange, String>> {
    override fun apply(contentChange: WorkspaceDetailViewModel.ContentChange, guid: String): Pair2<WorkspaceDetailViewModel.ContentChange, String> {
        return Pair2(contentChange, guid)
    }
}
