/*
 * Completes a version restore on the main thread after the editor content has been captured into
 * the shared references. It first checks the pay wall and then the note size limit, and stops if
 * either one trips. Otherwise it marks the version as a revert and returns the content, the
 * version and the resources to the calling activity as an OK result, then closes that activity.
 */
package com.evernote.ui.note.history

import android.app.Activity
import android.content.Intent
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref
import logging.Logger2

internal class RestoreVersionTask(
    private val fragment: VersionDetailFragment,
    private val contentRef: Ref.ObjectRef<String>,
    private val resourcesRef: Ref.ObjectRef<java.util.ArrayList<DraftResource>>,
) : Action {
    override fun run() {
        fragment.hideProgress()
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "#######! restoreVersion subscribe")
        }
        // When either check returns true, that check has already shown its own prompt. This task
        // then returns without setting any activity result.
        if (VersionDetailFragment.checkPayWall(fragment, contentRef.element, resourcesRef.element)) return
        if (VersionDetailFragment.checkNoteSizeLimit(fragment, contentRef.element, resourcesRef.element)) return

        VersionDetailFragment.refreshUploadedSize(fragment)

        // The desc records the source timestamp with the type RevertFrom. It is serialized to JSON
        // before the version goes into the intent, so the receiver gets the revert marker.
        val desc = NoteVersion.Desc().apply {
            ts = VersionDetailFragment.getNoteVersion(fragment).ts
            type = "RevertFrom"
        }
        VersionDetailFragment.getNoteVersion(fragment).desc = Gson().toJson(desc)
        val intent = Intent().apply {
            putExtra("ENML_CONTENT", contentRef.element)
            putExtra("NOTE_VERSION", VersionDetailFragment.getNoteVersion(fragment))
            putExtra("RESOURCES_LIST", resourcesRef.element)
        }
        fragment.mActivity.setResult(Activity.RESULT_OK, intent)
        fragment.mActivity.finish()
    }
}
