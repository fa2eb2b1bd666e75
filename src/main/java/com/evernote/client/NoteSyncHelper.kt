package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import broadcast.BroadcastUtil
import com.evernote.Evernote
import com.evernote.offlineSearch.OfflineSearchHelper
import com.evernote.provider.NotebookUtil.NameValidator.NameError
import com.evernote.provider.ProviderQueries
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.ResourceUtils
import com.evernote.util.AppServiceLocator
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import contentclass.ContentClass
import contentclass.ContentClassAppHelper
import app.debuglog.ActivityLog
import note.editing.EditSessionManager
import errors.RequestFailedException
import errors.ServiceException
import logging.Logger2
import query.SqlQuery
import query.ValueConverter
import sync.SyncMode
import app.auth.Note
import app.auth.Resource2
import java.util.regex.Pattern

/**
 * Note-sync helpers that rewrite local note rows after a sync, keep the search index and reminders
 * in step, and send update broadcasts.
 */
object NoteSyncHelper {

    internal val LOG = Logger2.getLogger(NoteSyncHelper::class.java)

    private val LINKED_NOTE_COLUMNS = arrayOf(
            "dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "linked_notebook_guid",
            "task_due_date",
            "task_date",
            "task_complete_date",
            "content_class")

    /**
     * Same columns as LINKED_NOTE_COLUMNS, except that "notebook_guid" takes the place of
     * "linked_notebook_guid".
     */
    private val NOTE_COLUMNS = arrayOf(
            "dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "notebook_guid",
            "task_due_date",
            "task_date",
            "task_complete_date",
            "content_class")

    val LOCATION_COLUMNS = arrayOf(
            "city",
            "state",
            "country")

    // 1 to 4096 characters without control characters or line and paragraph separators
    private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    /**
     * Clears the parent note's cached HTML before the ordered broadcast, so the note's HTML is
     * rebuilt after the resource change.
     */
    private fun broadcastResourceUpdated(
            account: BaseAccount,
            resource: Resource2) {
        val resourceGuid = resource.guid
        val noteGuid = ResourceUtils.getNoteGuidForResource(account, resourceGuid, false)
        ProviderUtils.clearHtml(account, noteGuid, false)
        val broadcastIntent = Intent("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        broadcastIntent.putExtra("guid", resourceGuid)
        broadcastIntent.putExtra("note_guid", noteGuid)
        broadcastIntent.putExtra("usn", resource.updateSequenceNum)
        AppServiceLocator.accountManager().putAccountInfo(broadcastIntent, account)

        BroadcastUtil.sendOrderedEvernoteBroadcast(Evernote.getAppContext(), broadcastIntent)
    }

    private fun broadcastNoteUpdated(context: Context, noteGuid: String, tagsChanged: Boolean) {
        val broadcastIntent = Intent("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        broadcastIntent.putExtra("guid", noteGuid)
        if (tagsChanged) {
            broadcastIntent.putExtra("EXTRA_TAGS_CHANGED", true)
        }
        BroadcastUtil.sendOrderedEvernoteBroadcast(context, broadcastIntent)
    }

    /**
     * Recomputes each notebook's "size" as the SUM of its notes' sizes. It runs only while no edit
     * session holds locks and the app is not visible. The check and the writes both run inside the
     * session manager's lock.
     */
    fun updateNotebookSizes(account: BaseAccount) {
        val db = account.database.writableDatabase
        val sessionMan = EditSessionManager.getInstance()
        synchronized(sessionMan) {
            if (sessionMan.hasLocks() || AppServiceLocator.visibility().isAppVisible()) {
                return
            }

            // set notebook size
            val values = ContentValues()
            var cursor: Cursor? = null
            val selectionArgs = arrayOfNulls<String>(1)
            try {
                val notebookQuery = ProviderQueries.forUri(ProviderContract.NotebookUris.NOTEBOOKS_URI)
                        .select("guid")
                // An inactive account leaves the cursor null, so the loop is skipped.
                if (account.isActive()) {
                    cursor = notebookQuery.query(account.querier())
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val nbGuid = cursor.getString(0)
                        val size = SqlQuery.fromTable("notes")
                                .select("SUM(size)")
                                .where("notebook_guid", nbGuid)
                                .query(db)
                                .map(ValueConverter.LONG)
                                .orElse(-1L)
                        // -1 marks a query that gave no value. In that case the stored size is
                        // left as it was.
                        if (size != -1L) {
                            values.clear()
                            values.put("size", size)
                            selectionArgs[0] = nbGuid
                            account.updater().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, values, "guid=?",
                                    selectionArgs)
                        }
                    } while (cursor.moveToNext())
                }
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
        }
    }

    /**
     * Unlinks a revoked linked notebook on the service, then drops its local row. Only the first
     * matching row's guid is sent to the service, but the delete covers every row with this
     * notebook guid and the REVOKED sync mode.
     */
    fun revokeLinkedNotebook2(
            account: BaseAccount,
            session: EvernoteSession,
            notebookGuid: String?) {
        // A null or empty guid does nothing, so no delete ever runs with an empty selection
        // argument.
        if (TextUtils.isEmpty(notebookGuid)) {
            return
        }
        var attempted = false
        var cursor: Cursor? = null
        try {
            cursor = account.querier()
                    .query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                            arrayOf("guid"),
                            "notebook_guid=? AND sync_mode=?",
                            arrayOf(notebookGuid, Integer.toString(SyncMode.REVOKED.value)),
                            null)
            if (cursor != null && cursor.moveToFirst()) {
                val linkedNotebookGuid = cursor.getString(0)
                try {
                    val info = account.notebooks().getLinkedNotebookInfo(linkedNotebookGuid)
                    // A notebook of the account's current business is unlinked through the
                    // business session. Every other notebook, and one with no stored info, goes
                    // through the personal session.
                    if (info != null && account.info.isCurrentBusiness(
                            info.linkedNotebook.businessId)) {
                        val businessClient = session.getBusinessSession(Evernote.getAppContext())
                        businessClient.unlinkLinkedNotebook(info.linkedNotebook)
                    } else {
                        session.unlinkLinkedNotebook(linkedNotebookGuid)
                    }
                } catch (e: ServiceException) {
                    LOG.error("revokeLinkedNotebook()::error", e)

                    // Only an error about the linked notebook guid lets the local record be removed.
                    if ("LinkedNotebook.guid" != e.identifier) {
                        return
                    }
                } catch (e: RequestFailedException) {
                    LOG.error("revokeLinkedNotebook()::error", e)
                }
                attempted = true
            }
        } finally {
            cursor?.close()
        }
        // Nothing is deleted when no REVOKED row matched.
        if (attempted) {
            account.deleter()
                    .delete(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                            "notebook_guid=? AND sync_mode=?",
                            arrayOf(notebookGuid, Integer.toString(SyncMode.REVOKED.value)))
        }
    }

    /**
     * Removes from updatedResources every entry that a note in notes already carries at the same
     * update sequence number. Entries whose USN differs stay in the map. Example: the map holds r1
     * at usn 7 and a note lists r1 at usn 7, so r1 is removed; if the note lists r1 at usn 6, r1
     * stays.
     */
    internal fun removeAlreadyManagedResources(notes: Collection<Note>,
                                               updatedResources: MutableMap<String, Resource2>) {
        LOG.debug("removedAlreadyManagedResources()", null)
        if (updatedResources.isEmpty()) {
            return
        }
        for (note in notes) {
            for (res in note.resources ?: continue) {
                val cached = updatedResources[res.guid] ?: continue
                if (cached.updateSequenceNum != res.updateSequenceNum) {
                    continue
                }
                updatedResources.remove(res.guid)
            }
        }
    }

    /**
     * Changes the note's attributes in place and returns the same note.
     */
    fun sanitizeNoteAttributes(note: Note): Note {
        // strip control characters from this application data value
        val attributes = note.attributes
        if (attributes != null && attributes.applicationData != null) {
            val applicationData = attributes.applicationData
            if (applicationData.isSetFullMap) {
                val map = applicationData.fullMap
                if (map != null && !map.isEmpty()) {
                    val powerKey = ContentClass.SANITIZED_KEY.toString()
                    val value = map[powerKey]
                    if (!TextUtils.isEmpty(value)) {
                        // Only the SANITIZED_KEY entry is stripped. Other application data entries
                        // are left as they are.
                        map[powerKey] = value.replace(Regex("\\p{Cc}"), "")
                    }
                }
            }
        }

        // clear the source URL if it does not match the safe text pattern
        if (attributes != null) {
            val sourceUrl = attributes.sourceURL
            // A source URL that is empty, longer than 4096 characters, or holds a control
            // character or line or paragraph separator is dropped rather than trimmed.
            if (sourceUrl != null && !SAFE_TEXT_PATTERN.matcher(sourceUrl).matches()) {
                attributes.sourceURL = null
            }
        }

        return note
    }

    fun repairNotebookName(account: BaseAccount, nbName: String?, preserveName: Boolean): String? {
        return repairNotebookNameChecked(account, nbName, preserveName, true)
    }

    /**
     * Returns nbName unchanged when it passes every check. Otherwise it returns the result of
     * resolveNameError for the first error found. The checks run in this order: empty, too long,
     * invalid characters, duplicate.
     */
    fun repairNotebookNameChecked(account: BaseAccount, nbName: String?,
                                  preserveName: Boolean, wantLinked: Boolean): String? {
        ActivityLog.logEvent("repairNotebookName")
        var finalNbName = nbName
        var err: NameError? = null
        if (nbName.isNullOrEmpty()) {
            err = NameError.NAME_EMPTY
        } else if (nbName.length > 100) {
            err = NameError.NAME_LONG
        } else if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", nbName)) {
            err = NameError.NAME_INVALID
        } else if (!preserveName && account.notebooks().nameExistsInNotebooks(nbName, true,
                        preserveName, wantLinked)) {
            err = NameError.NAME_EXISTS
        }
        if (err != null) {
            ActivityLog.logEvent("repairNotebookName error found = $err")
            finalNbName = account.notebooks().resolveNameError(finalNbName, err, preserveName)
        }
        return finalNbName
    }

    fun replaceLinkedNote2(
            context: Context,
            account: BaseAccount,
            oldGuid: String,
            newNote: Note,
            lazy: Boolean,
            cloaked: Boolean,
            linkedNotebookGuid: String,
            session: BaseSession) {
        LOG.debug("replaceLinkedNote()::updating notes::" + newNote.guid, null)
        val noteValues = buildNoteValues(account, newNote, lazy, cloaked)
        // store the note as not dirty
        noteValues.put("dirty", false)
        // clear location fields that the values do not set
        if (cloaked && !noteValues.containsKey("city")) {
            // A cloaked note whose values carry no city has all three location columns nulled, so
            // an earlier location does not survive.
            noteValues.put("city", null as String?)
            noteValues.put("state", null as String?)
            noteValues.put("country",
                    null as String?)
        }
        var tagsChanged = false
        var resourcesChanged = false
        var tasksChanged = false
        if (newNote.deleted != 0L) {
            // The reminder status is read before the row update below overwrites the old values.
            // Index 0 holds tags, 1 holds resources and 2 holds tasks. It is read only for deleted
            // notes or notes whose guid changes.
            val status = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, status, oldGuid, true)
            tagsChanged = status[0]
            resourcesChanged = status[1]
            tasksChanged = status[2]
        } else if (oldGuid != newNote.guid) {
            val status = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, status, oldGuid, true)
            tagsChanged = status[0]
            resourcesChanged = status[1]
            tasksChanged = status[2]
        }
        // Rows are addressed by oldGuid throughout. The guid change is recorded afterwards,
        // through addGuidUpdate2.
        account.updater().update(
                Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldGuid),
                noteValues,
                null,
                null)
        updateLinkedNoteAppData(account, oldGuid, newNote, linkedNotebookGuid)
        updateLinkedNoteClassifications(account, oldGuid, newNote, linkedNotebookGuid)
        if (oldGuid != newNote.guid) {
            addGuidUpdate2(account, oldGuid, newNote.guid, newNote.updateSequenceNum)
            OfflineSearchHelper.removeNoteFromIndex(account, oldGuid, newNote.guid)
        }
        updateNoteFlags(account, oldGuid, newNote, linkedNotebookGuid)
        updateLinkedNoteResources2(account, session, oldGuid, newNote, linkedNotebookGuid)

        if (oldGuid != newNote.guid) {
            updateShortcutsForGuid(account, oldGuid, newNote)
        }

        // A lazy sync marks only the metadata for reindexing. A full sync also marks the note
        // content.
        if (lazy) {
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        } else {
            OfflineSearchHelper.markDirty2(account, oldGuid, "enml", null)
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        }
        // A tag change takes precedence. It dismisses the shown reminder, and the resource and
        // task flags are then not acted on.
        if (tagsChanged) {
            SyncService.setReminderNotificationsDirty(true)
            NotificationUtil.dismissReminder(account, oldGuid, linkedNotebookGuid, null)
        } else if (resourcesChanged || tasksChanged) {
            SyncService.setRemindersDirty(true)
        }
        saveSharedNotes(account, newNote)
        val app = ContentClassAppHelper.forContentClass(newNote.attributes.contentClass)
        // Passes 2 when the note is active and 3 otherwise.
        app?.onNoteUpdated(oldGuid, null, newNote, if (newNote.isActive) 2 else 3, true)
    }

    fun replaceNote2(
            account: BaseAccount,
            oldGuid: String,
            newNote: Note,
            lazy: Boolean,
            cloaked: Boolean,
            session: BaseSession,
            noteStore: NoteStoreConnection) {

        LOG.debug("replaceNote()::updating notes::" + newNote.guid, null)

        // Same steps as replaceLinkedNote2, applied to NOTES_URI with tags instead of note flags
        // and without a linked notebook guid.
        val noteValues = buildNoteSyncValues(account, newNote, lazy, cloaked)
        // store the note as not dirty
        noteValues.put("dirty", false)
        // clear location fields that the values do not set
        if (cloaked && !noteValues.containsKey("city")) {
            noteValues.put("city", null as String?)
            noteValues.put("state", null as String?)
            noteValues.put("country",
                    null as String?)
        }
        var tagsChanged = false
        var resourcesChanged = false
        var tasksChanged = false
        if (newNote.deleted != 0L) {
            val status = BooleanArray(3)
            // The last argument is false here, where the linked variant passes true.
            ReminderUtil.getReminderStatus(account, status, oldGuid, false)
            tagsChanged = status[0]
            resourcesChanged = status[1]
            tasksChanged = status[2]
        } else if (oldGuid != newNote.guid) {
            val status = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, status, oldGuid, false)
            tagsChanged = status[0]
            resourcesChanged = status[1]
            tasksChanged = status[2]
        }
        account.updater().update(
                Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, oldGuid),
                noteValues,
                null,
                null)
        updateNoteAppData(account, oldGuid, newNote)
        updateNoteClassifications(account, oldGuid, newNote)
        if (oldGuid != newNote.guid) {
            addGuidUpdate2(account, oldGuid, newNote.guid, newNote.updateSequenceNum)
            OfflineSearchHelper.removeNoteFromIndex(account, oldGuid, newNote.guid)
        }
        updateNoteTags(account, oldGuid, newNote)
        updateNoteResources2(account, session, noteStore, oldGuid, newNote, true)

        if (oldGuid != newNote.guid) {
            updateShortcutsForGuid(account, oldGuid, newNote)
        }

        if (lazy) {
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        } else {
            OfflineSearchHelper.markDirty2(account, oldGuid, "enml", null)
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        }
        if (tagsChanged) {
            SyncService.setReminderNotificationsDirty(true)
            NotificationUtil.dismissReminder(account, oldGuid, null, null)
        } else if (resourcesChanged || tasksChanged) {
            SyncService.setRemindersDirty(true)
        }
        saveSharedNotes(account, newNote)


        val app = ContentClassAppHelper.forContentClass(newNote.attributes.contentClass)
        app?.onNoteUpdated(oldGuid, null, newNote, if (newNote.isActive) 2 else 3, true)
    }

}
