/*
 * Restores the editor from a saved instance through NewNoteFragment.InitCallback. compute takes
 * the lock, resolves conflicts and loads or drafts the note. onReady then fills the plain or rich
 * text editor and hands rich text on to SavedInstanceRichTextCallback.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

class SavedInstanceNoteInitTask(val fragment: NewNoteFragment<*>) : NewNoteFragment.InitCallback() {
  override fun compute(): Any {
    // Only a recreated launch resets retryCount.
    if (fragment.launchState.isRecreated) {
      fragment.retryCount = 0
    }

    // ask for note lock
    if (!fragment.runWithSyvoTro()) {
      throw Exception("Failed to acquire draft lock on guid:" + fragment.noteGuid)
    }

    if (fragment.handleConflict()) {
      return false
    }
    val shouldCreateNow = fragment.shouldCreateDraftNow()

    NewNoteFragment.LOG.debug("****** initExistingNoteFromSavedInstance()::doInBackground(): shouldCreateDraftNow()$shouldCreateNow loaded:${fragment.noteLoaded}", null)
    // Unlike ExistingNoteInitTask, draftRequired is not consulted here.
    if (shouldCreateNow) {
      fragment.createDraft(false)
    } else {
      fragment.prepareNote()
    }

    // Evaluation short-circuits: permissions are fetched only when editingNote exists, and
    // readiness is checked only after they succeed.
    return fragment.editingNote != null && fragment.fetchPermissions2(true) && fragment.checkNotebookReady()
  }

  override fun onReady() {
    NewNoteFragment.LOG.debug("****** Note object for editing created::SRT=${fragment.editingNote.isRichText()}", null)

    if (!fragment.editingNote.isRichText()) {
      fragment.loadPlainTextNote()
      fragment.updateEditMode(true)
    } else {
      fragment.initNoteHeader()
      fragment.richTextToolbar.refreshToolbar()
      // With any other composer, onReady stops after the toolbar refresh.
      if (fragment.composer is RichTextComposerCe) {
        // set content
        val b = fragment.editingNote.content
        fragment.composer.setRichText(b.body, SavedInstanceRichTextCallback(this))
      }
    }

  }
}
