/*
 * Finishes ExistingNoteInitTask once the composer has set the rich text: it starts editing with
 * the task's intent content and resource map, then checks the note size quota.
 */
package com.evernote.ui

import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.util.CrashReporter
import app.flags.SpaceRoleFlags

class ExistingNoteLoadedCallback(private val task: ExistingNoteInitTask) : RichTextComposer.RichTextSetListener {

  override fun onRichTextSet() {

    try {
      task.fragment.startEditing2(task.intentContent, task.resourceMap, task.startEditing)

      // The dialog shows only when quota checks are on, the size reaches noteSizeMax, the role
      // flags are not privileged and account checks are not skipped.
      if (task.fragment.quotaCheckEnabled && task.fragment.getNoteSize() >= task.fragment.account.info().noteSizeMax && !SpaceRoleFlags.isPrivileged(task.fragment.roleFlags) && !task.fragment.skipsAccountChecks()) {
        task.fragment.betterShowDialog(3409)

      }
    } catch (e: Exception) {
      NewNoteFragment.LOG.error("initExistingNote()", e)
      CrashReporter.reportException(e)
    }

  }

}
