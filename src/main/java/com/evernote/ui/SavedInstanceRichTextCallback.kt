/*
 * Runs after the composer sets the restored rich text: it builds an attachment map from all of the
 * note's resources, passes it to setRichTextFromMap and reports any exception through
 * onRichTextFailed.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer

class SavedInstanceRichTextCallback(private val task: SavedInstanceNoteInitTask) : RichTextComposer.RichTextSetListener {

  override fun onRichTextSet() {
    try {
      val resources = task.fragment.editingNote.allResources
      NewNoteFragment.LOG.debug("initExistingNoteFromSavedInstance(): setRichTextFromNote", null)
      task.fragment.setRichTextFromMap(task.fragment.getAttachmentMap(resources))
    } catch (e: Exception) {
      NewNoteFragment.LOG.error("Couldn't load note", e)
      task.fragment.onRichTextFailed(e.toString())
    }

  }
}
