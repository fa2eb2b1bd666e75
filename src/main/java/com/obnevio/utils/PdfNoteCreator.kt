/*
 * Creates a new note in the given notebook and saves it at once. PdfAttachmentDraft supplies its
 * title, PDF attachment and empty body, and the save result reaches the caller through callback.
 */
package com.obnevio.utils

import callbacks.ItemActionListener
import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.util.AppComponents
import java.io.File

class PdfNoteCreator {
    @Throws(Exception::class)
    fun createPdfNote(title: String,
                      content: String?,
                      noteBookGuid: String,
                      file: File,
                      callback: ItemActionListener
    ): String {
        with(
            DraftNewNote(
                Evernote.getAppContext(),
                null,
                noteBookGuid,
                false,
                false,
                PdfAttachmentDraft(this, title, callback, file),
                AppComponents.defaultAccount()
            )
        ) {
            saveNow()
        }
        // Returns the notebook guid that was passed in, not the new note's guid.
        return noteBookGuid
    }
}
