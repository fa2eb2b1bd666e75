/*
 * Replaces any open insert-link dialog with a new one on the fragment's activity and shows it. The
 * event is handed over to prefill the field and the callback to receive the selection. A failure
 * at any step is caught and logged outside public builds.
 */
package com.obnevio.mindmap.link

import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.MindMapFragment
import logging.Logger2
import uithread.UiThreadRunner

class ShowInsertLinkDialogTask(
    private val fragment: MindMapFragment,
    private val composer: RichTextComposerCe?,
    private val event: OpenNodeLinkEvent?,
    private val callback: ((OpenNodeLinkEvent) -> Unit)?
) : Runnable {
    override fun run() {
        runCatching {
            // The dismiss runs here, before dialog points to the new instance, so it applies to
            // any dialog that is already open.
            DismissDialogTask.run()
            // isNewNote takes fragment.isMindMapMode() and noteGuid takes the fragment's note id;
            // both are used only for analytics.
            InsertLinkDialogManager.dialog = InsertLinkDialogManager.InsertLinkDialog(
                fragment.requireActivity(),
                composer,
                fragment.isMindMapMode(),
                MindMapFragment.getNoteId(fragment)
            )
            InsertLinkDialogManager.dialog?.run {
                // These are set before show so that onCreate can read them.
                setEventAndCallback(event, callback)
                show()
            }
        }.onFailure { error ->
            if (!Evernote.isPublicBuild() && Logger2.isLoggable(5, null)) {
                Logger2.log(5, null, error, "mind map log :showInsertLinkDialog error")
            }
        }
    }
}
