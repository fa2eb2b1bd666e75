/*
 * Reads the editor's current ENML and its inline resources into the two shared references, so that
 * the restore flow can run this capture on an IO thread and hand both values onward.
 */
package com.evernote.ui.note.history

import com.evernote.note.composer.draft.DraftResource
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class ContentCaptureTask(
    private val fragment: VersionDetailFragment,
    private val contentRef: Ref.ObjectRef<String>,
    private val resourcesRef: Ref.ObjectRef<java.util.ArrayList<DraftResource>>,
) : Action {
    override fun run() {
        VersionDetailFragment.getEditor(fragment).getContentFromCe(false).enml.apply {
            contentRef.element = this
        }
        VersionDetailFragment.getEditor(fragment).inlineResources.apply {
            resourcesRef.element = this as java.util.ArrayList<DraftResource>
        }
    }
}
