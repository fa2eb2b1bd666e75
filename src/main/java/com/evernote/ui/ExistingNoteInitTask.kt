/*
 * Initialises the editor for an existing note in the two phases of NewNoteFragment.InitCallback.
 * compute runs the access, conflict and permission checks, loads or drafts the note, and fills the
 * title and notebook fields and the resource map. It returns false at each early exit, or
 * checkNotebookReady at the end. onReady then pushes the body and resourceMap into the composer,
 * and ExistingNoteLoadedCallback continues once the text is set. intentContent and resourceMap are
 * written by compute and read later, so compute must run first.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.sync.UpsyncFailureDialogActivity
import com.evernote.util.CrashReporter
import com.evernote.ui.note.CeNoteFragment
import intents.IntentAction
import note.editing.NoteMetaLoader

class ExistingNoteInitTask(val fragment: NewNoteFragment<*>, private val intent: Intent?, private val includeAll: Boolean, private val onSuccessListener: NewNoteFragment.OnSuccessListener?, val startEditing: Boolean) : NewNoteFragment.InitCallback() {
  /**
   * Parsed from the intent in compute and read again by ExistingNoteLoadedCallback.
   */
  var intentContent: IntentAction? = null
  /**
   * Built from the note's resources for rich text, or empty for plain text; onReady casts it to a
   * map of String to Attachment.
   */
  var resourceMap: Map<*, *>? = null

  @SuppressLint("CheckResult")
  override fun compute(): Any {
    // Kept so the failure log can show whether noteGuid changed during compute.
    val startGuid = fragment.noteGuid

    // These flags only feed the failure log.
    var noteCreated = false
    var draftNoteCreated = false
    try {
      // ask for note lock
      if (!fragment.runWithSyvoTro()) {
        throw Exception("Failed to acquire draft lock on guid:" + fragment.noteGuid)
      }

      // No note? Just exit.
      if (!fragment.checkNoteAccess(fragment.account)) {
        return false
      }

      if (fragment.isSyvoTroRequired2 && fragment.handleIntent4(intent)) {
        return false
      }

      if (!fragment.skipsAccountChecks()) {
        // check if there is unfinished/failed to upsync
        UpsyncFailureDialogActivity.createShowDialogTask(fragment.mActivity, fragment.noteGuid, fragment.linkedNotebook).run()
      }

      // now we need to resolve conflict/merge if there is

      if (fragment.handleConflict()) {
        return false
      }

      if (fragment.needsStoragePermission(intent)) {
        if (PermissionManager.getInstance().checkPermission(Permission.STORAGE) == PermissionManager.Result.DENIED) {
          NewNoteFragment.LOG.error("storage permission denied", null)
          return false
        }
      }

      intentContent = IntentAction.fromIntent(intent)
      fragment.draftRequired = intentContent!!.requiresDraft()
      // createDraft(false) runs when shouldCreateDraftNow is true or the intent requires a draft;
      // prepareNote runs only when neither holds.
      if (!fragment.shouldCreateDraftNow()) { // the check for if it needs a draft note
        if (!fragment.draftRequired) {
          noteCreated = fragment.prepareNote()
        } else draftNoteCreated = fragment.createDraft(false)
      } else draftNoteCreated = fragment.createDraft(false)

      if (fragment.editingNote == null) {
        return false
      }

      if (!fragment.fetchPermissions2(true)) {
        return false
      }

      // Extract title from subject parameter
      var title = intentContent!!.subject
      if (title == null) {
        title = fragment.editingNote.title
      }
      // Extract title from database if no subject extra or actual title
      if (title == null) {
        title = fragment.account.notes().getNoteTitle(fragment.noteGuid, fragment.linkedNotebook)
        if (title != null) {
          fragment.editingNote.note.setTitle(title)
        }
      }

      // A noteTitle that is already set is kept.
      if (fragment.noteTitle == null) {
        fragment.noteTitle = title
      }
      fragment.noteRestrictions = fragment.getNoteRestrictions(fragment.account)
      fragment.setLinkedNoteTitle(if (fragment.linkedNotebook) title else null)
      fragment.lastSavedTime = 0L
      fragment.lastModifiedTime = 0L

      if (fragment.editingNote.isRichText()) {

        val resources: List<DraftResource>
        // Resources shared through EXTRA_STREAM take the place of the note's own resources.
        if (intent != null && intent.hasExtra(Intent.EXTRA_STREAM)) {
          resources = fragment.getResourcesFromExtras(intent.extras)
        } else { // normal activity start
          resources = fragment.editingNote.getResources(fragment.isReadOnly())
        }

        // Aggregate attachment stats for the resources of the note
        for (dr in resources) {
          fragment.addAttachmentStats(dr.mMime, dr.mLength)
        }
        // CeNoteFragment skips this check; other fragments stop with dialog 3417 when
        // getTotalAttachmentSize exceeds 104857600.
        if (fragment !is CeNoteFragment) {
          // we need to check the attachment size
          if (fragment.getTotalAttachmentSize() > 104857600L) {
            fragment.betterShowDialog(3417)
            return false
          }
        }
        resourceMap = fragment.buildResourceMap(resources, includeAll)
      } else {
        resourceMap = emptyMap<Any, Any>()
      }

      fragment.notebookGuid = fragment.editingNote.note.notebookGuid
      fragment.notebookName = fragment.account.notebookHelper().getNotebookName(fragment.notebookGuid, fragment.linkedNotebook)

      NoteMetaLoader.loadMetaInfoInto(fragment.account, fragment.noteGuid, fragment.getNoteContext(), fragment.getNoteScope(), fragment.editingNote.note, false)

      // Reaching this point returns notebook readiness rather than plain true.
      return fragment.checkNotebookReady()

    } catch (e: Exception) {
      NewNoteFragment.LOG.error("Couldn't init note, start GUID $startGuid, current GUID ${fragment.noteGuid}, noteCreated:$noteCreated, draftNoteCreated:$draftNoteCreated", e)
      // The exception is rethrown after logging, so the caller still sees it.
      throw e
    }

  }

  /**
   * Exceptions here are logged and reported but not rethrown.
   */
  override fun onReady() {
    try {
      // now initiation is finished
      onSuccessListener?.onSuccess()

      if (fragment.isReadOnly()) {
        fragment.toolbarView.visibility = View.GONE
      }
      fragment.initNoteHeader()

      // set content
      val b = fragment.editingNote.content
      // The composer calls ExistingNoteLoadedCallback once the body is set, and that callback
      // continues with startEditing2.
      @Suppress("UNCHECKED_CAST")
      fragment.composer.setRichText(b.body, resourceMap as Map<String, Attachment>?, ExistingNoteLoadedCallback(this))

      NewNoteFragment.updateBackupRevision(fragment, fragment.editingNote.revision)
    } catch (e: Exception) {
      NewNoteFragment.LOG.error("initExistingNote()", e)
      CrashReporter.reportException(e)
    }

  }
}
