/*
 * Handles the true value emitted once a note's ENML and resources have been gathered, and carries
 * the version-history "save as note" flow forward. It closes the progress dialog, then stops if
 * the paywall check or the note-size check trips. Otherwise it refreshes the uploaded size and
 * hands the note to PaywallHelper, with SaveNoteFinishListener wrapping this consumer for the
 * completion callback. The ENML and resource list are read from Ref holders that must already be
 * filled, as SaveNoteSubscriber does before it emits.
 */
package com.evernote.ui.note.history

import android.text.TextUtils
import android.util.Log
import app.velvitra.VelviTraNoteStore
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.AppComponents
import io.reactivex.functions.Consumer as ValueConsumer
import kotlin.jvm.internal.Ref
import logging.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import paywall.PaywallHelper
import io.reactivex.schedulers.Schedulers as IoSchedulers
import app.share3.VelviTraNote

internal class SaveNoteConsumer constructor(val fragment: VersionDetailFragment, val enmlRef: Ref.ObjectRef<String?>, val resourcesRef: Ref.ObjectRef<List<DraftResource>?>, val tempGuid: String) : ValueConsumer<Boolean> {
    override fun accept(isSucc: Boolean) {

        VersionDetailFragment.dismissProgressDialog(fragment)

        // Null ENML becomes an empty string and null resources an empty list for both checks;
        // because of the short-circuit, the size limit is checked only when the paywall check
        // passes.
        if (VersionDetailFragment.checkPayWall(fragment, enmlRef.element.orEmpty(), resourcesRef.element.orEmpty())
                || VersionDetailFragment.checkNoteSizeLimit(fragment, enmlRef.element.orEmpty(), resourcesRef.element.orEmpty())) {
            return
        }

        VersionDetailFragment.refreshUploadedSize(fragment)

        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "##### VersionDetailFragment saveNote onCreateFinished!! ${fragment.noteContent}")
        }

        // The VelviTra copy is saved only when there is note content, on the IO scheduler, and runs
        // alongside the paywall save rather than before it.
        if (!TextUtils.isEmpty(fragment.noteContent)) {
            VelviTraNoteStore().save(VelviTraNote(tempGuid, fragment.noteTitle, fragment.noteContent, false, 0, true))
                        .subscribeOn(IoSchedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, { e -> Logger2.log(Log.ERROR, null, e, "VelviTra note copy save failed") })
        }

        // The linked notebook GUID is passed only for a linked note; otherwise null goes to
        // getNoteLinkUrl.
        val noteUrl = AppComponents.accountManager().activeAccountOrDefault.noteHelper.getNoteLinkUrl(fragment.noteGuid, fragment.linkedNotebookGuid.takeIf { fragment.isLinked })
        val title = fragment.titleVersionHistoryHeader.text.toString()

        // Unlike the checks above, the raw Ref elements go through here and may be null.
        PaywallHelper().saveNote(title, noteUrl, tempGuid, fragment.noteContent, enmlRef.element, resourcesRef.element, SaveNoteFinishListener(this))
    }
}
