/*
 * Batch entry points updateNotes2, updateLinkedNotes2 and updateBusinessNotes2 sort each incoming
 * note into one of four cases: new, renamed after a sync error, already current, or needing a
 * merge. They hand the new notes in one batch to addNotes2, addLinkedNotes2 or addBusinessNotes2,
 * which collect rows for DisplayUtils.bulkInsert. Update paths rewrite the note row under its old
 * guid, then diff application data, classifications, tags and resources against their stored rows
 * and move them to the new guid, logging each rename through addGuidUpdate2. Snippets, notebook
 * counts and sizes, search-index marks and reminder flags are adjusted along the way, and edit
 * locks taken around merges and renames are released in finally blocks.
 */
package com.evernote.client

import app.broadcast.sendOrderedEvernoteBroadcast

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.auth.ApplicationData
import app.auth.Note
import app.auth.NotebookRestrictions
import app.auth.Resource2
import app.debuglog.ActivityLog
import app.mime.MimeTypes
import app.model3.ResourceKind
import app.model3.StorageType
import app.prefs.SharedString
import app.remote.RemoteNotebook
import app.util2.Utils
import broadcast.BroadcastSender
import com.evernote.Evernote
import com.evernote.android.edam.EdamClients as EdamUtil
import com.evernote.android.room.types.ItemType
import com.evernote.database.dao.DimensionUtil
import com.evernote.database.type.Resource
import com.evernote.location.Address
import com.evernote.location.Position
import com.evernote.note.Reminder
import com.evernote.offlineSearch.OfflineSearchHelper
import com.evernote.provider.ContentWriter
import com.evernote.provider.NotebookUtil.NameCheckResult.NameError
import com.evernote.provider.ProviderQueries
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.ProviderContract.GuidUpdatesUris.GUID_UPDATES_URI
import com.evernote.publicinterface.ProviderContract.LinkedNoteAttrDataUris
import com.evernote.publicinterface.ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
import com.evernote.publicinterface.ProviderContract.LinkedNoteTagsUris
import com.evernote.publicinterface.ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris.LINKED_NOTES_URI
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataUris
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI
import com.evernote.publicinterface.ProviderContract.LinkedResourcesUris
import com.evernote.publicinterface.ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI
import com.evernote.publicinterface.ProviderContract.NoteAttrDataUris
import com.evernote.publicinterface.ProviderContract.NoteTagsUris
import com.evernote.publicinterface.ProviderContract.NoteTagsUris.NOTE_TAGS_URI
import com.evernote.publicinterface.ProviderContract.NoteUris
import com.evernote.publicinterface.ProviderContract.NoteUris.NOTES_URI
import com.evernote.publicinterface.ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI
import com.evernote.publicinterface.ProviderContract.ResourcesUris
import com.evernote.publicinterface.ProviderContract.ResourcesUris.RESOURCES_URI
import com.evernote.publicinterface.ProviderContract.SharedNotesUris.SHARED_NOTES_URI
import com.evernote.publicinterface.ProviderContract.SnippetsUris
import com.evernote.publicinterface.ProviderContract.SnippetsUris.SNIPPETS_URI
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.ui.helper.ResourceUtils
import com.evernote.util.AppComponents
import com.evernote.util.CrashReporter
import com.evernote.util.FileUtils2
import com.evernote.util.HandwritingUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import com.evernote.util.ThumbnailUtil
import content.ContentClass
import contentclass.ContentClassAppHelper
import errors.RequestFailedException
import errors.ServiceException
import flags.SpaceRoleFlags
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern
import logging.Logger2
import logging.Logger2 as Logger
import note.editing.EditSessionManager
import query.SqlQuery
import query.ValueConverter
import app.model.enums.SharingLevel as SyncMode
import weltanix.NoteMerger

/**
 * Writes notes, resources, tags and their guids from the note service into the local database
 * during sync (one object; Java callers use its static members).
 */
object NoteSyncHelper {


    internal val LOG = Logger2.getLogger(NoteSyncHelper::class.java)

    /**
     * Projection for linked-note lookups. Callers read the cursor by position: 7 is usn, 8 is
     * linked_notebook_guid, 9 is task_due_date, 10 is task_date and 11 is task_complete_date.
     * Reordering or inserting a column breaks the index reads in updateBusinessNotes2 and
     * updateLinkedNotes2.
     */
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
     * Same positions as LINKED_NOTE_COLUMNS, except that index 8 is notebook_guid. updateNotes2
     * reads usn at 7 and the three reminder columns at 9 to 11 by index, so the order must stay in
     * step with that code.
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

    /**
     * Columns projected by lookupAddress and lookupForLinked when a place already resolved for a
     * nearby note is reused. The result row is turned into an Address by Address.CONVERTER.
     */
    val LOCATION_COLUMNS = arrayOf(
            "city",
            "state",
            "country")

    // 1 to 4096 characters without control characters or line and paragraph separators
    private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    /**
     * Announces that one resource row changed. The owning note is looked up from the resource guid
     * and its stored HTML is cleared. An ordered broadcast then carries the resource guid, the
     * note guid, the resource usn and the account info. updateResource2 calls this only after its
     * row write succeeded.
     */
    private fun broadcastResourceUpdated(
            account: BaseAccount,
            resource: Resource2) {
        val resourceGuid = resource.guid
        val noteGuid = ResourceUtils.getNoteGuidForResource(account, resourceGuid, false)
        // The HTML is cleared before the broadcast is sent, so a receiver that reacts to the
        // broadcast finds that HTML already cleared.
        ProviderUtils.clearHtml(account, noteGuid, false)
        val broadcastIntent = Intent("com.obnevio.action.ACTION_RESOURCE_UPDATED")
        broadcastIntent.putExtra("guid", resourceGuid)
        broadcastIntent.putExtra("note_guid", noteGuid)
        broadcastIntent.putExtra("usn", resource.updateSequenceNum)
        // Account info is attached so a receiver can tell which account's resource changed.
        AppComponents.accountManager().putAccountInfo(broadcastIntent, account)

        Evernote.getAppContext().sendOrderedEvernoteBroadcast(broadcastIntent)
    }

    /**
     * Sends the internal note-updated broadcast for one guid. The tags-changed extra is only added
     * when true, so a receiver reading it with a false default sees the same result either way.
     * The callers are saveLinkedNote and updateNote2.
     */
    private fun broadcastNoteUpdated(context: Context, noteGuid: String, tagsChanged: Boolean) {
        val broadcastIntent = Intent("com.obnevio.action.NOTE_UPDATED_INTERNAL")
        broadcastIntent.putExtra("guid", noteGuid)
        if (tagsChanged) {
            broadcastIntent.putExtra("EXTRA_TAGS_CHANGED", true)
        }
        context.sendOrderedEvernoteBroadcast(broadcastIntent)
    }

    /**
     * Recomputes each notebook's size as the sum of its notes' size column. The whole pass runs
     * inside the EditSessionManager instance's monitor. It is skipped when any edit lock is held
     * or the app is visible, so sizes are only rewritten while no note is locked for editing and
     * nothing is on screen. Each notebook gets its own SUM query and a separate update through
     * account.updater().
     */
    @JvmStatic
    fun updateNotebookSizes(account: BaseAccount) {
        val db = account.database.writableDatabase
        val sessionMan = EditSessionManager.getInstance()
        // Holding this monitor keeps the lock check below and the writes from interleaving with
        // other code that synchronizes on the same instance.
        synchronized(sessionMan) {
            if (sessionMan.hasLocks() || AppComponents.visibility().isAppVisible()) {
                return
            }

            // set notebook size
            val values = ContentValues()
            var cursor: Cursor? = null
            // One-element argument array reused for every notebook; it is overwritten before each
            // update.
            val selectionArgs = arrayOfNulls<String>(1)
            try {
                val notebookQuery = ProviderQueries.uriQuery(ProviderContract.NotebookUris.NOTEBOOKS_URI)
                        .select("guid")
                // An inactive account never gets a cursor, so the loop below is skipped and no
                // size is written.
                if (account.isActive()) {
                    cursor = notebookQuery.query(account.queryHelper)
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val nbGuid = cursor.getString(0)
                        // The sum is read straight from the notes table through the writable
                        // database rather than through the provider. When the query gives no
                        // value, the -1 sentinel leaves that notebook's stored size unchanged
                        // instead of writing 0 or a negative number.
                        val size = SqlQuery.fromTable("notes")
                                .select("SUM(size)")
                                .where("notebook_guid", nbGuid)
                                .query(db)
                                .map(ValueConverter.LONG)
                                .orElse(-1L)
                        if (size != -1L) {
                            // The same ContentValues is reused for each notebook, so it is cleared
                            // before the new size is put.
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
     * Unlinks a linked notebook that is in REVOKED sync mode for the given notebook guid, sending
     * only the first matching row to the server. The business session is used when the link's
     * business id is the user's business and such a session exists; otherwise the personal session
     * is used. The local REVOKED rows are deleted afterwards when the unlink succeeded, failed
     * with RequestFailedException, or failed with a ServiceException on LinkedNotebook.guid. Any
     * other ServiceException returns early and keeps the rows for a later try.
     */
    @JvmStatic
    fun revokeLinkedNotebook2(
            account: BaseAccount,
            session: EvernoteSession,
            notebookGuid: String?) {
        // A null or empty guid ends the call before any query or server request.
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
            // With no REVOKED row, attempted stays false and nothing is deleted.
            if (cursor != null && cursor.moveToFirst()) {
                val linkedNotebookGuid = cursor.getString(0)
                try {
                    // Link info is only needed to tell whether the link belongs to the user's
                    // business; null info takes the personal-session path.
                    val info = account.notebooks().getLinkedNotebookLinkInfo(linkedNotebookGuid)
                    if (info != null && account.info.isUserBusinessId(
                            info.linkedNotebook.businessId)) {
                        val businessClient = session.getBusinessSession(Evernote.getAppContext())
                        // A missing business session falls back to unlinking through the personal
                        // session.
                        if (businessClient != null) {
                            businessClient.unlinkLinkedNotebook(info.linkedNotebook)
                        } else {
                            session.unlinkLinkedNotebook(linkedNotebookGuid)
                        }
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
                    // A request failure is only logged; the code goes on and the local rows are
                    // still deleted.
                    LOG.error("revokeLinkedNotebook()::error", e)
                }
                // Set after a successful unlink or a tolerated failure; the early return above
                // skips it.
                attempted = true
            }
        } finally {
            cursor?.close()
        }
        if (attempted) {
            // Runs after the cursor is closed and uses the same selection as the query. Every
            // REVOKED row for the notebook guid is removed, not only the first one, which was the
            // one unlinked.
            account.deleter()
                    .delete(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                            "notebook_guid=? AND sync_mode=?",
                            arrayOf(notebookGuid, Integer.toString(SyncMode.REVOKED.value)))
        }
    }

    /**
     * Drops from updatedResources every entry whose guid appears among the given notes' resources
     * with the same usn, editing the map in place. Example: the map holds r1 with usn 5 and r2
     * with usn 7, and one note holds r1 with usn 5 and r2 with usn 6. r1 is removed; r2 stays
     * because its usn differs. Notes without resources are skipped, and an empty map returns at
     * once.
     */
    @JvmStatic
    internal fun removeAlreadyManagedResources(notes: Collection<Note>,
                                               updatedResources: MutableMap<String, Resource2>) {
        LOG.debug("removedAlreadyManagedResources()", null)
        if (updatedResources.isEmpty()) {
            return
        }
        for (note in notes) {
            // The continue on a null resource list moves on to the next note.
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
     * Edits the note's attributes in place and returns the same object. Only the application-data
     * entry under ContentClass.SANITIZED_KEY is cleaned, and only when the full map is present;
     * every control character is removed from its value. The source URL is then set to null unless
     * SAFE_TEXT_PATTERN matches it. An empty URL, one longer than 4096 characters, or one holding
     * a newline or tab is therefore dropped. Keys-only application data and other map entries are
     * left unchanged.
     */
    @JvmStatic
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
                    // A null or empty value is left as it is; the replacement only runs on text.
                    if (!value.isNullOrEmpty()) {
                        map[powerKey] = value.replace(Regex("\\p{Cc}"), "")
                    }
                }
            }
        }

        // clear the source URL if it does not match the safe text pattern
        if (attributes != null) {
            val sourceUrl = attributes.sourceURL
            if (sourceUrl != null && !SAFE_TEXT_PATTERN.matcher(sourceUrl).matches()) {
                attributes.sourceURL = null
            }
        }

        return note
    }

    /**
     * Shorthand for repairNotebookNameChecked with wantLinked true, which is passed on to the
     * duplicate-name check.
     */
    @JvmStatic
    fun repairNotebookName(account: BaseAccount, nbName: String?, preserveName: Boolean): String? {
        return repairNotebookNameChecked(account, nbName, preserveName, true)
    }

    /**
     * Checks a notebook name and returns it unchanged when it passes; otherwise returns what
     * resolveNameError makes of the first failing check. The checks run in order: empty, longer
     * than 100 characters, the pattern, then an existing name (only when preserveName is false).
     * The pattern allows 1 to 100 characters. The first and last may be neither control characters
     * nor any separator; up to 98 inner characters may be anything except control characters and
     * line or paragraph separators. Example: "Work" passes, " Work" fails the pattern for its
     * leading space, and a 101-character name is NAME_LONG before the pattern is tried.
     */
    @JvmStatic
    fun repairNotebookNameChecked(account: BaseAccount, nbName: String?,
                                  preserveName: Boolean, wantLinked: Boolean): String? {
        ActivityLog.logEvent("repairNotebookName")
        var finalNbName = nbName
        var err: NameError? = null
        // A null name counts as empty, so it also reaches resolveNameError.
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
            // The original name and the error go to the notebook helper, which decides the
            // replacement; preserveName is passed through.
            finalNbName = account.notebooks().resolveNameError(finalNbName, err, preserveName)
        }
        return finalNbName
    }

    /**
     * Overwrites the stored linked note at oldGuid with the server's copy, marked clean, then
     * brings application data, classifications, tags and resources in line, each read first under
     * oldGuid. When the guid changed, the rename is logged, the old search-index entry removed and
     * note shortcuts repointed. The search index is marked dirty, and reminder flags on
     * SyncService are raised from the status read before the write. Shared-note rows and the
     * content-class helper are updated last.
     */
    @JvmStatic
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
        // lazy becomes the row's cached flag and cloaked is passed as allowLookup. A cloaked note
        // therefore gets its city, state and country reset and, when it has coordinates, filled
        // from a nearby known address.
        val noteValues = buildNoteValues(account, newNote, lazy, cloaked)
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
        // The reminder status must be read before the update below, because that update can rename
        // the row from oldGuid to the new guid. It is only read for a deleted or renamed note;
        // otherwise all three flags stay false.
        if (newNote.deleted != 0L) {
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
        // The row is addressed by oldGuid while the values carry the new guid, so this is the step
        // that renames the note row.
        account.updater().update(
                Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldGuid),
                noteValues,
                null,
                null)
        // Side tables are still keyed by oldGuid here; these helpers diff against the stored rows
        // and move them to the new guid themselves.
        updateNoteAppData(account, oldGuid, newNote, linkedNotebookGuid)
        updateNoteClassifications(account, oldGuid, newNote, linkedNotebookGuid)
        if (oldGuid != newNote.guid) {
            // The guid change is logged with the note's new usn, and the index entry under oldGuid
            // is dropped so the note is not found under both guids.
            addGuidUpdate2(account, oldGuid, newNote.guid, newNote.updateSequenceNum)
            OfflineSearchHelper.removeNoteFromIndex(account, oldGuid, newNote.guid)
        }
        // Tags are reconciled before resources; both read rows under oldGuid and rewrite them to
        // the new guid.
        updateNoteTags(account, oldGuid, newNote, linkedNotebookGuid)
        updateLinkedNoteResources2(account, session, oldGuid, newNote, linkedNotebookGuid)

        if (oldGuid != newNote.guid) {
            updateShortcutsForGuid(account, oldGuid, newNote)
        }

        // With lazy set, only the metadata index entry is marked dirty; otherwise both the content
        // and metadata entries are.
        if (lazy) {
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        } else {
            OfflineSearchHelper.markDirty2(account, oldGuid, "enml", null)
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        }
        // status[0] takes precedence and also dismisses the note's reminder; status[1] or
        // status[2] only mark reminders dirty. With none set, nothing is signalled.
        if (tagsChanged) {
            SyncService.setReminderNotificationsDirty(true)
            NotificationUtil.dismissReminder(account, oldGuid, linkedNotebookGuid, null)
        } else if (resourcesChanged || tasksChanged) {
            SyncService.setRemindersDirty(true)
        }
        saveSharedNotes(account, newNote)
        // The content-class helper, if any, is told of the update with 2 for an active note and 3
        // otherwise.
        val app = ContentClassAppHelper.forContentClass(newNote.attributes.contentClass)
        app?.onNoteUpdated(oldGuid, null, newNote, if (newNote.isActive) 2 else 3, true)
    }

    /**
     * Personal-note counterpart of replaceLinkedNote2, with the same order of steps. Values come
     * from buildNoteSyncValues, and resources are reconciled with deleteExistingRes true. Every
     * stored resource whose hash no server resource has is therefore deleted, whatever its usn.
     * Reminder status is read with false as the last argument, and the dismissed reminder carries
     * no notebook guid.
     */
    @JvmStatic
    fun replaceNote2(
            account: BaseAccount,
            oldGuid: String,
            newNote: Note,
            lazy: Boolean,
            cloaked: Boolean,
            session: BaseSession,
            noteStore: NoteStoreConnection) {

        LOG.debug("replaceNote()::updating notes::" + newNote.guid, null)

        // lazy is stored as the row's cached flag; cloaked is the allowLookup argument that resets
        // the location columns and may fill them.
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
        // Read before the row update renames the row; only a deleted or renamed note has its
        // status checked.
        if (newNote.deleted != 0L) {
            val status = BooleanArray(3)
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
        // The values carry the new guid, so updating the row at oldGuid renames it.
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
        // The final true deletes every stored resource left unmatched by hash, not only those that
        // have already been synced.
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
        // Same precedence as the linked case: status[0] dismisses the reminder, status[1] or
        // status[2] only mark reminders dirty.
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



    /**
     * Stores one batch of business notes. The target linked notebook guid is the remote notebook's
     * guid when the map has one, else the note's own notebook guid. A stored note in another
     * notebook is moved when it has exactly one row. A note with no stored row is matched to a
     * sync-error entry by content hash and renamed in place, or else queued as new. A stored note
     * with a sync-error entry gets only its usn updated. Otherwise an equal usn refreshes tags and
     * sharing, and a different usn triggers a merge under an edit lock. Queued notes go to
     * addBusinessNotes2 at the end.
     */
    @JvmStatic
    @Synchronized
    fun updateBusinessNotes2(account: BaseAccount, list: Collection<Note>, businessNotebooks: Map<String, RemoteNotebook>, attachmentRecord: BaseSession) {
        LOG.debug("updateBusinessNotes()::" + list.size + " notes", null)
        val arrayList = ArrayList<Note>()
        // The alllinkednotes view is queried by guid alone, so rows of the note in any linked
        // notebook are found.
        val linkedNotesUri = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "alllinkednotes")
        for (note in list) {
            val notebook = businessNotebooks[note.notebookGuid]
            val linkedNotebookGuid: String
            val permissions: NotebookRestrictions
            if (notebook == null) {
                linkedNotebookGuid = note.notebookGuid
                // Without a remote notebook, the default restrictions are used for the merge
                // below.
                permissions = DimensionUtil.defaultRestrictions()
            } else {
                linkedNotebookGuid = notebook.guid ?: note.notebookGuid
                permissions = DimensionUtil.toRestrictions(notebook.permissions)
            }
            // This cursor is closed in the finally block at the end of each note's pass.
            val cursor = account.queryHelper().query(linkedNotesUri, LINKED_NOTE_COLUMNS, "guid=?", arrayOf(note.guid), null)
            try {
                var count = 0
                var found = false
                var notebookMismatch = false
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.count
                    // Look for a row of this note that already points to the target notebook
                    for (position in 0 until count) {
                        cursor.moveToPosition(position)
                        found = true
                        if (linkedNotebookGuid == cursor.getString(8)) {
                            notebookMismatch = false
                            break
                        }
                        notebookMismatch = true
                    }
                }
                if (notebookMismatch) {
                    // A single stored row is moved to the target notebook along with its side
                    // tables; several rows only produce a crash report, and none of them is moved.
                    if (count == 1) {
                        updateLinkedNotebookGuidOnly2(account, count, note.guid, linkedNotebookGuid)
                    } else if (count > 1) {
                        CrashReporter.logException(IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."))
                    }
                }
                if (!found) {
                    // No stored row. A sync-error entry with the same content hash in the target
                    // notebook means a local note that failed to upload is this same note under an
                    // older guid.
                    val oldGuidPresent = findNoteInSyncErrors(account, note, true, 0, false, null, true, linkedNotebookGuid)
                    if (TextUtils.isEmpty(oldGuidPresent)) {
                        LOG.debug("+++ adding new linked note (" + note.guid + ")", null)
                        arrayList.add(note)
                    } else {
                        val theNewGuid = note.guid
                        LOG.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldGuidPresent + " new guid = " + theNewGuid, null)
                        // The old guid is locked for the rename and unlocked in the finally block
                        // below, even when a step throws.
                        EditSessionManager.getInstance().lockEditing(oldGuidPresent)
                        try {
                            LOG.debug("[case 1,2 linked]uploadNote::got lock", null)
                            updateLinkedNoteGuidsAndUsnOnly(account, oldGuidPresent, linkedNotebookGuid, note)
                            // When the session manager cannot move the draft, the note file at the
                            // old path is moved to the new path, if it exists.
                            if (!EditSessionManager.getInstance().updateDraftResource(note.updateSequenceNum, oldGuidPresent, theNewGuid)) {
                                val realFileName = account.fileHelper().getNotePath2(theNewGuid, true, true)
                                val oldFileName = account.fileHelper().getNotePath2(oldGuidPresent, true, false)
                                if (File(oldFileName).exists()) {
                                    FileUtils2.moveFile(File(oldFileName), File(realFileName))
                                }
                            }
                            LOG.debug("[case 1,2 linked]clearing the error table", null)
                            // The error entry is cleared only after the rename, so a failure
                            // before this point leaves it for the next sync.
                            SyncService.clearErrorTable(account, oldGuidPresent, null)
                        } finally {
                            try {
                                EditSessionManager.getInstance().unlockEditing2(oldGuidPresent)
                            } catch (e: Exception) {
                                LOG.warn("Couldn't release draft lock", e)
                            }
                        }
                    }
                } else {
                    val guid = note.guid
                    // A stored row exists. An error entry under the same guid means the local copy
                    // failed to sync, so only the usn is written and the error cleared, without a
                    // merge.
                    if (!TextUtils.isEmpty(findNoteInSyncErrors(account, note, false, 0, true, guid, true, linkedNotebookGuid))) {
                        LOG.debug("[case 3,4 linked]matching note found in sync error table guid = " + guid, null)
                        EditSessionManager.getInstance().lockEditing(guid)
                        try {
                            LOG.debug("case 3,4 linked]uploadNote::got lock", null)
                            // A null old guid keeps the row's guid and updates only the usn.
                            updateLinkedNoteGuidsAndUsnOnly(account, null, linkedNotebookGuid, note)
                            EditSessionManager.getInstance().updateDraftResource(note.updateSequenceNum, guid, guid)
                            LOG.debug("case 3,4 linked]clearing the error table", null)
                            SyncService.clearErrorTable(account, guid, linkedNotebookGuid)
                        } finally {
                            try {
                                EditSessionManager.getInstance().unlockEditing2(guid)
                            } catch (e: Exception) {
                                LOG.warn("Couldn't release draft lock", e)
                            }
                        }
                    } else {
                        // found is only true after the cursor moved to a row, so the cursor is not
                        // null here.
                        val usn = cursor!!.getInt(7)
                        cursor.getInt(0)
                        // An equal usn means the local copy is current; only tags and shared-note
                        // rows are refreshed.
                        if (usn == note.updateSequenceNum) {
                            LOG.debug("we already have the latest copy of this note:" + note.guid + "++++++++++++++++++", null)
                            updateUnchangedLinkedNote(account, attachmentRecord, note.guid, note, linkedNotebookGuid)
                        } else {
                            // Set level of notification
                            val oldReminder = Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11))
                            val newReminder = Reminder(note.attributes)
                            val alarmChanged = !oldReminder.matchesDueAndCompletion(newReminder)
                            val notificationsEnabledChanged = !oldReminder.matchesOrderAndCompletion(newReminder)
                            // A due or completion change is flagged first; an order change is only
                            // flagged when the due date and completion are unchanged.
                            if (alarmChanged) {
                                SyncService.setReminderDatesChanged(true)
                            } else if (notificationsEnabledChanged) {
                                SyncService.setReminderStatesChanged(true)
                            }
                            val updatedGuid = note.guid
                            LOG.debug("... updating linked note (" + updatedGuid + ")", null)
                            var locked = false
                            try {
                                try {
                                    LOG.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + updatedGuid, null)
                                    // locked is set only after lockEditing returns, so a lock that
                                    // was never taken is never released.
                                    EditSessionManager.getInstance().lockEditing(updatedGuid)
                                    LOG.debug("uploadNote::got lock", null)
                                    locked = true
                                    LOG.debug("uploadNote::got lock", null)
                                    // The merge receives the notebook restrictions and the linked
                                    // notebook guid chosen above.
                                    NoteMerger.performMerge(account, updatedGuid, true, note, null, null, attachmentRecord, permissions, linkedNotebookGuid, null)
                                } finally {
                                    LOG.debug("SyncService::released lock", null)
                                }
                                // Only notes that had a stored reminder order get their
                                // notification touched. It is cancelled when the due date or
                                // completion changed and the new reminder is done or has no due
                                // date; otherwise it is rescheduled with the stored due date.
                                if (oldReminder.taskOrder != null) {
                                    if (alarmChanged && (newReminder.completionDate != null || newReminder.dueDate == null)) {
                                        NotificationUtil.cancelReminder(account, note.guid, note.notebookGuid, null)
                                    } else {
                                        NotificationUtil.scheduleReminder(account, note.guid, note.notebookGuid, oldReminder.dueDate)
                                    }
                                }
                            } finally {
                                // The lock is released here even when the merge or the reminder
                                // step threw; a failed release is only logged.
                                if (locked) {
                                    try {
                                        EditSessionManager.getInstance().unlockEditing2(updatedGuid)
                                    } catch (e: Exception) {
                                        LOG.warn("Couldn't release draft lock", e)
                                    }
                                }
                            }
                        }
                    }
                }
            } finally {
                cursor?.close()
            }
        }

        // New notes are written in one batch after every note's lock and cursor have been
        // released.
        if (arrayList.size > 0) {
            addBusinessNotes2(account, arrayList, businessNotebooks, attachmentRecord, true)
        }
    }

    /**
     * Writes a linked note row from the server copy with the given dirty flag and a state_mask
     * derived from sharedNoteId. It then brings application data, classifications, resources,
     * notebook counts and shared notes in line and broadcasts the update. A dirty note has its
     * draft JSON written first. The stored notebook, the active flag and whether the content
     * changed are read before the row update, since afterwards those columns hold the new values.
     * The update only touches rows in linkedNotebookGuid.
     */
    @JvmStatic
    fun saveLinkedNote(context: Context, account: BaseAccount, oldNoteGuid: String, newNote: Note, forUpdate: Boolean, clearResources: Boolean, linkedNotebookGuid: String?, session: BaseSession, permissions: NotebookRestrictions?, sharedNoteId: Int, dirty: Boolean) {
        val oldNabDirty: Boolean
        val oldNabShared: Boolean
        val noteContentHome: Boolean
        // forUpdate is stored as cached, and clearResources is passed as allowLookup to
        // buildNoteValues.
        val values = buildNoteValues(account, newNote, forUpdate, clearResources)
        values.put("state_mask", SpaceRoleFlags.applyMask(sharedNoteId, 0, 3))
        values.put("dirty", dirty)
        if (dirty)
            NoteMerger.writeDraftJson(account, oldNoteGuid, true)

        // Reminders
        if (newNote.deleted != 0L) {
            // The three reminder flags are read only for a deleted or renamed note, before the row
            // update below can rename it; otherwise all three are false.
            val reminderStatus = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, reminderStatus, oldNoteGuid, false)

            oldNabDirty = reminderStatus[0]
            noteContentHome = reminderStatus[1]
            oldNabShared = reminderStatus[2]
        } else if (oldNoteGuid != newNote.guid) {
            val reminderStatus = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, reminderStatus, oldNoteGuid, false)

            oldNabDirty = reminderStatus[0]
            noteContentHome = reminderStatus[1]
            oldNabShared = reminderStatus[2]
        } else {
            oldNabDirty = false
            noteContentHome = false
            oldNabShared = false
        }

        updateNoteAppData(account, oldNoteGuid, newNote, linkedNotebookGuid)
        updateNoteClassifications(account, oldNoteGuid, newNote, linkedNotebookGuid)

        // Read the notebook and active state currently stored for the note
        var oldNotebookGuid: String? = null
        var notebookChanged = false
        var oldNotebookIsActive = false
        // The stored notebook guid and is_active are read before the write below overwrites them.
        val cursor = account.queryHelper().query(ProviderContract.LinkedNotesUris.getLinkedNoteUri(oldNoteGuid), arrayOf("notebook_guid", "is_active"), null, null, null)
        try {
            if (cursor != null && cursor.moveToFirst()) {
                oldNotebookGuid = cursor.getString(0)
                notebookChanged = newNote.notebookGuid != cursor.getString(0)
                oldNotebookIsActive = cursor.getInt(1) == 1
            }
        } finally {
            cursor?.close()
        }

        // Must run before the row update, which replaces the stored hash and length with the new
        // ones and would make every note look unchanged.
        val contentUpdated = updateLinkedNoteContent(account, oldNoteGuid, newNote, linkedNotebookGuid)
        // linkCount is the number of rows updated; zero means no stored row in this linked
        // notebook matched.
        val linkCount = account.writeHelper().update(Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldNoteGuid), values, "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
        val oldNotebookIsOnServerButNotInClient = oldNotebookIsActive && !notebookChanged
        val noteChanged = linkCount > 0 && newNote.isActive

        // Adjust notebook counts
        val changingNotebookAndActiveNote = oldNotebookIsActive && notebookChanged
        // Example: an active note moved from A to B, with the row updated, calls B with (true,
        // false, true) and then A with (true, true, false). An active note staying in A calls A
        // with (true, true, true) when the new copy is active.
        account.notebookHelper().updateNoteCounts(newNote.notebookGuid, true, oldNotebookIsOnServerButNotInClient, noteChanged)
        if (changingNotebookAndActiveNote) {
            account.notebookHelper().updateNoteCounts(oldNotebookGuid, true, true, false)
        }
        if (oldNoteGuid != newNote.guid) {
            addGuidUpdate2(account, oldNoteGuid, newNote.guid, newNote.updateSequenceNum)
            updateShortcutsForGuid(account, oldNoteGuid, newNote)
        }
        updateLinkedNoteResources2(account, session, oldNoteGuid, newNote, linkedNotebookGuid)
        // oldNabDirty, from status[0], flags a date change and cancels the notification; the other
        // two flags only flag a state change.
        if (oldNabDirty) {
            SyncService.setReminderDatesChanged(true)
            NotificationUtil.cancelReminder(account, oldNoteGuid, linkedNotebookGuid, null)
        } else if (noteContentHome || oldNabShared) {
            SyncService.setReminderStatesChanged(true)
        }
        saveSharedNotes(account, newNote)

        //content class application handler
        val contentClassAppHelper = ContentClassAppHelper.forContentClass(newNote.attributes.contentClass)
        // Permissions are turned into flags for the helper; a null permissions value is passed to
        // DimensionUtil.toFlags as it is.
        contentClassAppHelper?.onNoteUpdated(oldNoteGuid, linkedNotebookGuid, newNote, if (newNote.isActive) 2 else 3, DimensionUtil.toFlags(permissions))

        // The content-change result is passed in the tagsChanged position, so the extra is set
        // when the content hash or length differed from the stored row.
        broadcastNoteUpdated(context, oldNoteGuid, contentUpdated)
    }

    /**
     * Brings a note's linked application-data rows in line with the server attributes. With a full
     * map, new keys are inserted under the new guid, stored keys missing from the map are deleted,
     * and keys in both get their value and guid rewritten. With keys only, nothing is inserted or
     * updated, and stored keys outside the set are deleted. Example: stored {a:1, b:2} and new
     * full map {b:3, c:4} give insert c=4, delete a, and update b to 3. Rows still under the old
     * guid are moved at the end on a rename.
     */
    private fun updateNoteAppData(account: BaseAccount, oldNoteGuid: String, newNote: Note, linkedNotebookGuid: String?) {
        val theNewGuid = newNote.guid
        var attrFullAppDataValues: Map<String, String>? = null
        var attrKeysAppDataValues: Set<String>? = null

        val attrsLinkedAppDataValues = ContentValues().apply {
            this.put("guid", theNewGuid)
        }

        // Get current values that need to be inserted,
        try {
            // A failure while reading the attributes leaves both maps null, so no stored row is
            // deleted.
            val appDataWithValues = newNote.attributes.applicationData
            if (appDataWithValues != null) {
                if (appDataWithValues.isSetFullMap) {
                    attrFullAppDataValues = appDataWithValues.fullMap
                } else {
                    // else notebook is not sharing values
                    attrKeysAppDataValues = appDataWithValues.keysOnly
                }
            }
        } catch (e: Exception) {
            LOG.error("updateNoteAppDataValues()::error" + e, e)
            attrKeysAppDataValues = null
        }
        // The guid comparison ignores case, so a difference in case alone is not treated as a
        // rename.
        var updateGuid = !theNewGuid.equals(oldNoteGuid, ignoreCase = true)
        // A null stored map turns off the final guid move and is treated as empty.
        val storedAttrAppDataValues: MutableMap<String, String>? = account.attrHelper().getAppDataMap(oldNoteGuid, true)
        if (storedAttrAppDataValues == null) {
            updateGuid = false
        }
        val oldAttrAppDataValues: MutableMap<String, String> = storedAttrAppDataValues ?: HashMap()

        try {
            if (attrFullAppDataValues != null) {
                //add new records
                for (entry in attrFullAppDataValues.entries) {
                    if (!oldAttrAppDataValues.containsKey(entry.key)) {
                        //means they are not in the old map so we insert them
                        attrsLinkedAppDataValues.put("guid", theNewGuid)
                        attrsLinkedAppDataValues.put("linked_notebook_guid", linkedNotebookGuid)
                        attrsLinkedAppDataValues.put("key", entry.key)
                        attrsLinkedAppDataValues.put("value", entry.value)
                        attrsLinkedAppDataValues.put("map_type", StorageType.APP_DATA.value)
                        account.writeHelper().insert(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrsLinkedAppDataValues)
                    }
                }
            }
            //delete old records
            for (key in ArrayList(oldAttrAppDataValues.keys)) {
                // && binds tighter than ||, so the test reads: the full map lacks the key, or the
                // key set lacks it. With no application data at all, neither part holds and the
                // row is kept.
                if (attrFullAppDataValues != null && !attrFullAppDataValues.containsKey(key) || attrKeysAppDataValues != null && !attrKeysAppDataValues.contains(key)) {
                    // means they are not in the key set for new notes so we delete them
                    account.deleteHelper().delete(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?", arrayOf(key, oldNoteGuid, linkedNotebookGuid, StorageType.APP_DATA.value))
                    oldAttrAppDataValues.remove(key)
                } else if (attrFullAppDataValues != null) {
                    //means we can update them because they already exist in both
                    attrsLinkedAppDataValues.clear()
                    // The clear above keeps the linked notebook guid, key and map_type left over
                    // from an insert out of this update.
                    attrsLinkedAppDataValues.put("guid", theNewGuid)
                    attrsLinkedAppDataValues.put("value", attrFullAppDataValues[key])
                    account.writeHelper().update(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrsLinkedAppDataValues, "guid =? AND map_type =? AND key =?", arrayOf(oldNoteGuid, StorageType.APP_DATA.value, key))
                }
            }
            // Moves every remaining row of this map type to the new guid, including kept keys
            // under keys-only data.
            if (updateGuid) {
                // update our ContentValues again
                // for the sync case
                attrsLinkedAppDataValues.clear()
                attrsLinkedAppDataValues.put("guid", theNewGuid)
                account.writeHelper().update(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrsLinkedAppDataValues, "guid=? AND map_type=?", arrayOf(oldNoteGuid, StorageType.APP_DATA.value))
            }

        } catch (e: SQLiteConstraintException) {
            LOG.error(StringBuilder("Failed to update AppDataMap for note:").append(newNote.guid).append(" old AppDataMap:")
                    .append(oldAttrAppDataValues).append(" new AppDataMap: ").append(attrFullAppDataValues).toString(), e)
            // Logged with both maps, then rethrown to the caller.
            throw e
        }

    }

    /**
     * Brings a note's linked classification rows in line with the server map. Keys new to the
     * stored map are inserted under the new guid with the linked notebook guid, stored keys
     * missing from the new map are deleted, and keys in both keep their stored value. A null or
     * unreadable server map counts as empty. When stored rows exist and the guid changed, the rows
     * still under the old guid are moved at the end. Example: stored {x:1} and new {x:2, y:3}
     * insert y=3 and leave x at 1.
     */
    private fun updateNoteClassifications(account: BaseAccount, oldNoteGuid: String, newNote: Note, linkedNotebookGuid: String?) {
        val theNewGuid = newNote.guid
        var attrFullClassificationMap: Map<String, String>? = null
        // The guid and linked notebook guid are set once; each insert then only overwrites key,
        // value and map_type.
        val attrClassificationDataValues = ContentValues().apply {
            this.put("guid", theNewGuid)
            this.put("linked_notebook_guid", linkedNotebookGuid)
        }
        // Get current values that need to be inserted,
        try {
            attrFullClassificationMap = newNote.attributes.classifications
        } catch (e: Exception) {
            LOG.error("updateLinkedNoteAttributesClassficationDataValues()::error" + e, e)
        }
        var updateGuid = !theNewGuid.equals(oldNoteGuid, ignoreCase = true)
        val storedClassificationData: Map<String, String>? = account.attrHelper().getClassificationDataMap(oldNoteGuid, true)
        val newAttributeDataValues: Map<String, String> = attrFullClassificationMap
                ?: HashMap()
        // A null stored map disables the guid move and is treated as empty.
        if (storedClassificationData == null) {
            updateGuid = false
        }
        val oldClassificationData: Map<String, String> = storedClassificationData ?: HashMap()
        try {
            //add new records
            for (key in newAttributeDataValues.keys) {
                val value = newAttributeDataValues[key]
                if (!oldClassificationData.containsKey(key)) {
                    //means they are not in the old map so we insert them
                    attrClassificationDataValues.put("key", key)
                    attrClassificationDataValues.put("value", value)
                    attrClassificationDataValues.put("map_type", StorageType.CLASSIFICATION_DATA.value)
                    account.writeHelper().insert(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrClassificationDataValues)
                }
            }
            // delete old records
            for (key in oldClassificationData.keys) {
                if (!newAttributeDataValues.containsKey(key)) {
                    // means they are not in the key set for new notes so we delete them
                    account.deleteHelper().delete(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?", arrayOf(key, theNewGuid, linkedNotebookGuid, StorageType.CLASSIFICATION_DATA.value))
                }
            }
            if (updateGuid) {
                // update our ContentValues again
                // for the sync case
                attrClassificationDataValues.clear()
                attrClassificationDataValues.put("guid", theNewGuid)
                account.writeHelper().update(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrClassificationDataValues, "guid=? AND map_type=?", arrayOf(oldNoteGuid, StorageType.CLASSIFICATION_DATA.value))
            }

        } catch (e: SQLiteConstraintException) {
            LOG.error(StringBuilder("Failed to update AppDataKeys for note:").append(newNote.guid).append(" old AppDataKeys:")
                    .append(oldClassificationData).append(" new AppDataKeys: ").append(newAttributeDataValues).toString(), e)
            throw e
        }

    }

    /**
     * Updates only guid and usn of a linked note whose content already matches the server copy.
     * With a non-empty oldGuid, the row is renamed and its application-data and classification
     * rows, tag links, task-note rows, resources and shortcuts follow the new guid; the rename is
     * logged. With a null or empty oldGuid, only the usn of the note row and of its resources
     * changes. Every linked resource row of the note gets the note's usn, and the content-class
     * helper is told of the change with restrictions loaded synchronously.
     */
    @JvmStatic
    fun updateLinkedNoteGuidsAndUsnOnly(account: BaseAccount, oldGuid: String?, linkedNotebookGuid: String?, note: Note) {
        val guid = note.guid
        LOG.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::" + guid + " passed guid =" + oldGuid, null)
        val values = ContentValues()
        // The guid column is only written on a rename; without an oldGuid the row keeps its guid.
        if (!TextUtils.isEmpty(oldGuid)) {
            values.put("guid", guid)
        }
        values.put("usn", note.updateSequenceNum)
        // Limited to the given linked notebook, so a copy of the note in another linked notebook
        // is left alone.
        account.writeHelper().update(Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldGuid ?: note.guid), values,
                "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
        if (!TextUtils.isEmpty(oldGuid)) {
            values.clear()
            values.put("guid", guid)
            val attrDataUri = ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
            account.writeHelper().update(attrDataUri, values, "guid=? AND map_type=?", arrayOf(oldGuid, StorageType.APP_DATA.value))
            values.clear()
            values.put("guid", guid)
            account.writeHelper().update(attrDataUri, values, "guid=? AND map_type=?", arrayOf(oldGuid, StorageType.CLASSIFICATION_DATA.value))
            addGuidUpdate2(account, oldGuid, note.guid, note.updateSequenceNum)
            values.clear()
            values.put("note_guid", guid)
            account.writeHelper().update(ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values, "note_guid=?", arrayOf(oldGuid))
            updateShortcutsForGuid(account, oldGuid, note)
        }
        if (!TextUtils.isEmpty(oldGuid)) {
            values.clear()
            values.put("note_guid", note.guid)
            account.writeHelper().update(ProviderContract.TaskNoteUris.TASK_NOTE_URI, values, "note_guid=?", arrayOf(oldGuid))
        }
        values.clear()
        if (!TextUtils.isEmpty(oldGuid)) {
            values.put("note_guid", note.guid)
        }
        values.put("usn", note.updateSequenceNum)
        // note_guid is only rewritten on a rename, while usn is written to every resource row of
        // the note either way.
        account.writeHelper().update(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, values, "note_guid=?",
                arrayOf(oldGuid ?: note.guid))
        val contentClassAppHelper = ContentClassAppHelper.forContentClass(note.attributes.contentClass)
        if (contentClassAppHelper != null) {
            // blockingGet waits on the calling thread until the restrictions are loaded.
            val permissions = NotePermissionHelper.loadNotebookRestrictions(account, linkedNotebookGuid).blockingGet() as NotebookRestrictions?
            contentClassAppHelper.onNoteUpdated(oldGuid ?: note.guid, linkedNotebookGuid, note, if (!note.isActive) 3 else 2, DimensionUtil.toFlags(permissions))
        }
    }




    /**
     * Used when the stored linked note already has the server usn. Each server resource whose body
     * hash matches a stored resource of the note updates that stored row. Unmatched server
     * resources are not inserted, and stored ones without a match are not deleted. A note without
     * resources does nothing beyond the stored-resource lookup.
     */
    private fun updateExistingResources(a: BaseAccount, session: BaseSession, noteGuid: String, note: Note, linkedNotbookGuid: String?) {
        val resources = note.resources
        val ourResources = getResourcesByHash(a, noteGuid, true, false)
        if (null == resources) {
            return
        }
        for (res in resources) {
            // The hex of the body hash is the key that getResourcesByHash builds its map with, so
            // matching is by content, not by guid.
            val resHash = com.evernote.database.type.Resource.bytesToHex(res.data.bodyHash)
            if (ourResources.containsKey(resHash)) {
                updateLinkedResource2(a, session, ourResources[resHash]!!.mGuid, linkedNotbookGuid!!, res)
            }
        }
    }

    /**
     * Reconciles a linked note's resources by body hash. A server resource matching a stored one
     * updates that row and logs a guid swap when the guids differ; one without a match is written
     * as new rows with its application data. Stored resources left unmatched are deleted with
     * their application data unless their usn is 0. The snippet row is then updated under the old
     * note guid, or inserted when no row matched, with resource count, best resource and MIME
     * details chosen by the branches below.
     */
    private fun updateLinkedNoteResources2(a: BaseAccount, session: BaseSession, noteGuid: String, note: Note, linkedNotebookGuid: String?) {
        val resources = note.resources ?: emptyList()

        var isNeedsSync = false
        var guidSwapped = false
        val ourResources = getResourcesByHash(a, noteGuid, true, false)
        // Used as a set of MIME types: two PNG images and one PDF give size 2, so
        // has_multiple_mime_types is true.
        val mimeTypes = HashMap<String, Boolean>()
        for (res in resources) {
            mimeTypes[res.mime] = true
            val resHash = com.evernote.database.type.Resource.bytesToHex(res.data.bodyHash)
            var skipResource = false
            if (ourResources.containsKey(resHash)) {
                val localGuid = ourResources[resHash]!!.mGuid
                skipResource = true
                updateLinkedResource2(a, session, localGuid, linkedNotebookGuid!!, res)
                if (localGuid != res.guid) {
                    addGuidUpdate2(a, localGuid, res.guid, res.updateSequenceNum)
                    guidSwapped = true
                    LOG.info("updateLinkedNoteResources()::resource guidswap: $localGuid -> ${res.guid}", null)
                }
                // Removing the match leaves only stored resources with no server counterpart for
                // the delete loop below.
                ourResources.remove(resHash)
            }
            if (!skipResource) {
                val tmpResourceList = ArrayList<Resource2>(1)
                tmpResourceList.add(res)
                val resourceInserts = ArrayList<ContentValues>(1)
                val appDataInserts = ArrayList<ContentValues>()
                // The single resource is collected with dirty false and the linked notebook guid,
                // then written through DisplayUtils.broadcastChanges, application data first.
                collectResourceValues(session, tmpResourceList, false, linkedNotebookGuid!!, resourceInserts, appDataInserts)
                DisplayUtils.broadcastChanges(a, appDataInserts, true, LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI)
                DisplayUtils.broadcastChanges(a, resourceInserts, true, LinkedResourcesUris.LINKED_RESOURCES_URI)
                isNeedsSync = true
            }
        }
        for (item in ourResources.values) {
            // A stored resource with usn 0 is kept even though the server note lacks it.
            if (item.mUSN != 0) {
                val resourceUri = Uri.withAppendedPath(LinkedResourcesUris.LINKED_RESOURCES_URI, item.mGuid)
                a.deleteHelper.delete(resourceUri, null, null)
                val selection = "guid=?"
                val selectionArgs = arrayOf(item.mGuid)
                a.deleteHelper.delete(LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, selection, selectionArgs)
                isNeedsSync = true
            }
        }

        var contentValues: ContentValues? = null
        var mimeType: String? = null
        val mainResource = ThumbnailUtil.pickBestResource(note.attributes.contentClass, resources.iterator())
        if (null != mainResource) {
            mimeType = mainResource.mimeType
        }
        // Any insert or delete rebuilds the whole snippet row with usn 0 and drops the stored
        // thumbnail.
        if (isNeedsSync) {
            contentValues = ContentValues()
            contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
            contentValues.put("res_count", resources.size)
            contentValues.put("mime_type", mimeType)
            contentValues.put("usn", 0)
            contentValues.put("note_guid", note.guid)
            if (null != mainResource) {
                contentValues.put("res_guid", mainResource.guid)
                contentValues.put("bit_mask", mainResource.postitFlag)
            } else {
                contentValues.putNull("res_guid")
                contentValues.put("bit_mask", 0)
            }
            ProviderUtils.deleteThumbnail(noteGuid, true, a)
        } else {
            // Snippet usn branches, with note usn 15 as the example. -1 gives a full new row with
            // usn 0. 12 with the same note guid gives only usn 15, and 15 with the same guid gives
            // no change. 0, or a renamed note, takes the last branch.
            val resourceUsn = ThumbnailUtil.getThumbnailUsn(a, noteGuid)
            if (resourceUsn == -1) {
                contentValues = ContentValues()
                contentValues.put("usn", 0)
                contentValues.put("has_multiple_mime_types", mimeTypes.size > 1)
                contentValues.put("res_count", resources.size)
                contentValues.put("mime_type", mimeType)
                contentValues.put("note_guid", note.guid)
                if (null != mainResource) {
                    contentValues.put("res_guid", mainResource.guid)
                    contentValues.put("bit_mask", mainResource.postitFlag)
                } else {
                    contentValues.putNull("res_guid")
                    contentValues.put("bit_mask", 0)
                }
            } else if (resourceUsn != 0 && noteGuid == note.guid) {
                // Only a positive usn that differs from the note's is rewritten; an equal usn
                // leaves contentValues null.
                if (resourceUsn > 0 && resourceUsn != note.updateSequenceNum) {
                    contentValues = ContentValues()
                    contentValues.put("usn", note.updateSequenceNum)
                }
            } else {
                // Renamed note or usn 0: the row is pointed at the new note guid. With no best
                // MIME type, the note usn is stored. For video, the usn is stored and the
                // thumbnail data moved to the new guid. Any other MIME type keeps the stored usn
                // and deletes the thumbnail.
                contentValues = ContentValues()
                contentValues.put("note_guid", note.guid)
                if (TextUtils.isEmpty(mimeType)) {
                    contentValues.put("usn", note.updateSequenceNum)
                } else if (mimeType!!.startsWith("video/")) {
                    contentValues.put("usn", note.updateSequenceNum)
                    ProviderUtils.moveThumbnailData(noteGuid, note.guid, true, a)
                } else {
                    ProviderUtils.deleteThumbnail(noteGuid, true, a)
                }
            }
            // After a guid swap the snippet must name the best resource by its new guid, so
            // res_guid and bit_mask are added to whatever the branches above chose.
            if (guidSwapped && mainResource != null) {
                if (contentValues == null) {
                    contentValues = ContentValues()
                }
                contentValues.put("res_guid", mainResource.guid)
                contentValues.put("bit_mask", mainResource.postitFlag)
            }
        }
        if (contentValues != null) {
            val snippetUri = SnippetsUris.SNIPPETS_URI
            // Addressed by the old note guid, where the snippet row still is; zero updated rows
            // means there is none yet, so it is inserted.
            val update = a.writeHelper.update(snippetUri, contentValues, "note_guid=?", arrayOf(noteGuid))
            if (update == 0) {
                a.writeHelper.insert(snippetUri, contentValues)
            }
        }
    }

    /**
     * Brings a note's linked tag links in line with the server list, returning whether any link
     * was added or any stored tag left the list. New tag guids are inserted. A clean stored tag
     * missing from the list loses its link. A dirty one loses its link and the tag itself when a
     * new tag has the same lower-cased name. Otherwise, if canDropLinkedTag says it cannot be
     * dropped, it is kept and the note marked dirty. Remaining links move to the new guid on a
     * rename.
     */
    private fun updateNoteTags(a: BaseAccount, noteGuid: String, note: Note, linkedNotebookGuid: String?): Boolean {
        val noteGuidNew = note.guid
        val values = ContentValues()
        values.put("note_guid", noteGuidNew)
        values.put("linked_notebook_guid", linkedNotebookGuid)
        var tagsHaveUpdated = false
        val currentTagGuids = note.tagGuids ?: emptyList()
        // Case-insensitive, as in the other reconcile helpers.
        var noteGuidChanged = !noteGuidNew.equals(noteGuid, ignoreCase = true)

        // A null stored list turns off the rename step and counts as no stored tags.
        val oldTagGuids = a.getNoteTags().getTagGuids(noteGuid, true) ?: run {
            noteGuidChanged = false
            emptyList<String>()
        }

        var haveWeDiscardedStaleLocalTags = false
        try {
            for (tagGuid in currentTagGuids) {
                if (!oldTagGuids.contains(tagGuid)) {
                    values.put("tag_guid", tagGuid)
                    // Each insert reuses values: note_guid and the linked notebook guid stay set,
                    // and tag_guid is overwritten.
                    a.writeHelper.insert(LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values)
                    tagsHaveUpdated = true
                }
            }
            // Handle tags that the note no longer has.
            var tagNames: Map<String, String>? = null
            var isBusiness = false
            for (tagGuid in oldTagGuids) {
                if (!currentTagGuids.contains(tagGuid)) {
                    if (!a.tagHelper.isTagDirty(tagGuid, true)) {
                        a.deleteHelper.delete(
                            LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                            "tag_guid=? AND note_guid =?",
                            arrayOf(tagGuid, noteGuid)
                        )
                    } else {
                        if (tagNames == null) {
                            // Computed once per call. isBusiness is true when the notebook's
                            // business flag equals the account's premium-or-business flag, so two
                            // false values also give true. That choice picks the business or the
                            // linked tag query.
                            val notebookIsBus = a.notebookHelper.getLinkedNotebook(linkedNotebookGuid).isSetBusinessId
                            val acctIsPremOrBus = a.isPremiumOrBusiness
                            if (notebookIsBus == acctIsPremOrBus) {
                                isBusiness = true
                            }
                            tagNames = getTagNamesByGuids(a, currentTagGuids, linkedNotebookGuid, isBusiness)
                        }
                        // Names are compared lower-cased in the default locale, as
                        // getTagNamesByGuids stores them. Example: a dirty local tag Work matches
                        // a server tag work and is replaced by it.
                        if (tagNames.isNotEmpty() && tagNames.containsKey(a.tagHelper.getTagName(tagGuid, true).lowercase(Locale.getDefault()))) {
                            a.deleteHelper.delete(
                                LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                                "tag_guid=? AND note_guid =?",
                                arrayOf(tagGuid, noteGuid)
                            )
                            a.tagHelper.deleteUnusedLinkedTag(tagGuid, linkedNotebookGuid, isBusiness)
                            // continue skips setting tagsHaveUpdated for this replaced tag.
                            continue
                        } else if (!SyncService.canDropLinkedTag(a, tagGuid, linkedNotebookGuid)) {
                            // A kept stale tag causes the note row to be marked dirty below.
                            haveWeDiscardedStaleLocalTags = true
                            LOG.info("preserving old tag guid =$tagGuid", null)
                        }
                    }
                    tagsHaveUpdated = true
                }
            }
            // Runs after the inserts and deletes, which used the old guid, so every remaining link
            // moves to the new guid at once.
            if (noteGuidChanged) {
                // update linked note tags tables with the new note guid
                values.clear()
                values.put("note_guid", noteGuidNew)
                // where clause arguments
                val whereString = "note_guid=?"
                val whereArgs = arrayOf(noteGuid)
                a.writeHelper.update(LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values, whereString, whereArgs)
            }
            if (haveWeDiscardedStaleLocalTags) {
                values.clear()
                values.put("dirty", 1)
                // Marked by the new guid, because the shown callers rename the note row before
                // calling this.
                a.writeHelper.update(LinkedNotesUris.LINKED_NOTES_URI, values, "guid=?", arrayOf(noteGuidNew))
            }
        } catch (sqlEx: SQLiteConstraintException) {
            // Log the old and new tags
            LOG.warning("Failed to update tags for note:${note.guid} old tags:$oldTagGuids new tags: $currentTagGuids", sqlEx)
            // Rethrow the exception
            throw sqlEx
        }
        return tagsHaveUpdated
    }

    /**
     * Moves one linked note, given by guid, to another linked notebook. linked_notebook_guid is
     * rewritten on its note row, attribute rows, tag links, resources and the resources'
     * application data. It only acts when useNoteCase is 1. updateBusinessNotes2 passes its row
     * count, so a note with several stored rows is never moved here.
     */
    private fun updateLinkedNotebookGuidOnly2(a: BaseAccount, useNoteCase: Int, appearsLocally: String, linkedNotebookGuid: String?) {
        if (useNoteCase != 1) {
            return
        }
        LOG.info("updateLinkedNotebookGuidOnly()::updating note::$appearsLocally to point to new linkedNotebookGuid = $linkedNotebookGuid", null)
        // need to update local notes table
        var values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        var uri = LinkedNotesUris.getLinkedNoteUri(appearsLocally)
        a.writeHelper.update(uri, values, null, null)

        // need to update note attribute data table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
        a.writeHelper.update(uri, values, "guid=?", arrayOf(appearsLocally))

        // need to update local note tags linked table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI
        val where = "note_guid=?"
        val whereArgs = arrayOf(appearsLocally)
        a.writeHelper.update(uri, values, where, whereArgs)

        // need to update local resources table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedResourcesUris.LINKED_RESOURCES_URI
        a.writeHelper.update(uri, values, "note_guid=?", arrayOf(appearsLocally))

        // need to update app data table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI
        // Resource application-data rows are keyed by resource guid, so the note's resources are
        // found through a subquery on linked_resources.
        a.writeHelper.update(
            uri, values, "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", arrayOf(appearsLocally)
        )
    }

    /**
     * Stores one batch of notes from a single linked notebook, with the same decision tree as
     * updateBusinessNotes2. Every lookup is filtered by linkedNotebookGuid, and sync errors are
     * matched with findNoteGuid on time, content hash and title hash. Notes with no stored row and
     * no usn-0 error entry are queued and added through addLinkedNotes2 at the end. For an equal
     * usn, only resources matched by hash are refreshed. Each note holds at most one edit lock,
     * released in its finally block.
     */
    @Synchronized
    @Throws(Exception::class)
    @JvmStatic
    fun updateLinkedNotes2(
        a: BaseAccount,
        notes: Collection<Note>,
        linkedNotebookGuid: String,
        session: BaseSession,
        noteStoreClient: NotebookRestrictions,
        uniqueId: String?
    ) {
        LOG.info("updateLinkedNotes()::" + notes.size + " notes", null)
        val newNotes = ArrayList<Note>()
        val providerUri = ProviderContract.CONTENT_AUTHORITY_URI
        val appendedUri = Uri.withAppendedPath(providerUri, "alllinkednotes")
        val builder = appendedUri.buildUpon()
            .appendQueryParameter("limit", "1")
        // limit=1 keeps the existence check to a single row.
        val anyNoteExists = builder.build()
        var cursor: Cursor? = null
        for (linkedNote in notes) {
            // set once a draft lock on guid is held and has to be released
            var releaseLock = false
            var guid: String? = null
            try {
                val guidWhere = "guid=? AND linked_notebook_guid=?"
                val guidArgs = arrayOf(linkedNote.guid, linkedNotebookGuid)
                // The cursor is reassigned for each note and closed in that note's finally block.
                cursor = a.queryHelper.query(anyNoteExists, LINKED_NOTE_COLUMNS, guidWhere, guidArgs, null)
                val weHaveANoteWithThisGuid = cursor != null && cursor.moveToFirst()
                if (!weHaveANoteWithThisGuid) {
                    // With usn 0 and the linked notebook guid, the clause becomes usn=0 AND
                    // linked_notebook_guid=? AND time=? plus the two hash tests. Only an error
                    // entry for a never-synced note with the same update time, content and title
                    // matches.
                    val oldGuid = findNoteGuid(a, linkedNote, true, 0, false, null, true, linkedNotebookGuid)
                    if (!TextUtils.isEmpty(oldGuid)) {
                        val newGuid = linkedNote.guid
                        LOG.info("[case 1,2 linked]matching note found in sync error table oldGuid = $oldGuid new guid = $newGuid", null)
                        // guid and releaseLock are set right after the lock is taken, so the
                        // finally block releases exactly that guid.
                        EditSessionManager.getInstance().lockEditing(oldGuid)
                        guid = oldGuid
                        releaseLock = true
                        LOG.info("[case 1,2 linked]uploadNote::got lock", null)
                        updateLinkedNoteGuidsAndUsnOnly(a, oldGuid, linkedNotebookGuid, linkedNote)
                        // If the session manager cannot move the draft, the draft file is copied
                        // to the new guid's path and the old file is left in place.
                        if (!EditSessionManager.getInstance().updateDraftResource(
                                linkedNote.updateSequenceNum,
                                oldGuid, newGuid
                            )
                        ) {
                            val newDraftPath = a.fileHelper.getDraftPath(newGuid, true, true)
                            val oldDraftPath = a.fileHelper.getDraftPath(oldGuid, true, false)
                            if (File(oldDraftPath).exists()) {
                                FileUtils2.copyFile(File(oldDraftPath), File(newDraftPath))
                            }
                        }
                        LOG.info("[case 1,2 linked]clearing the error table", null)
                        SyncService.clearSyncErrors(a, oldGuid, null)
                    } else {
                        LOG.info("+++ adding new linked note (" + linkedNote.guid + ")", null)
                        newNotes.add(linkedNote)
                    }
                } else {
                    val noteGuid = linkedNote.guid
                    // With a guid, the clause is guid=? AND linked_notebook_guid=? AND time=? plus
                    // the hash tests, with no usn condition.
                    val errHashGuid = findNoteGuid(a, linkedNote, false, 0, true, noteGuid, true, linkedNotebookGuid)
                    if (!TextUtils.isEmpty(errHashGuid)) {
                        LOG.info("[case 3,4 linked]matching note found in sync error table guid = $noteGuid", null)
                        EditSessionManager.getInstance().lockEditing(noteGuid)
                        guid = noteGuid
                        releaseLock = true
                        LOG.info("case 3,4 linked]uploadNote::got lock", null)
                        // A null old guid means only the usn is written; the row keeps its guid.
                        updateLinkedNoteGuidsAndUsnOnly(a, null, linkedNotebookGuid, linkedNote)
                        EditSessionManager.getInstance().updateDraftResource(
                            linkedNote.updateSequenceNum,
                            noteGuid, noteGuid
                        )
                        LOG.info("case 3,4 linked]clearing the error table", null)
                        SyncService.clearSyncErrors(a, noteGuid, linkedNotebookGuid)
                    } else {
                        // This branch is only reached after moveToFirst succeeded, so the cursor
                        // is not null.
                        val localUsn = cursor!!.getInt(7)
                        cursor.getInt(0)
                        if (localUsn == linkedNote.updateSequenceNum) {
                            // we already have the latest copy of this one.
                            LOG.info("we already have the latest copy of this note:" + linkedNote.guid + "++++++++++++++++++", null)
                            // The local note is current, so only stored resources matching by hash
                            // are refreshed.
                            updateExistingResources(a, session, linkedNote.guid, linkedNote, linkedNotebookGuid)
                        } else {
                            val provReminder = Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11))
                            val noteReminder = Reminder(linkedNote.attributes)
                            val reminderDueDiff = !provReminder.matchesDueAndCompletion(noteReminder)
                            val reminderTimeDiff = !provReminder.matchesOrderAndCompletion(noteReminder)
                            // A due or completion change is flagged before an order-only change;
                            // at most one flag is set.
                            if (reminderDueDiff) {
                                SyncService.setReminderDueChanged(true)
                            } else if (reminderTimeDiff) {
                                SyncService.setReminderOrderChanged(true)
                            }

                            val mergeGuid = linkedNote.guid
                            LOG.info("... updating linked note ($mergeGuid)", null)
                            try {
                                LOG.info("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++$mergeGuid", null)
                                EditSessionManager.getInstance().lockEditing(mergeGuid)
                                LOG.info("uploadNote::got lock", null)
                                guid = mergeGuid
                                releaseLock = true
                                LOG.info("uploadNote::got lock", null)
                                // The merge is given the session, the notebook restrictions passed
                                // in as noteStoreClient, and uniqueId.
                                NoteMerger.performMerge(
                                    a,
                                    mergeGuid,
                                    true,
                                    linkedNote,
                                    null,
                                    null,
                                    session,
                                    noteStoreClient,
                                    linkedNotebookGuid,
                                    uniqueId
                                )
                            } finally {
                                LOG.info("SyncService::released lock", null)
                            }

                            // Handle reminder notification
                            if (provReminder.isPendingWithDue) {
                                // Only a stored reminder that is pending with a due date has a
                                // notification to change. It is dismissed when the due date or
                                // completion changed and the new reminder is done or undated;
                                // otherwise it is moved using the stored due date.
                                if (reminderDueDiff && (noteReminder.completionDate != null || noteReminder.dueDate == null)) {
                                    //cancel: we are now either complete, or have no notion of "due date"
                                    NotificationUtil.dismissReminder(a, linkedNote.guid, linkedNote.notebookGuid, null)
                                } else {
                                    //update our offsets...
                                    NotificationUtil.updateReminderNotification(
                                        a,
                                        linkedNote.guid,
                                        linkedNote.notebookGuid,
                                        provReminder.dueDate
                                    )
                                }
                            }
                        }
                    }
                }
            } finally {
                // The lock is released even when the merge throws; a failed release is only
                // logged.
                if (releaseLock) {
                    try {
                        EditSessionManager.getInstance().unlockEditing2(guid!!)
                    } catch (e: Exception) {
                        LOG.error("Couldn't release draft lock", e)
                    }
                }
                cursor?.close()
            }
        }
        val brandNewNotes = newNotes
        if (brandNewNotes.size > 0) {
            // The final true is addLinkedNotes2's addIndexWords, which reaches buildNoteValues as
            // allowLookup, so added notes with coordinates get a location lookup.
            addLinkedNotes2(a, brandNewNotes, linkedNotebookGuid, session, noteStoreClient, true)
        }
    }





    // 1 to 4096 characters without control characters or line/paragraph separators
    private val SINGLE_LINE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    /**
     * Updates one stored linked resource from the server copy. Nothing is written when the stored
     * row already has the server usn and is clean, or when that check throws. Otherwise the row at
     * oldGuid in this linked notebook gets the server values marked clean, and its application
     * data is reconciled. If that write raises an SQLException and a row already exists under the
     * server guid, that row is updated instead, without the notebook filter or application data.
     * With no such row, the exception is rethrown.
     */
    @JvmStatic
    fun updateLinkedResource2(account: BaseAccount, session: BaseSession, oldGuid: String, linkedNotebookGuid: String,
                              resource: Resource2) {
        val uri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI
        var cursor: Cursor? = null
        try {
            cursor = account.queryHelper.query(
                    Uri.withAppendedPath(uri, oldGuid),
                    arrayOf("usn", "dirty"),
                    null, null, null)

            // Example: stored usn 40 and dirty 0 against server usn 40 skips the write; dirty 1 or
            // usn 39 goes on. A missing row also goes on, and the update below then matches
            // nothing.
            if (cursor != null && cursor.moveToFirst() && resource.updateSequenceNum == cursor.getInt(0) && cursor.getInt(1) == 0) {
                LOG.info("updateLinkedResource()::we already have the latest usn & non dirty for this res", null)
                return
            }
        } catch (e: Exception) {
            // Any failure in the check skips the update without an error reaching the caller.
            return
        } finally {
            cursor?.close()
        }

        val values = buildResourceValues(resource)
        values.put("dirty", false)

        try {
            account.writeHelper.update(
                    Uri.withAppendedPath(uri, oldGuid),
                    values,
                    "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
            // Application data is reconciled only after the row write succeeds; the fallback below
            // skips it.
            updateResourceAppData(account, oldGuid, resource, linkedNotebookGuid, session)
        } catch (e: SQLException) {
            val newGuid = resource.guid
            LOG.warning("Unable to update linked resource ($oldGuid) with new guid ($newGuid)", e)

            var c: Cursor? = null
            try {
                c = account.queryHelper.query(
                        uri,
                        arrayOf("guid"),
                        "guid=?", arrayOf(newGuid),
                        null)

                // Only an existing row under the new guid is handled; otherwise the original
                // exception goes back to the caller.
                if (c == null || c.count <= 0) {
                    throw e
                }
                LOG.warning("Linked resource with guid ($newGuid) already exists, update it instead", null)
                account.writeHelper.update(Uri.withAppendedPath(uri, newGuid), values, null, null)
            } finally {
                c?.close()
            }
        }

    }

    /**
     * Reconciles the application-data keys of one linked resource. When the guid changed and
     * stored keys exist, every row is first moved to the new guid, so later inserts and deletes
     * work on it. New keys are inserted and removed keys deleted. If any old or new key is a
     * handwriting type, every inserted and kept key's value is fetched from the server, each
     * through a sync connection released afterwards; otherwise inserted rows get no value and kept
     * rows are untouched. Example: old [a] and new [a, ink], with ink handwriting, insert ink and
     * refetch a.
     */
    private fun updateResourceAppData(account: BaseAccount, oldGuid: String, resource: Resource2, lnbGuid: String, session: BaseSession) {
        val newGuid = resource.guid
        val values = ContentValues()
        var newKeys: Set<String>? = null
        try {
            newKeys = resource.attributes.applicationData?.keysOnly
        } catch (e: Exception) {
            LOG.error("updateNoteAppDataValues()::error" + e, e)
        }

        var oldKeys: List<String>
        var idChanged = !newGuid.equals(oldGuid, ignoreCase = true)
        // A null key list disables the guid move and counts as no stored keys.
        oldKeys =
                (getAppDataKeys(account, oldGuid, false)
                        ?: emptyList<String>().also {
                            idChanged = false
                        })

        if (newKeys == null) {
            newKeys = emptySet()
        }

        // One handwriting key on either side causes every key's value to be fetched.
        var needContentUpdate = false
        for (key in oldKeys) {
            needContentUpdate = needContentUpdate or HandwritingUtils.isHandwritingType(key)
        }
        for (key in newKeys) {
            needContentUpdate = needContentUpdate or HandwritingUtils.isHandwritingType(key)
        }

        try {
            // The move runs before the diff, so the deletes below can match on newGuid.
            if (idChanged) {
                // update guid to the new guid
                values.clear()
                values.put("guid", newGuid)
                account.writeHelper.update(
                        LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                        values,
                        "guid=?",
                        arrayOf(oldGuid)
                )
            }

            // Add keys that don't exist
            for (key in newKeys) {
                if (!oldKeys.contains(key)) {
                    values.clear()
                    values.put("guid", newGuid)
                    values.put("linked_notebook_guid", lnbGuid)
                    values.put("key", key)
                    if (needContentUpdate) {
                        val holder = session.syncConnection
                        try {
                            values.put("value",
                                    holder.client.getResourceApplicationDataEntry(session.authenticationToken, newGuid, key))
                        } finally {
                            // Released in finally, so a failed fetch does not keep the connection.
                            holder?.release()
                        }
                    }
                    account.writeHelper.insert(
                            LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                            values)
                }
            }

            // Remove keys that are no longer attached to the resource and/or update keys
            // that already exist
            for (key in oldKeys) {
                if (!newKeys.contains(key)) {
                    account.providerDeleteHelper.delete(
                            LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                            "key=? AND guid =? AND linked_notebook_guid =?",
                            arrayOf(key, newGuid, lnbGuid)
                    )
                } else {
                    if (needContentUpdate) {
                        values.clear()
                        val holder = session.syncConnection
                        try {
                            values.put("value",
                                    holder.client.getResourceApplicationDataEntry(session.authenticationToken, newGuid, key))
                        } finally {
                            holder?.release()
                        }
                        account.writeHelper.update(
                                LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                                values,
                                "key =? AND guid =? AND linked_notebook_guid =?",
                                arrayOf(key, newGuid, lnbGuid)
                        )
                    }
                }
            }
        } catch (ex: SQLiteConstraintException) {
            LOG.error("Failed to update res app data for:" + resource.guid + " old appdata keys:" + oldKeys
                    + " new appdata keys: " + newKeys, ex)
            throw ex
        }
    }

    /**
     * Writes a note into the local tables and updates the data that depends on it.
     */
    @JvmStatic
    fun updateNote2(context: Context, account: BaseAccount, oldGuid: String, note: Note, withContent: Boolean,
                    withResources: Boolean, updatedFromServer: Boolean, session: BaseSession,
                    connection: NoteStoreConnection?, importance: Int, forceDirty: Boolean) {
        // withContent is stored as cached, and withResources is passed as allowLookup to
        // buildNoteSyncValues. The note's new size goes into the size column with size_delta reset
        // to 0. Notebook sizes and counts are adjusted from the stored size, notebook and active
        // flag read before the row update. Side tables are then reconciled under oldGuid, the
        // snippet text cleared, the search index marked and reminder flags raised. Only a server
        // update notifies the content-class helper and broadcasts the change.
        LOG.info("updateNote()::updating notes::" + note.guid + "::updatedFromServer=" + updatedFromServer, null)

        val values = buildNoteSyncValues(account, note, withContent, withResources)
        // importance goes into the state mask together with the fixed arguments 0 and 3.
        values.put("state_mask", SpaceRoleFlags.computeStateMask(importance, 0, 3))

        // The draft JSON is written under oldGuid before the row is overwritten.
        if (forceDirty) {
            NoteMerger.writeDraftJson(account, oldGuid, false)
        }

        values.put("dirty", forceDirty)

        // Example: resources of 2048 and 512 bytes with 1000 bytes of content give 3560, which is
        // also stored as size.
        val newSize = computeNoteSize(note, values)
        values.put("size_delta", 0)

        // Read before the update; -1 skips the size change below.
        val oldSize = account.noteDataStore.getNoteSize(oldGuid)
        if (oldSize != -1L) {
            // Example: stored size 300 in notebook A, new size 500. If the note stays in A, A
            // grows by 200. If it moves to B, B first grows by 200, then below A loses 300 and B
            // gains 300, so B ends 500 up and A 300 down.
            account.notebookHelper.addNotebookSize(note.notebookGuid, newSize - oldSize)
        }

        var meetingReminder = false
        var alarmReminder = false
        var oldLegacyReminder = false
        var oldTitle = false

        // Deleted or renamed notes read all three reminder flags; an unchanged guid only checks
        // whether the reminder title differs.
        if (note.deleted != 0L) {
            val oldReminderSet = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, oldReminderSet, oldGuid, false)
            meetingReminder = oldReminderSet[0]
            alarmReminder = oldReminderSet[1]
            oldLegacyReminder = oldReminderSet[2]
        } else if (oldGuid == note.guid) {
            oldTitle = ReminderUtil.isReminderTitleChanged(account, oldGuid, false, note.title)
        } else {
            val oldReminderSet = BooleanArray(3)
            ReminderUtil.getReminderStatus(account, oldReminderSet, oldGuid, false)
            meetingReminder = oldReminderSet[0]
            alarmReminder = oldReminderSet[1]
            oldLegacyReminder = oldReminderSet[2]
        }

        var moved = false
        var wasActive = false
        var oldNotebook: String? = null

        val query = account.queryHelper.query(
                NoteUris.getNoteUri(oldGuid),
                arrayOf("notebook_guid", "is_active"),
                null, null, null
        )
        try {
            if (query != null && query.moveToFirst()) {
                oldNotebook = query.getString(0)
                if (note.notebookGuid != query.getString(0)) {
                    moved = true
                }
                if (query.getInt(1) == 1) {
                    wasActive = true
                }
            }
        } finally {
            query?.close()
        }

        val updated = account.writeHelper.update(
                Uri.withAppendedPath(NoteUris.NOTES_URI, oldGuid),
                values, null, null)

        // Same pattern as saveLinkedNote, with false as the first argument. The new notebook gets
        // (false, wasActive && !moved, updated > 0 && active), and a moved active note also calls
        // the old notebook with (false, true, false).
        account.notebookHelper.updateNoteCounts(note.notebookGuid, false, wasActive && !moved, updated > 0 && note.isActive)
        if (wasActive && moved) {
            account.notebookHelper.updateNoteCounts(oldNotebook, false, true, false)
        }

        if (moved) {
            // The old size moves between notebooks. The growth since the old size was
            // already added to the incoming notebook above.
            account.notebookHelper.addNotebookSize(oldNotebook, -oldSize)
            account.notebookHelper.addNotebookSize(note.notebookGuid, oldSize)
        }

        updateNoteAppData(account, oldGuid, note)
        updateNoteClassifications(account, oldGuid, note)

        if (oldGuid != note.guid) {
            addGuidUpdate2(account, oldGuid, note.guid, note.updateSequenceNum)
            OfflineSearchHelper.removeNoteFromIndex(account, oldGuid, note.guid)
        }
        val tagsChanged = updateNoteTags(account, oldGuid, note)

        updateNoteResources2(account, session, connection, oldGuid, note, false)

        if (oldGuid != note.guid) {
            updateShortcutsForGuid(account, oldGuid, note)
        }

        // Cleared under the new guid; clearSnippet creates the row if it is missing.
        clearSnippet(account, note.guid)
        if (withContent) {
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        } else {
            OfflineSearchHelper.markDirty2(account, oldGuid, "enml", null)
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        }

        // meetingReminder, from status[0], marks calendar reminders dirty and dismisses the
        // notification. The other status flags, or a changed title, mark reminders dirty.
        if (meetingReminder) {
            SyncService.setCalendarRemindersDirty(true)
            NotificationUtil.dismissReminder(account, oldGuid, null, null)
        } else if (alarmReminder || oldLegacyReminder) {
            SyncService.setRemindersDirty(true)
        } else if (oldTitle) {
            SyncService.setRemindersDirty(true)
        }

        saveSharedNotes(account, note)

        // Local saves skip the content-class helper and the broadcast.
        if (updatedFromServer) {
            val handler = ContentClassAppHelper.forContentClass(
                    note.attributes.contentClass
            )
            handler?.handleNote(oldGuid, null, note, if (note.isActive) 2 else 3, true)
            broadcastNoteUpdated(context, oldGuid, tagsChanged)
        }
    }

    /**
     * Personal counterpart of the linked application-data reconcile, with the same full-map and
     * keys-only rules and no linked notebook column. Example: stored {a:1, b:2} and new full {b:3,
     * c:4} insert c, delete a and update b. Inserts go under the new guid, and deletes and updates
     * match the old guid. Rows still under the old guid are moved last when the guid changed and
     * stored rows existed.
     */
    private fun updateNoteAppData(account: BaseAccount, oldGuid: String, note: Note) {
        LOG.info("updateNoteAppDataValues()", null)
        val newGuid = note.guid
        val values = ContentValues()
        var idChanged = false
        var newValues: Map<String, String>? = null
        var newKeys: Set<String>? = null

        try {
            val appAttr = note.attributes.applicationData
            if (appAttr != null) {
                if (appAttr.isSetFullMap()) {
                    newValues = appAttr.fullMap
                } else {
                    newKeys = appAttr.keysOnly
                }
            }
        } catch (e: Exception) {
            LOG.error("updateNoteAppDataValues()::error" + e, e)
        }

        // A null map disables the guid move and is treated as empty.
        val appDataValues = account.noteDataStore.getAppDataMap(oldGuid, false)
        if (appDataValues == null) {
            idChanged = false
        } else {
            idChanged = !newGuid.equals(oldGuid, ignoreCase = true)
        }
        val oldValues = appDataValues ?: HashMap<String, String>()

        try {
            var key: String?
            if (newValues != null) {
                for (i in newValues.entries) {
                    key = i.key
                    if (!oldValues.containsKey(key)) {
                        // This key doesn't exist yet, so insert it.
                        values.clear()
                        // values is cleared before each insert, so nothing from the previous key
                        // is carried over.
                        values.put("guid", newGuid)
                        values.put("key", key)
                        values.put("value", newValues[key])
                        values.put("map_type", StorageType.APP_DATA.value)
                        account.writeHelper.insert(
                                NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                                values)
                    }
                }
            }

            for (key in oldValues.keys) {
                // update the value of this key, remove it if no longer in the set, or update the guid
                if ((newValues != null && !newValues.containsKey(key)) || (newKeys != null && !newKeys.contains(key))) {
                    // The delete matches on the old guid, where the stored rows still are
                    // until they are moved below.
                    account.providerDeleteHelper.delete(
                            NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                            "key=? AND guid =? AND map_type=?",
                            arrayOf(key, oldGuid, StorageType.APP_DATA.value))
                } else {
                    // Keys-only data has no values, so kept keys are not updated here; the final
                    // move handles their guid.
                    if (newValues != null) {
                        values.clear()
                        values.put("guid", newGuid)
                        values.put("value", newValues[key])
                        account.writeHelper.update(
                                NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                                values,
                                "guid =? AND map_type =? AND key =?",
                                arrayOf(oldGuid, StorageType.APP_DATA.value, key))
                    }
                }
            }

            if (idChanged) {
                values.clear()
                values.put("guid", newGuid)
                account.writeHelper.update(
                        NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                        values,
                        "guid=? AND map_type=?",
                        arrayOf(oldGuid, StorageType.APP_DATA.value))
            }

        } catch (ex: SQLiteConstraintException) {
            LOG.error("Failed to update appdata for note:" + note.guid + " old keys:" + oldValues
                    + " new keys: " + newValues, ex)
            throw ex
        }
    }

    /**
     * Personal counterpart of the linked classification reconcile. Server keys not yet stored are
     * inserted under the new guid, stored keys absent from the server map are deleted, and keys in
     * both keep their value; a null server map counts as empty. When stored rows exist and the
     * guid changed, rows still under oldGuid are moved to the new guid last.
     */
    private fun updateNoteClassifications(account: BaseAccount, oldGuid: String?, note: Note) {
        val newGuid = note.guid
        val values = ContentValues()
        // guid is set once and kept across inserts; only key, value and map_type change.
        values.put("guid", newGuid)

        var newValues: Map<String, String>? = null
        try {
            newValues = note.attributes.classifications
        } catch (e: Exception) {
            LOG.error("updateNoteAttributesClassificationDataValues()::error" + e, e)
        }

        val classificationValues = account.noteDataStore.getClassificationDataMap(oldGuid, false)
        val idChanged: Boolean
        if (classificationValues == null) {
            idChanged = false
        } else {
            idChanged = !newGuid.equals(oldGuid, ignoreCase = true)
        }
        val oldValues = classificationValues ?: HashMap<String, String>()
        val newValuesMap = newValues ?: HashMap<String, String>()

        try {
            for (entry in newValuesMap.entries) {
                val key = entry.key
                if (!oldValues.containsKey(key)) {
                    val value = newValuesMap[key]
                    values.put("key", key)
                    values.put("value", value)
                    values.put("map_type", StorageType.CLASSIFICATION_DATA.value)
                    account.writeHelper.insert(
                            NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                            values)
                }
            }

            for (key in oldValues.keys) {
                if (!newValuesMap.containsKey(key)) {
                    account.providerDeleteHelper.delete(
                            NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                            "key=? AND guid =? AND map_type=?",
                            arrayOf(key, newGuid, StorageType.CLASSIFICATION_DATA.value))
                }
            }

            if (idChanged) {
                values.clear()
                values.put("guid", newGuid)
                account.writeHelper.update(
                        NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                        values,
                        "guid=? AND map_type=?",
                        arrayOf(oldGuid, StorageType.CLASSIFICATION_DATA.value))
            }

        } catch (ex: SQLiteConstraintException) {
            LOG.error("Failed to update tags for note:" + note.guid + " old tags:" + oldValues
                    + " new tags: " + newValuesMap, ex)
            throw ex
        }

    }

    /**
     * Personal counterpart of updateLinkedNoteGuidsAndUsnOnly for a note whose content already
     * matches. A non-empty oldGuid renames the row; application-data and classification rows, tag
     * links, resources, shortcuts and the snippet follow the new guid, the rename is logged and
     * the old search-index entry dropped. Otherwise only the row's usn and the snippet's usn
     * change. Both index entries are marked dirty and the content-class helper is notified. A null
     * note throws at the first line.
     */
    @JvmStatic
    fun updateNoteGuidsAndUsnOnly2(account: BaseAccount, oldGuid: String?, note: Note?) {
        val newGuid = note!!.guid
        val values = ContentValues()

        LOG.info("updateNoteGuidsAndUsnOnly()::updating notes::$newGuid passed guid =${oldGuid}", null)

        if (!oldGuid.isNullOrEmpty())
            values.put("guid", newGuid)
        values.put("usn", note.updateSequenceNum)

        // Addressed by oldGuid, falling back to the note's guid when oldGuid is null.
        account.writeHelper.update(
                Uri.withAppendedPath(NoteUris.NOTES_URI, oldGuid ?: note.guid),
                values, null, null
        )

        if (!oldGuid.isNullOrEmpty()) {

            values.clear()
            values.put("guid", newGuid)
            account.writeHelper.update(
                    NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                    values,
                    "guid=? AND map_type=?",
                    arrayOf(oldGuid, StorageType.APP_DATA.value))

            values.clear()
            values.put("guid", newGuid)
            account.writeHelper.update(
                    NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                    values,
                    "guid=? AND map_type=?",
                    arrayOf(oldGuid, StorageType.CLASSIFICATION_DATA.value))

            addGuidUpdate2(account, oldGuid, note.guid, note.updateSequenceNum)
            OfflineSearchHelper.removeNoteFromIndex(account, oldGuid, note.guid)

            values.clear()
            values.put("note_guid", newGuid)
            account.writeHelper.update(
                    NoteTagsUris.NOTE_TAGS_URI,
                    values,
                    "note_guid=?",
                    arrayOf(oldGuid)
            )

            updateShortcutsForGuid(account, oldGuid, note)
        }

        if (!oldGuid.isNullOrEmpty()) {
            values.clear()
            values.put("note_guid", note.guid)
            account.writeHelper.update(
                    ResourcesUris.RESOURCES_URI,
                    values,
                    "note_guid=?",
                    arrayOf(oldGuid))
        }

        values.clear()
        if (!oldGuid.isNullOrEmpty())
            values.put("note_guid", note.guid)
        values.put("usn", note.updateSequenceNum)

        // The snippet row gets the note's usn in both cases; its note_guid follows only on a
        // rename.
        account.writeHelper.update(
                SnippetsUris.SNIPPETS_URI,
                values,
                "note_guid=?",
                arrayOf(oldGuid ?: note.guid))

        OfflineSearchHelper.markDirty2(account, oldGuid ?: note.guid, "enml", null)
        OfflineSearchHelper.markDirty2(account, oldGuid ?: note.guid, "meta", null)

        note.let {
            ContentClassAppHelper.forContentClass(
                    it.attributes.contentClass
            )?.handleNote(oldGuid ?: note.guid, null, note, if (!note.isActive) 3 else 2, true)
        }
    }

    /**
     * Add a GUID change entry to the GUID updates table
     *
     * @param oldGuid the original GUID of the entry.
     * @param newGuid the guid the entry is being updated to.
     */
    @JvmStatic
    fun addGuidUpdate2(account: BaseAccount, oldGuid: String?, newGuid: String?, usn: Int) {
        // Every call inserts a row, even when a guid is null. If the old guid equals the value
        // held in SharedString, that value is replaced with the new guid so it keeps naming the
        // same item; a null new guid leaves it unchanged.
        val guidValues = ContentValues()
        guidValues.put("old_guid", oldGuid)
        guidValues.put("new_guid", newGuid)
        guidValues.put("usn", usn)

        LOG.debug("tttttttt addGuidUpdate(): $oldGuid -> $newGuid", null)
        account.writer().insert(GUID_UPDATES_URI, guidValues)

        if (newGuid != null && oldGuid == SharedString.get()) {
            SharedString.set(newGuid)
        }
    }

    /**
     * Wraps one note in a list and adds it through addNotes2 with dbIsEmpty true, which reaches
     * buildNoteSyncValues as allowLookup.
     */
    @JvmStatic
    fun addNote2(
        account: BaseAccount,
        note: Note,
        session: EvernoteSession,
        store: NoteStoreConnection
    ) {
        LOG.debug("addNote()::" + note.getGuid(), null)
        val notes: MutableList<Note> = ArrayList<Note>(1)
        notes.add(note)
        addNotes2(account, notes, session, store, true)
    }

    /**
     * Adds business notes, storing each under the guid of its remote notebook.
     *
     * @param notes          List of notes
     * @param notebookGuidMap Map from a note's notebook guid to its remote notebook
     */
    @JvmStatic
    fun addBusinessNotes2(
        account: BaseAccount,
        notes: MutableCollection<Note>,
        notebookGuidMap: Map<String, RemoteNotebook>,
        session: BaseSession,
        isIndexWordsEnabled: Boolean
    ) {
        // Values are collected per note; each list goes to DisplayUtils.bulkInsert with false
        // inside the loop and once with true after it. Note counts are kept per notebook and
        // written through updateNoteCount only when a note-row bulkInsert reports rows. Example:
        // two active notes in X whose note-row calls return 0 and then 2 give one
        // updateNoteCount(X, true, true, 2). Active notes then go to their content-class helper,
        // with a business flag taken from the remote notebook's permissions.
        LOG.debug("addBusinessNotes()::" + notes.size + " notes", null)
        val tagValues = ArrayList<ContentValues>()
        val resourceValues = ArrayList<ContentValues>()
        val noteValues = ArrayList<ContentValues>()
        val attrValues = ArrayList<ContentValues>()
        val appDataValues = ArrayList<ContentValues>()
        val snippetValues = ArrayList<ContentValues>()
        val sharedNotesValues = ArrayList<ContentValues>()

        // Keep track of notes that have been added to each notebook in this sync.
        val notesPerNotebook = HashMap<String?, Int>()
        for (note in notes) {
            val remoteNotebook: RemoteNotebook? = notebookGuidMap[note.notebookGuid]

            val notebookGuidToUse: String?
            if (remoteNotebook == null) {
                LOG.debug("addBusinessNotes()::" + "no RemoteNotebook entry for " +
                        note.notebookGuid + " Inserting with pre-determined remote notebook guid.", null)
                notebookGuidToUse = note.notebookGuid
            } else {
                notebookGuidToUse = remoteNotebook.guid
            }

            // The same list receives application data and classification values, so both land in
            // the linked attribute table through one bulk insert.
            collectNoteValues(
                account,
                note, notebookGuidToUse, session,
                noteValues, attrValues, attrValues, tagValues,
                resourceValues, appDataValues, sharedNotesValues,
                isIndexWordsEnabled
            )

            DisplayUtils.bulkInsert(
                account,
                tagValues,
                false,
                LINKED_NOTE_TAGS_URI
            )
            DisplayUtils.bulkInsert(
                account,
                resourceValues,
                false,
                LINKED_RESOURCES_URI
            )
            val numNotesWritten = DisplayUtils.bulkInsert(
                account,
                noteValues,
                false,
                LINKED_NOTES_URI
            )
            // Counted after this note's bulkInsert call; if that call reports rows written, the
            // count including this note is written at once.
            if (note.isActive() && note.getDeleted() == 0L) {
                var numNotes = notesPerNotebook.get(note.notebookGuid)
                if (numNotes == null) numNotes = 0
                notesPerNotebook.put(note.notebookGuid, numNotes + 1)
            }
            if (numNotesWritten > 0 && notesPerNotebook.isNotEmpty()) {
                for (e in notesPerNotebook.entries) {
                    account.notebookHelper().updateNoteCount(
                        e.key, true, true, e.value
                    )
                }
                notesPerNotebook.clear()
            }

            DisplayUtils.bulkInsert(
                account,
                attrValues,
                false,
                LINKED_NOTE_ATTR_DATA_URI
            )

            DisplayUtils.bulkInsert(
                account,
                appDataValues,
                false,
                LINKED_RESOURCE_APP_DATA_URI
            )

            DisplayUtils.bulkInsert(
                account,
                sharedNotesValues,
                false,
                SHARED_NOTES_URI
            )

            val resources: MutableList<Resource2>? = note.resources
            val resIter = resources?.iterator()

            val contentClass: String? = note.attributes.contentClass
            val noteGuid = note.guid
            val bestResource: ThumbnailUtil.ThumbnailCandidate? = ThumbnailUtil.pickBestResource(contentClass, resIter)
            val bestResourceMime: String? = if (null != bestResource) bestResource.mimeType else null
            val snippetValue = ContentValues()
            snippetValue.put("note_guid", note.guid)
            // The snippet usn is the note's usn when there is no best resource MIME type, and 0
            // otherwise.
            snippetValue.put(
                "usn",
                if (TextUtils.isEmpty(bestResourceMime)) note.updateSequenceNum else 0
            )
            snippetValue.putNull("snippet")

            snippetValue.put(
                "res_count",
                if (resources == null) 0 else resources.size
            )
            snippetValue.put(
                "has_multiple_mime_types",
                ThumbnailUtil.hasMixedMimeTypes(resIter)
            )
            snippetValue.put("mime_type", bestResourceMime)
            if (bestResource != null) {
                snippetValue.put("res_guid", bestResource.guid)
                snippetValue.put("bit_mask", bestResource.postitFlag)
            } else {
                snippetValue.putNull("res_guid")
                snippetValue.put("bit_mask", 0)
            }

            snippetValues.add(snippetValue)
            // snippetValues keeps growing across notes and is passed to bulkInsert on each pass.
            DisplayUtils.bulkInsert(
                account,
                snippetValues,
                false,
                SNIPPETS_URI
            )
        }

        DisplayUtils.bulkInsert(
            account,
            tagValues,
            true,
            LINKED_NOTE_TAGS_URI
        )
        DisplayUtils.bulkInsert(
            account,
            resourceValues,
            true,
            LINKED_RESOURCES_URI
        )
        val numNotesWritten = DisplayUtils.bulkInsert(
            account,
            noteValues,
            true,
            LINKED_NOTES_URI
        )
        // Counts still held after the loop are written once the final note-row insert reports
        // rows.
        if (numNotesWritten > 0 && !notesPerNotebook.isEmpty()) {
            for (e in notesPerNotebook.entries) {
                account.notebookHelper().updateNoteCount(e.key, true, true, e.value)
            }
            notesPerNotebook.clear()
        }

        DisplayUtils.bulkInsert(
            account,
            attrValues,
            true,
            LINKED_NOTE_ATTR_DATA_URI
        )
        DisplayUtils.bulkInsert(
            account,
            appDataValues,
            true,
            LINKED_RESOURCE_APP_DATA_URI
        )
        DisplayUtils.bulkInsert(
            account,
            snippetValues,
            true,
            SNIPPETS_URI
        )
        DisplayUtils.bulkInsert(
            account,
            sharedNotesValues,
            true,
            SHARED_NOTES_URI
        )

        // Runs after all bulk inserts; a missing remote notebook gives isBusiness false.
        for (note in notes) {
            val remoteNotebook: RemoteNotebook? = notebookGuidMap[note.notebookGuid]

            val notebookGuidToUse: String?
            val isBusiness: Boolean
            if (remoteNotebook == null) {
                notebookGuidToUse = note.notebookGuid
                isBusiness = false
            } else {
                notebookGuidToUse = remoteNotebook.guid

                val restrictions = DimensionUtil.toRestrictions(remoteNotebook.permissions)
                isBusiness = DimensionUtil.isBusiness(restrictions)
            }

            if (note.isActive) {
                val cch: ContentClassAppHelper? =
                    ContentClassAppHelper.forContentClass(
                        note.attributes.contentClass
                    )
                cch?.onNoteAdded(notebookGuidToUse, note, isBusiness)
            }
        }
    }

    /**
     * For a note whose stored usn already equals the server's. Every server resource matching a
     * stored resource of the note by body hash updates that stored row through updateResource2.
     * Nothing is inserted or deleted, and the snippet is left alone. A resource without data
     * throws at the non-null assertion.
     */
    @Throws(Exception::class)
    private fun updateNoteResourceRecoData2(
        account: BaseAccount,
        session: BaseSession,
        client: NoteStoreConnection,
        localNoteGuid: String?,
        remoteNote: Note
    ) {
        LOG.debug("updateNoteResourceRecoData()", null)

        // Update recognition data
        val resources: MutableList<Resource2>? = remoteNote.resources
        val resources2: Map<String, Resource> =
            getResourcesByHash(account, localNoteGuid, false, false)

        // Nothing to do if there are no resources
        if (resources == null) return

        for (newResource in resources) {
            val resourceHash: String = com.evernote.database.type.Resource.bytesToHex(newResource.data!!.bodyHash)
            if (resources2.containsKey(resourceHash)) {
                val resource: Resource? = resources2.get(resourceHash)
                updateResource2(account, session, client, resource!!.mGuid, newResource)
            }
        }
    }

    /**
     * Personal counterpart of updateLinkedNoteResources2. Server resources matching stored ones by
     * body hash update those rows and log guid swaps; new ones are bulk-inserted with their
     * application data. Stored resources left unmatched are deleted with their application data
     * and search-index entry when deleteExistingRes is true or their usn is not 0. The snippet row
     * is then rebuilt or adjusted under localNoteGuid, and inserted when no row matched.
     */
    @Throws(Exception::class)
    private fun updateNoteResources2(
        account: BaseAccount,
        session: BaseSession,
        client: NoteStoreConnection?,
        localNoteGuid: String?,
        remoteNote: Note,
        deleteExistingRes: Boolean
    ) {
        LOG.debug("updateNoteResources()::deleteExistingRes=$deleteExistingRes", null)

        val resources: MutableList<Resource2> =
            if (remoteNote.resources != null) remoteNote.resources!! else ArrayList()


        var guidsWereUpdatedForThisNote = false
        var updateNecessary = false
        val contentClass: String? = remoteNote.attributes.contentClass
        var newResourceGuid: String? = null

        // The cast lets matched entries be removed, so what is left are stored resources missing
        // from the server copy.
        val resources2 =
            getResourcesByHash(account, localNoteGuid, false, false) as HashMap<String, Resource>
        val numMimeTypes: MutableMap<String?, Boolean> = HashMap<String?, Boolean>()

        for (newResource in resources) {
            numMimeTypes.put(newResource.mime, true)
            val resourceHash: String = com.evernote.database.type.Resource.bytesToHex(newResource.data!!.bodyHash)
            if (resources2.containsKey(resourceHash)) {
                val resource: Resource? = resources2.get(resourceHash)
                updateResource2(account, session, client, resource!!.mGuid, newResource)
                val oldResourceGuid: String = resource.mGuid
                newResourceGuid = newResource.guid
                if (oldResourceGuid != newResourceGuid) {
                    addGuidUpdate2(
                        account, oldResourceGuid, newResourceGuid,
                        newResource.updateSequenceNum
                    )
                    guidsWereUpdatedForThisNote = true
                    LOG.debug(
                        "updateNoteResources()::" + "resource guidswap: " +
                                oldResourceGuid + " -> " + newResourceGuid, null
                    )
                }
                resources2.remove(resourceHash)
            } else {
                val newResources: MutableList<Resource2> = ArrayList<Resource2>(1)
                newResources.add(newResource)

                val values: ArrayList<ContentValues> = ArrayList<ContentValues>(1)
                val resourceAppDataValues: ArrayList<ContentValues> =
                    ArrayList<ContentValues>()
                collectResourceAppDataValues(
                    session, client,
                    newResources, false, values, resourceAppDataValues
                )
                DisplayUtils.bulkInsert(
                    account,
                    resourceAppDataValues,
                    true,
                    RESOURCE_APP_DATA_URI
                )
                DisplayUtils.bulkInsert(
                    account,
                    values,
                    true,
                    RESOURCES_URI
                )
                updateNecessary = true
            }
        }

        for (val1 in resources2.values) {
            // Example: leftover stored resources with usn 0 and 9 and deleteExistingRes false
            // delete only the one with usn 9; with true, both go.
            if (deleteExistingRes || val1.mUSN != 0) {
                LOG.debug("updateNoteResources()::deleteExistingRes: " + val1.mGuid, null)
                account.deleter().delete(
                    Uri.withAppendedPath(
                        RESOURCES_URI,
                        val1.mGuid
                    ), null, null
                )
                account.deleter().delete(
                    RESOURCE_APP_DATA_URI,
                    "guid=?",
                    arrayOf<String>(val1.mGuid)
                )
                OfflineSearchHelper.removeResource(account, val1.mGuid)
                updateNecessary = true
            }
        }

        // The "best" resource may have changed from what we had
        // before, so we consult a helper and update the snippet if
        // it is different.

        val bestResource: ThumbnailUtil.ThumbnailCandidate? =
            ThumbnailUtil.pickBestResource(contentClass, resources.iterator())
        val bestResourceMime: String? = if (null != bestResource) bestResource.mimeType else null

        // Snippet branches, with remote usn 20 as the example. Any insert or delete gives a full
        // row with usn 0 and drops the thumbnail. Stored snippet usn -1 gives a full row with usn
        // 0. Usn 0 or a renamed note takes the MIME branch. A positive usn such as 18 gives usn 20
        // only, and 20 gives no change.
        var snippetResult: ContentValues? =
            if (updateNecessary) {
                val cv: ContentValues? = ContentValues()
                cv!!.put(
                    "has_multiple_mime_types",
                    if (numMimeTypes.size > 1) true else false
                )
                cv.put("res_count", resources.size)
                cv.put("mime_type", bestResourceMime)
                cv.put("usn", 0)
                cv.put("note_guid", remoteNote.guid)

                if (bestResource != null) {
                    cv.put("res_guid", bestResource.guid)
                    cv.put("bit_mask", bestResource.postitFlag)
                } else {
                    cv.putNull("res_guid")
                    cv.put("bit_mask", 0)
                }

                ProviderUtils.deleteThumbnail(localNoteGuid, false, account)
                cv
            } else {
                // localNoteGuid must be non-null on this path or the assertion throws.
                var snippetUsn: Int = ThumbnailUtil.getThumbnailUsn(account, localNoteGuid!!)

                if (snippetUsn == -1) {
                    val cv: ContentValues? = ContentValues()
                    cv!!.put("usn", 0)
                    cv.put(
                        "has_multiple_mime_types",
                        if (numMimeTypes.size > 1) true else false
                    )
                    cv.put("res_count", resources.size)
                    cv.put("mime_type", bestResourceMime)
                    cv.put("note_guid", remoteNote.guid)


                    if (bestResource != null) {
                        cv.put("res_guid", bestResource.guid)
                        cv.put("bit_mask", bestResource.postitFlag)
                    } else {
                        cv.putNull("res_guid")
                        cv.put("bit_mask", 0)
                    }

                    cv
                } else if (snippetUsn == 0 || localNoteGuid != remoteNote.guid) {
                    val oldGuid: String = localNoteGuid
                    val newGuid: String? = remoteNote.guid

                    val updatedSnippet: ContentValues?

                    // The note's USN is kept when there is no MIME type or it is a video;
                    // any other thumbnail is deleted.
                    if (TextUtils.isEmpty(bestResourceMime)) {
                        updatedSnippet = ContentValues()
                        updatedSnippet.put("note_guid", remoteNote.guid)
                        updatedSnippet.put("mime_type", bestResourceMime)
                        updatedSnippet.put("usn", remoteNote.updateSequenceNum)
                    } else if (bestResourceMime!!.startsWith("video/")) {
                        updatedSnippet = ContentValues()
                        updatedSnippet.put("note_guid", remoteNote.guid)
                        updatedSnippet.put("mime_type", bestResourceMime)
                        updatedSnippet.put("usn", remoteNote.updateSequenceNum)
                        ProviderUtils.moveThumbnailData(
                            oldGuid, newGuid,
                            false, account
                        )
                    } else {
                        updatedSnippet = ContentValues()
                        updatedSnippet.put("note_guid", remoteNote.guid)
                        updatedSnippet.put("mime_type", bestResourceMime)
                        ProviderUtils.deleteThumbnail(localNoteGuid, false, account)
                    }

                    updatedSnippet
                } else if (snippetUsn > 0 && snippetUsn != remoteNote.updateSequenceNum) {
                    // The usn's differ, so store the note's usn.
                    val cv: ContentValues? = ContentValues()
                    cv!!.put("usn", remoteNote.updateSequenceNum)
                    cv
                } else {
                    null
                }
            }

        // Resource guids were swapped, so point the snippet at the best resource's guid.
        if (guidsWereUpdatedForThisNote) {
            if (bestResource != null) {
                if (snippetResult == null) {
                    snippetResult = ContentValues()
                }
                snippetResult.put("res_guid", bestResource.guid)
                snippetResult.put("bit_mask", bestResource.postitFlag)
            }
        }

        if (snippetResult != null) {
            // -1 marks a failed update, so after a constraint error no insert is tried; 0 updated
            // rows leads to an insert.
            var rowsUpdated = -1
            try {
                rowsUpdated = account.writer()
                    .update(
                        SNIPPETS_URI,
                        snippetResult,
                        "note_guid=?", arrayOf(localNoteGuid)
                    )
            } catch (e: SQLiteConstraintException) {
                LOG.warn(
                    "updateNoteResources(): Error updating the old snippet entry," +
                            " likely that the new entry is already in the database",
                    e
                )
            }

            if (rowsUpdated == 0) {
                account.writer().insert(SNIPPETS_URI, snippetResult)
            }
        }
    }

    /**
     * Adds notes of one linked notebook in bulk. Each list goes to DisplayUtils.bulkInsert with
     * false inside the loop and once with true after it; application data and classifications
     * share attrValues. An active, undeleted note is counted only when isNoteInNotebook says it is
     * not already in its notebook, and counts are written when a note-row insert reports rows.
     * Snippet rows are upserted on note_guid after every bulk insert. Active notes then go to
     * their content-class helper, with the business flag from the given restrictions.
     */
    @JvmStatic
    fun addLinkedNotes2(
        account: BaseAccount,
        collection: MutableCollection<Note>,
        notebookGuid: String,
        session: BaseSession,
        linkedNoteBook: NotebookRestrictions?,
        addIndexWords: Boolean
    ) {
        LOG.debug("addLinkedNotes()::" + collection.size + " notes", null)
        val tagValues = ArrayList<ContentValues>()
        val resourceValues = ArrayList<ContentValues>()
        val noteValues = ArrayList<ContentValues>()
        val attrValues = ArrayList<ContentValues>()
        val appDataValues = ArrayList<ContentValues>()
        val sharedNotesValues = ArrayList<ContentValues>()
        // Keep track of notes that have been added to each notebook in this sync.
        val notesPerNotebook = HashMap<String?, Int>()

        val tempStoreReferences = ArrayList<ContentValues>()

        for (note in collection) {
            collectNoteValues(
                account,
                note, notebookGuid, session,
                noteValues, attrValues, attrValues,
                tagValues, resourceValues,
                appDataValues, sharedNotesValues, addIndexWords
            )
            DisplayUtils.bulkInsert(
                account,
                tagValues,
                false,
                LINKED_NOTE_TAGS_URI
            )
            DisplayUtils.bulkInsert(
                account,
                resourceValues,
                false,
                LINKED_RESOURCES_URI
            )
            // The membership check and the count run before this note's row reaches bulkInsert
            // below; a note already stored in the notebook adds nothing.
            if (note.isActive() && note.getDeleted() == 0L && !(account.notebookHelper().isNoteInNotebook(note.guid, note.notebookGuid, true))) {
                var numNotes = notesPerNotebook.get(note.notebookGuid)
                if (numNotes == null) numNotes = 0
                notesPerNotebook.put(note.notebookGuid, numNotes + 1)
            }



            val numNotesWritten = DisplayUtils.bulkInsert(
                account,
                noteValues,
                false,
                LINKED_NOTES_URI
            )
            if (numNotesWritten > 0 && !notesPerNotebook.isEmpty()) {
                for (e in notesPerNotebook.entries) {
                    account.notebookHelper().updateNoteCount(
                        e.key, true, true, e.value
                    )
                }
                notesPerNotebook.clear()
            }
            DisplayUtils.bulkInsert(
                account,
                attrValues,
                false,
                LINKED_NOTE_ATTR_DATA_URI
            )
            DisplayUtils.bulkInsert(
                account,
                appDataValues,
                false,
                LINKED_RESOURCE_APP_DATA_URI
            )
            DisplayUtils.bulkInsert(
                account,
                sharedNotesValues,
                false,
                SHARED_NOTES_URI
            )

            val resources: MutableList<Resource2>? = note.resources
            val resIter = resources?.iterator()

            val contentClass: String? = note.attributes.contentClass
            val noteGuid = note.guid
            val bestResource: ThumbnailUtil.ThumbnailCandidate? = ThumbnailUtil.pickBestResource(contentClass, resIter)
            val bestResourceMime: String? = if (null != bestResource) bestResource.mimeType else null
            val snippetValue = ContentValues()
            snippetValue.put("note_guid", note.guid)
            snippetValue.put(
                "usn",
                if (TextUtils.isEmpty(bestResourceMime)) note.updateSequenceNum else 0
            )
            snippetValue.putNull("snippet")

            snippetValue.put(
                "res_count",
                if (resources == null) 0 else resources.size
            )
            snippetValue.put(
                "has_multiple_mime_types",
                ThumbnailUtil.hasMixedMimeTypes(resIter)
            )
            snippetValue.put("mime_type", bestResourceMime)
            if (bestResource != null) {
                snippetValue.put("res_guid", bestResource.guid)
                snippetValue.put("bit_mask", bestResource.postitFlag)
            } else {
                snippetValue.putNull("res_guid")
                snippetValue.put("bit_mask", 0)
            }

            // Snippets are held until after the final bulk inserts and then upserted one by one.
            tempStoreReferences.add(snippetValue)
        }

        DisplayUtils.bulkInsert(
            account,
            tagValues,
            true,
            LINKED_NOTE_TAGS_URI
        )
        DisplayUtils.bulkInsert(
            account,
            resourceValues,
            true,
            LINKED_RESOURCES_URI
        )
        val numNotesWritten = DisplayUtils.bulkInsert(
            account,
            noteValues,
            true,
            LINKED_NOTES_URI
        )
        if (numNotesWritten > 0 && !notesPerNotebook.isEmpty()) {
            for (e in notesPerNotebook.entries) {
                account.notebookHelper().updateNoteCount(e.key, true, true, e.value)
            }
            notesPerNotebook.clear()
        }
        DisplayUtils.bulkInsert(
            account,
            attrValues,
            true,
            LINKED_NOTE_ATTR_DATA_URI
        )
        DisplayUtils.bulkInsert(
            account,
            appDataValues,
            true,
            LINKED_RESOURCE_APP_DATA_URI
        )
        DisplayUtils.bulkInsert(
            account,
            sharedNotesValues,
            true,
            SHARED_NOTES_URI
        )

        // The upsert on note_guid replaces the note's existing snippet row or inserts one.
        for (snippetValue in tempStoreReferences) {
            account.writer().upsert(
                snippetValue, SNIPPETS_URI,
                "note_guid"
            )
        }

        for (note in collection) {
            if (!note.isActive) continue
            val cch: ContentClassAppHelper? =
                ContentClassAppHelper.forContentClass(
                    note.attributes.contentClass
                )
            cch?.onNoteAdded(notebookGuid, note, DimensionUtil.isBusiness(linkedNoteBook))
        }
    }


    /**
     * Personal counterpart of the linked tag reconcile, returning whether any link was inserted or
     * any stored tag dropped out of the server list. A clean dropped tag loses its link. A dirty
     * one is replaced, with link and tag deleted, when a new tag has the same lower-cased name.
     * Otherwise SyncService.deleteTagIfUnused decides, and a false result keeps the tag and marks
     * the note dirty. Remaining links move to the new guid at the end when stored links existed.
     */
    @Throws(SQLiteConstraintException::class)
    private fun updateNoteTags(account: BaseAccount, noteGuid: String?, note: Note): Boolean {
        val newGuid = note.guid
        val tagValues = ContentValues()
        tagValues.put("note_guid", newGuid)
        // A null server list counts as no tags, so every clean stored tag link is removed.
        val newTags: MutableList<String>? = if (note.tagGuids != null) note.tagGuids else ArrayList<String>()
        val oldTags: MutableList<String>? = account.noteTagHelper().getTagGuidsForNote(noteGuid, false)

        // The guid has been changed. Keep the existing old tags in the table,
        // but make sure we add in the new tags.
        var tagsUpdated = !newGuid.equals(noteGuid, ignoreCase = true)

        // If the existing note has no tags in the local cache, we still need to
        // try to merge in any tags that we get.
        var oldTagGuids: List<String>? = oldTags
        if (oldTagGuids == null) {
            oldTagGuids = ArrayList<String>()
            tagsUpdated = false
        }

        var localDirty = false
        try {
            for (tagGuid in newTags!!) {
                if (!oldTagGuids.contains(tagGuid)) {
                    tagValues.put("tag_guid", tagGuid)
                    account.writer().insert(NOTE_TAGS_URI, tagValues)
                    localDirty = true
                }
            }

            var noteTagNamesMap: Map<String, String>? = null
            var preservedTags = false

            // Remove any old tags that are not in the merged list.
            for (tagGuid in oldTagGuids) {
                if (!newTags.contains(tagGuid)) {
                    if (!(account.tagHelper().isTagDirty(tagGuid, false))) {
                        account.deleter().delete(
                            ProviderContract.NoteTagsUris.NOTE_TAGS_URI,
                            "tag_guid=? AND note_guid =?",
                            arrayOf<String?>(tagGuid, noteGuid)
                        )
                    } else {
                        if (noteTagNamesMap == null) {
                            // Built once, and only when a dirty tag is met; keyed by lower-cased
                            // name.
                            noteTagNamesMap = getNoteTagNames(account, newTags)
                        }
                        if (noteTagNamesMap!!.size > 0) {
                            // Check if we have a tag in Tag table in this account with the
                            // same name w/ our tagGuid but maybe a different guid
                            val tagName: String = account.tagHelper().getTagName(tagGuid, false).toLowerCase()
                            if (noteTagNamesMap.containsKey(tagName)) {
                                account.deleter().delete(
                                    ProviderContract.NoteTagsUris.NOTE_TAGS_URI,
                                    "tag_guid=? AND note_guid =?",
                                    arrayOf<String?>(tagGuid, noteGuid)
                                )
                                account.tagHelper().deleteUnusedTag(tagGuid)
                                continue
                            }
                        }
                        if (!SyncService.deleteTagIfUnused(
                                account,
                                tagGuid,
                                null
                            )
                        ) {
                            preservedTags = true
                            LOG.debug("preserving old tag guid =$tagGuid", null)
                        }
                    }
                    localDirty = true
                }
            }

            // Move the note's tag rows to its new guid if the guid has been changed.
            if (tagsUpdated) {
                tagValues.clear()
                tagValues.put("note_guid", newGuid)
                // Runs after the inserts and deletes, which matched on the old guid.
                account.writer().update(NOTE_TAGS_URI, tagValues, "note_guid=?", arrayOf<String?>(noteGuid))
            }

            // Marked by the new guid, because the shown callers rename the note row before calling
            // this.
            if (preservedTags) {
                tagValues.clear()
                tagValues.put("dirty", 1)
                account.writer().update(
                    NOTES_URI,
                    tagValues,
                    "guid=?",
                    arrayOf<String>(newGuid)
                )
            }
            return localDirty
        } catch (sqle: SQLiteConstraintException) {
            LOG.error(
                "Failed to update tags for note:" + note.guid
                        + " old tags:" + oldTagGuids + " new tags: " + newTags, sqle
            )
            throw sqle
        }
    }









    /**
     * Stores one batch of personal notes, serialized on this object. A stored row with a
     * sync-error entry under its guid gets only its usn updated and the error cleared. A stored
     * row with a different usn is merged under an edit lock, with task or reminder syncs requested
     * for changed reminders; an equal usn only refreshes resources matched by hash. Without a
     * stored row, a usn-0 sync-error entry with the same time and hashes means a rename; otherwise
     * the note is added through addNotes2 at the end. A null collection returns at once.
     */
    @JvmStatic
    @Synchronized
    fun updateNotes2(account: BaseAccount, updatedNotes: Collection<Note>?, sourceNoteStore: BaseSession, sharedNoteStore: NoteStoreConnection) {
        if (updatedNotes == null) {
            return
        }
        LOG.info("updateNotes()::updating notes::${updatedNotes.size}", null)
        val newNotes = ArrayList<Note>()
        val context = Evernote.getAppContext()
        // allnotes with limit=1 checks existence by guid only.
        val uri = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "allnotes").buildUpon()
            .appendQueryParameter("limit", "1").build()
        var c: Cursor? = null

        for (note in updatedNotes) {
            var WILL_UNLOCK_EDITING_AGAIN = false
            var editingGuid: String? = null
            try {
                c = account.noteQueryHelper.query(uri, NOTE_COLUMNS, "guid=?", arrayOf(note.guid), null)
                if (c != null && c.moveToFirst()) {
                    val guid = note.guid
                    // No usn or linked filter, so the clause is guid=? AND time=? plus the content
                    // and title hash tests.
                    if (!TextUtils.isEmpty(findNoteGuid(account, note, false, 0, true, guid, false, null))) {
                        // The existing note also has an entry in the sync error table
                        LOG.info("[case 3,4]matching note found in sync error table guid = $guid", null)
                        EditSessionManager.getInstance().lockEditing(guid)
                        editingGuid = guid
                        WILL_UNLOCK_EDITING_AGAIN = true
                        LOG.info("case 3,4]uploadNote::got lock", null)
                        // A null old guid means only the usn changes; the row keeps its guid.
                        updateNoteGuidsAndUsnOnly2(account, null, note)
                        EditSessionManager.getInstance().renameDraft(note.updateSequenceNum, guid, guid)
                        LOG.info("case 3,4]clearing the error table", null)
                        SyncService.removeFromErrorTable(account, guid, null)
                    } else {
                        val localUsn = c.getInt(7)
                        c.getInt(0)
                        if (localUsn != note.updateSequenceNum) {
                            editingGuid = note.guid
                            val reminder = Reminder(c.getLong(10), c.getLong(9), c.getLong(11))
                            val newReminder: Reminder = Reminder(note.attributes)
                            val dueDateOrCompletionDateChanged = !reminder.matchesDueAndCompletion(newReminder)
                            val orderOrCompletionDateChanged = !reminder.matchesOrderAndCompletion(newReminder)

                            // A due or completion change requests a task sync; an order-only
                            // change requests a reminder sync.
                            if (dueDateOrCompletionDateChanged) {
                                SyncService.requestTaskSync(true)
                            } else if (orderOrCompletionDateChanged) {
                                SyncService.requestReminderSync(true)
                            }

                            LOG.info(
                                "... updating note (${note.guid})", null
                            )

                            try {
                                // The unlock flag is set only after lockEditing returns;
                                // editingGuid was set just before.
                                EditSessionManager.getInstance().lockEditing(editingGuid)
                                WILL_UNLOCK_EDITING_AGAIN = true
                                LOG.info("uploadNote::got lock", null)

                                NoteMerger.performMerge(account, editingGuid, false, note, sourceNoteStore, sharedNoteStore, null, null, null, null)
                            } finally {
                                // Sent in finally, so a reminder change is announced even when the
                                // merge throws.
                                if (dueDateOrCompletionDateChanged || orderOrCompletionDateChanged) {
                                    ReminderUtil.sendReminderUpdated(context, editingGuid)
                                }

                                LOG.info("SyncService::released lock", null)
                            }
                            // Only a stored reminder that is pending with a due date has a
                            // notification. It is dismissed when the due date or completion
                            // changed and the new reminder is done or undated; otherwise it is
                            // moved using the stored due date.
                            if (reminder.isPendingWithDue) {
                                if (dueDateOrCompletionDateChanged && (newReminder.completionDate != null || newReminder.dueDate == null)) {
                                    NotificationUtil.dismissReminder(account, editingGuid, null, null)
                                } else {
                                    NotificationUtil.updateReminderNotification(account, editingGuid, null, reminder.dueDate)
                                }
                            }
                        } else {
                            LOG.info(
                                "we already have the latest copy of this note:${note.guid}++++++++++++++++++", null
                            )
                            // Already current, so only stored resources matching by hash are
                            // refreshed.
                            updateNoteResourceRecoData2(account, sourceNoteStore, sharedNoteStore, note.guid, note)
                        }
                    }
                } else {
                    // A note that is new locally may still be in the sync error table under an older guid
                    val oldGuid = findNoteGuid(account, note, true, 0, false, null, false, null)
                    // The clause is usn=0 AND time=? plus both hash tests, with no guid or
                    // notebook condition. A match is a never-synced local note that is this server
                    // note.
                    if (!TextUtils.isEmpty(oldGuid)) {
                        val guid = note.guid
                        LOG.info("[case 1,2]matching note found in sync error table oldGuid = $oldGuid new guid = $guid", null)
                        EditSessionManager.getInstance().lockEditing(oldGuid)
                        editingGuid = oldGuid
                        WILL_UNLOCK_EDITING_AGAIN = true
                        LOG.info("[case 1,2]uploadNote::got lock", null)
                        updateNoteGuidsAndUsnOnly2(account, oldGuid, note)
                        // If the draft cannot be renamed, the whole note directory at the old path
                        // is copied to the new path; the old copy stays.
                        if (!EditSessionManager.getInstance().renameDraft(note.updateSequenceNum, oldGuid, guid)) {
                            val newPath = account.fileHelper.getNotePath2(guid, false, true)
                            val oldPath = account.fileHelper.getNotePath2(oldGuid, false, false)
                            if (File(oldPath).exists()) {
                                FileUtils2.copyDirectory(File(oldPath), File(newPath))
                            }
                        }
                        LOG.info("[case 1,2]clearing the error table", null)
                        SyncService.removeFromErrorTable(account, oldGuid, null)
                    } else {
                        newNotes.add(note)
                    }
                }
            } finally {
                if (WILL_UNLOCK_EDITING_AGAIN) {
                    try {
                        EditSessionManager.getInstance().unlockEditing2(editingGuid)
                    } catch (e: Exception) {
                        LOG.error("Couldn't release draft lock", e)
                    }
                }

                if (c != null) {
                    c.close()
                }
            }
        }

        if (newNotes.size > 0) {
            // dbIsEmpty true reaches buildNoteSyncValues as allowLookup, so new notes with
            // coordinates get a location lookup.
            addNotes2(account, newNotes, sourceNoteStore, sharedNoteStore, true)
        }
    }

    /**
     * Adds personal notes in bulk. Each note's values are built with cached false and allowLookup
     * set to dbIsEmpty, with its size, size_delta 0 and dirty false; open reminders request syncs.
     * Full-map application data, classifications, tag links, resources and shared notes are
     * collected too. Lists go to bulkInsert with false inside the loop and with true after it.
     * Each active undeleted note adds 1 to its notebook's count at once, while sizes are summed
     * and written after the loop. Example: notes of 100 and 250 bytes in A give one
     * updateNotebookSize(A, 350).
     */
    @JvmStatic
    fun addNotes2(account: BaseAccount, notes: Collection<Note>, sourceNoteStore: BaseSession?, sharedNoteStore: NoteStoreConnection?, dbIsEmpty: Boolean) {
        LOG.info("addNotes()::bulk inserting notes::${notes.size}", null)
        val tagValues = ArrayList<ContentValues>()
        val resourceValues = ArrayList<ContentValues>()
        val noteValues = ArrayList<ContentValues>()
        val appDataValues = ArrayList<ContentValues>()
        val classificationValues = ArrayList<ContentValues>()
        val resourceAppDataValues = ArrayList<ContentValues>()
        val sharedNoteValues = ArrayList<ContentValues>()
        val currNotebookAddedSizeMap = hashMapOf<String?, Long>()
        var currNotebookAddedSizeOfCurrNote: Long
        var notebookAddedSize: Long?
        for (note in notes) {
            val snippetValues = ArrayList<ContentValues>()
            val values = buildNoteSyncValues(account, note, false, dbIsEmpty)
            currNotebookAddedSizeOfCurrNote = computeNoteSize(note, values)

            values.put("size_delta", 0)
            values.put("dirty", false)
            noteValues.add(values)

            val attributes = note.attributes
            // An open reminder with a time requests a task sync; an open reminder without a time
            // requests a reminder sync.
            if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
                SyncService.requestTaskSync(true)
            } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
                SyncService.requestReminderSync(true)
            }

            // Keys-only application data is skipped; only a full map gives values to store.
            val applicationData: ApplicationData? = try {
                note.attributes.applicationData?.takeIf { it.isSetFullMap }
            } catch (e: Exception) {
                LOG.error("getNoteAppDataValues()::error$e", e)
                null
            }
            if (applicationData != null) {
                val fullMap = applicationData.fullMap
                if (fullMap.size != 0) {
                    for ((key, value) in fullMap) {
                        val appDataCv = ContentValues(4)
                        appDataCv.put("guid", note.guid)
                        appDataCv.put("key", key)
                        appDataCv.put("value", value)
                        appDataCv.put("map_type", StorageType.APP_DATA.value)
                        appDataValues.add(appDataCv)
                    }
                }
            }

            val classifications: Map<String, String>? = try {
                note.attributes.classifications?.takeIf { it.size != 0 }
            } catch (e: Exception) {
                LOG.error("getNoteAppDataValues()::error$e", e)
                null
            }
            if (classifications != null) {
                for (key in classifications.keys) {
                    val value = classifications[key]
                    val classificationCv = ContentValues()
                    classificationCv.put("guid", note.guid)
                    classificationCv.put("key", key)
                    classificationCv.put("value", value)
                    classificationCv.put("map_type", StorageType.CLASSIFICATION_DATA.value)
                    classificationValues.add(classificationCv)
                }
            }

            val tagGuids = note.tagGuids
            if (tagGuids != null && tagGuids.size != 0) {
                for (tagGuid in tagGuids) {
                    val tagCv = ContentValues(2)
                    tagCv.put("note_guid", note.guid)
                    tagCv.put("tag_guid", tagGuid)
                    tagValues.add(tagCv)
                }
            }

            // isLinked false is stored as the resources' dirty flag.
            collectResourceAppDataValues(sourceNoteStore, sharedNoteStore, note.resources, false, resourceValues, resourceAppDataValues)
            collectSharedNoteValues(note, sharedNoteValues)

            notebookAddedSize = currNotebookAddedSizeMap[note.notebookGuid]
            if (notebookAddedSize == null) {
                currNotebookAddedSizeMap[note.notebookGuid] = currNotebookAddedSizeOfCurrNote
            } else {
                currNotebookAddedSizeMap[note.notebookGuid] = notebookAddedSize + currNotebookAddedSizeOfCurrNote
            }

            val attrDataUri = ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI
            DisplayUtils.bulkInsert(account, appDataValues, false, attrDataUri)
            DisplayUtils.bulkInsert(account, classificationValues, false, attrDataUri)
            DisplayUtils.bulkInsert(account, tagValues, false, ProviderContract.NoteTagsUris.NOTE_TAGS_URI)
            DisplayUtils.bulkInsert(account, resourceValues, false, ProviderContract.ResourcesUris.RESOURCES_URI)
            DisplayUtils.bulkInsert(account, resourceAppDataValues, false, ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI)
            DisplayUtils.bulkInsert(account, noteValues, false, ProviderContract.NoteUris.NOTES_URI)
            DisplayUtils.bulkInsert(account, sharedNoteValues, false, ProviderContract.SharedNotesUris.SHARED_NOTES_URI)

            // Updated per note, right after the note rows were passed to bulkInsert, unlike the
            // size total, which waits for the loop to end.
            if (note.isActive && note.deleted == 0L) {
                account.notebookHelper.updateNoteCount(note.notebookGuid, false, true, 1)
            }

            val resources = note.resources
            val resourceIter = resources?.iterator()
            val contentClass = note.attributes.contentClass
            note.guid
            val bestResource = ThumbnailUtil.pickBestResource(contentClass, resourceIter)
            val bestResourceMime: String? = bestResource?.mimeType
            val cv = ContentValues()
            cv.put("note_guid", note.guid)
            // The snippet usn is the note's usn when there is no best resource MIME type, and 0
            // otherwise.
            cv.put("usn", if (TextUtils.isEmpty(bestResourceMime)) note.updateSequenceNum else 0)
            cv.putNull("snippet")
            cv.put("res_count", resources?.size ?: 0)
            cv.put("has_multiple_mime_types", ThumbnailUtil.hasMixedMimeTypes(resourceIter))
            cv.put("mime_type", bestResourceMime)
            if (bestResource != null) {
                cv.put("res_guid", bestResource.guid)
                cv.put("bit_mask", bestResource.postitFlag)
            } else {
                cv.putNull("res_guid")
                cv.put("bit_mask", 0)
            }
            snippetValues.add(cv)
            // snippetValues is created afresh for each note, so each note's snippet is upserted
            // once.
            for (snippetCv in snippetValues) {
                account.writer.upsert(snippetCv, ProviderContract.SnippetsUris.SNIPPETS_URI, "note_guid")
            }
        }

        val attrDataUri = ProviderContract.NoteAttrDataUris.NOTE_ATTR_DATA_URI
        DisplayUtils.bulkInsert(account, appDataValues, true, attrDataUri)
        DisplayUtils.bulkInsert(account, classificationValues, true, attrDataUri)
        DisplayUtils.bulkInsert(account, tagValues, true, ProviderContract.NoteTagsUris.NOTE_TAGS_URI)
        DisplayUtils.bulkInsert(account, resourceValues, true, ProviderContract.ResourcesUris.RESOURCES_URI)
        DisplayUtils.bulkInsert(account, resourceAppDataValues, true, ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI)
        DisplayUtils.bulkInsert(account, noteValues, true, ProviderContract.NoteUris.NOTES_URI)
        DisplayUtils.bulkInsert(account, sharedNoteValues, true, ProviderContract.SharedNotesUris.SHARED_NOTES_URI)

        for ((key, value) in currNotebookAddedSizeMap) {
            account.notebookHelper.updateNotebookSize(key, value)
        }

        // Runs after every bulk insert; inactive notes are not passed to their content-class
        // helper.
        for (note in notes) {
            if (note.isActive) {
                val helper = ContentClassAppHelper.forContentClass(note.attributes.contentClass)
                helper?.onNoteSynced(null, note, true)
            }
        }
    }

    /**
     * Personal counterpart of updateLinkedResource2. Nothing is written when the stored row
     * already has the server usn and is clean, or when that check throws. Otherwise the row at
     * oldRecoGuid gets the server values marked clean, its application data is reconciled, and a
     * resource-updated broadcast is sent. On an SQLException with a row already under the server
     * guid, that row is updated and broadcast without touching application data; with none, the
     * exception is rethrown.
     */
    @JvmStatic
    fun updateResource2(
        account: BaseAccount,
        sourceNoteStore: BaseSession,
        sharedNoteStore: NoteStoreConnection?,
        oldRecoGuid: String,
        newResource: Resource2
    ) {
        var c: Cursor? = null
        val resourcesUri = ProviderContract.ResourcesUris.RESOURCES_URI

        try {
            val queryHelper = account.noteQueryHelper
            c = queryHelper.query(Uri.withAppendedPath(resourcesUri, oldRecoGuid), arrayOf("usn", "dirty"), null, null, null)
            // Example: stored usn 40 and dirty 0 against server usn 40 skips the write; a dirty
            // row or a different usn goes on.
            if (c != null && c.moveToFirst() && newResource.updateSequenceNum == c.getInt(0) && c.getInt(1) == 0) {
                LOG.info("updateResource()::we already have the latest usn & non dirty entry for this res", null)
                return
            }
        } catch (e: Exception) {
            // A failed check skips the update without logging.
            return
        } finally {
            c?.close()
        }
        val cv = buildResourceSyncValues(newResource)
        cv.put("dirty", false)

        try {
            account.writer.update(Uri.withAppendedPath(resourcesUri, oldRecoGuid), cv, null, null)
            // oldRecoGuid is passed in the noteGuid position of updateResourceAppData, which diffs
            // the rows under it and moves them to the resource's guid.
            updateResourceAppData(account, sourceNoteStore, sharedNoteStore, oldRecoGuid, newResource)
            broadcastResourceUpdated(account, newResource)
        } catch (e: SQLException) {
            val resourceGuid = newResource.guid
            LOG.error("Unable to update resource ($oldRecoGuid) with new guid ($resourceGuid)", e)
            val existingUri = ProviderContract.ResourcesUris.RESOURCES_URI
            c = account.noteQueryHelper.query(existingUri, arrayOf("guid"), "guid=?", arrayOf(resourceGuid), null)
            try {
                // Only an existing row under the new guid is updated in place; otherwise the
                // SQLException goes back to the caller.
                if (c != null && c.count > 0) {
                    LOG.error("Resource with guid ($resourceGuid) already exists, update it instead", null)
                    account.writer.update(Uri.withAppendedPath(existingUri, resourceGuid), cv, null, null)
                    broadcastResourceUpdated(account, newResource)
                } else {
                    throw e
                }
            } finally {
                c?.close()
            }
        }
    }


    /**
     * Builds the linked-note row values from a server note. cached is stored as given. allowLookup
     * resets city, state and country to null and, when the note has coordinates, fills them from
     * an address already known for a point within 0.0011 degrees. Unset optional attributes are
     * written as explicit nulls, so an update clears stored values. Altitude and title quality are
     * the exceptions: they are only written when set.
     */
    @JvmStatic
    @Throws(Exception::class)
    internal fun buildNoteValues(account: BaseAccount, note: Note, cached: Boolean, allowLookup: Boolean): ContentValues {
        val values = ContentValues()
        values.put("guid", note.getGuid())
        values.put("usn", note.getUpdateSequenceNum())
        values.put("title", note.getTitle())
        values.put("notebook_guid", note.getNotebookGuid())
        values.put("content_length", note.getContentLength())
        values.put("content_hash", note.getContentHash())
        values.put("created", note.getCreated())
        values.put("deleted", note.getDeleted())
        values.put("updated", note.getUpdated())
        values.put("is_active", note.isActive())
        values.put("cached", cached)
        values.put("note_restrictions", Utils.toRestrictionFlags(note.getRestrictions()))

        val attributes = note.getAttributes()
        val nuller: String? = null
        values.put("author", attributes.getAuthor())
        values.put("creator_id", attributes.getCreatorId())
        values.put("last_editor_id", attributes.getLastEditorId())

        var latitude: Double? = null
        if (attributes.isSetLatitude()) {
            latitude = attributes.getLatitude()
        }
        var longitude: Double? = null
        if (attributes.isSetLongitude()) {
            longitude = attributes.getLongitude()
        }
        // Coordinates of exactly 0,0 are treated as missing: both become null and no address is
        // looked up.
        if (latitude != null && longitude != null && latitude == 0.0 && longitude == 0.0) {
            latitude = null
            longitude = null
        }

        if (attributes.isSetAltitude()) {
            values.put("altitude", attributes.getAltitude())
        }
        values.put("latitude", latitude)
        values.put("longitude", longitude)

        if (attributes.isSetNoteTitleQuality()) {
            values.put("titleQuality", attributes.getNoteTitleQuality())
        }

        if (allowLookup) {
            values.putNull("city")
            values.putNull("state")
            values.putNull("country")
        }
        if (allowLookup && latitude != null && longitude != null) {
            val address = lookupAddress(account, latitude, longitude)
            if (address != null) {
                address.writeTo(values, true)
            }
        }

        values.put("source", attributes.getSource())
        values.put("source_app", attributes.getSourceApplication())
        values.put("source_url", attributes.getSourceURL())
        values.put("subject_date", attributes.getSubjectDate())
        values.put("conflict_guid", attributes.getConflictSourceNoteGuid())

        if (attributes.isSetContentClass()) {
            values.put("content_class", attributes.getContentClass())
        } else {
            values.put("content_class", nuller)
        }

        if (attributes.isSetPlaceName()) {
            values.put("place_name", attributes.getPlaceName())
        } else {
            values.put("place_name", nuller)
        }

        if (attributes.isSetReminderTime()) {
            // The reminder time is cut to the whole minute; for example, 10:15:42.250 is stored as
            // 10:15:00.000.
            val taskDueTime = Calendar.getInstance()
            taskDueTime.setTimeInMillis(attributes.getReminderTime())
            taskDueTime.set(Calendar.SECOND, 0)
            taskDueTime.set(Calendar.MILLISECOND, 0)
            values.put("task_due_date", taskDueTime.getTimeInMillis())
        } else {
            values.put("task_due_date", nuller)
        }
        if (attributes.isSetReminderDoneTime()) {
            values.put("task_complete_date", attributes.getReminderDoneTime())
        } else {
            values.put("task_complete_date", nuller)
        }
        if (attributes.isSetReminderOrder()) {
            values.put("task_date", attributes.getReminderOrder())
        } else {
            values.put("task_date", nuller)
        }
        // subject_date is put a second time here, and this value replaces the one written above.
        if (attributes.isSetSubjectDate()) {
            values.put("subject_date", attributes.getSubjectDate())
        } else {
            values.put("subject_date", nuller)
        }
        if (attributes.isSetFormerServiceLevel()) {
            values.put("highest_service_level", attributes.getFormerServiceLevel())
        } else {
            values.put("highest_service_level", nuller)
        }
        try {
            // The share date is only written for an active note; an inactive note with a share
            // date leaves the column out, so an update keeps the stored value.
            if (attributes.isSetShareDate() && note.isActive()) {
                values.put("note_share_date", attributes.getShareDate())
            }
        } catch (e: Exception) {
            LOG.warn("buildLinkedNoteValues()::error consumed", e)
        } finally {
            // In finally, so an unset share date always clears both the date and the share key,
            // even if reading it threw.
            if (!attributes.isSetShareDate()) {
                values.put("note_share_date", nuller)
                values.put("note_share_key", nuller)
            }
        }
        return values
    }

    /**
     * Reconciles the application-data keys of one personal resource. noteGuid receives the stored
     * resource guid from updateResource2, and the diff runs on rows under it: new keys are
     * inserted and removed keys deleted. When any old or new key is a handwriting type, the value
     * of every inserted and kept key is fetched from the server through store's client. Rows under
     * that guid move to the resource's new guid last, when stored keys existed and the guids
     * differ ignoring case.
     */
    @Throws(Exception::class)
    private fun updateResourceAppData(account: BaseAccount, session: BaseSession, store: NoteStoreConnection?,
                                      noteGuid: String, resource: Resource2) {
        val resGuid = resource.getGuid()
        val cv = ContentValues()

        var newAppDataKeys: Set<String>? = null
        try {
            val applicationData = resource.getAttributes().getApplicationData()
            if (applicationData != null) {
                newAppDataKeys = applicationData.getKeysOnly()
            }
        } catch (e: Exception) {
            LOG.error("updateNoteAppDataValues()::error" + e, e)
            newAppDataKeys = null
        }
        val guidChanged = !resGuid.equals(noteGuid, true)
        var handwritingFound = false

        var oldKeys: List<String>? = getAppDataKeys(account, noteGuid, false)

        if (newAppDataKeys == null) {
            newAppDataKeys = emptySet()
        }
        var guidChanged2 = guidChanged
        if (oldKeys == null) {
            oldKeys = emptyList()
            guidChanged2 = false
        }
        for (key in oldKeys) {
            handwritingFound = handwritingFound or HandwritingUtils.isHandwritingType(key)
        }

        for (key in newAppDataKeys) {
            handwritingFound = handwritingFound or HandwritingUtils.isHandwritingType(key)
        }


        try {
            for (key in newAppDataKeys) {
                if (!oldKeys.contains(key)) {
                    cv.clear()
                    cv.put("guid", noteGuid)
                    cv.put("key", key)
                    if (handwritingFound) {
                        // With no store the fetch gives null, and the row is written without a
                        // value.
                        val value: String? = store?.getClient()
                                ?.getResourceApplicationDataEntry(session.getAuthenticationToken(), resGuid, key)
                        cv.put("value", value)
                    }
                    account.provider().insert(ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI, cv)
                }
            }

            for (key in oldKeys) {
                if (!newAppDataKeys.contains(key)) {
                    val where = "key=? AND guid =?"
                    account.deleter().delete(
                            ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                            where,
                            arrayOf(key, noteGuid))
                } else {
                    if (handwritingFound) {
                        cv.clear()
                        cv.put("value",
                                store?.getClient()?.getResourceApplicationDataEntry(session.getAuthenticationToken(), resGuid, key))
                        account.provider().update(
                                ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                                cv,
                                "key=? AND guid =?",
                                arrayOf(key, noteGuid))
                    }
                }
            }
            if (guidChanged2) {
                cv.clear()
                cv.put("guid", resGuid)
                account.provider().update(
                        ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                        cv,
                        "guid=?",
                        arrayOf(noteGuid)
                )
            }
        } catch (e: SQLiteConstraintException) {
            LOG.error("Failed to update res app data for:${resource.getGuid()} old appdata keys:$oldKeys new appdata keys: $newAppDataKeys", e)
            throw e
        }
    }

    /**
     * Values for a linked resource row. Altitude, latitude, longitude and timestamp are only
     * written when set, so an update keeps their stored values. The string attributes are always
     * written, so null clears them. has_recognition holds the kind from getResourceType.
     */
    private fun buildResourceValues(resource: Resource2): ContentValues {
        val values = ContentValues()
        values.put("guid", resource.getGuid())
        values.put("note_guid", resource.getNoteGuid())
        values.put("mime", resource.getMime())
        values.put("width", resource.getWidth())
        values.put("height", resource.getHeight())
        values.put("usn", resource.getUpdateSequenceNum())
        values.put("length", resource.getData().getSize())
        values.put("has_recognition", getResourceType(resource).value)
        values.put("hash", resource.getData().getBodyHash())
        val attributes = resource.getAttributes()
        if (attributes.isSetAltitude()) {
            values.put("altitude", attributes.getAltitude())
        }
        values.put("camera_make", attributes.getCameraMake())
        values.put("camera_model", attributes.getCameraModel())
        values.put("filename", attributes.getFileName())
        if (attributes.isSetLatitude()) {
            values.put("latitude", attributes.getLatitude())
        }
        if (attributes.isSetLongitude()) {
            values.put("longitude", attributes.getLongitude())
        }
        values.put("source_url", attributes.getSourceURL())
        if (attributes.isSetTimestamp()) {
            values.put("timestamp", attributes.getTimestamp())
        }
        values.put("attachment", attributes.isAttachment())
        return values
    }

    /**
     * Replaces all shared_notes rows of a note that carries a shared-notes list: the rows for its
     * guid are deleted, then one row per entry is inserted. An empty list leaves no rows; an unset
     * list returns first and keeps the stored rows.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun saveSharedNotes(account: BaseAccount, note: Note) {
        if (!note.isSetSharedNotes()) {
            return
        }
        val valueList = ArrayList<ContentValues>()
        collectSharedNoteValues(note, valueList)
        val writer = ContentWriter.create(account)
        writer.table("shared_notes")
        writer.where("note_guid=?", note.getGuid())
        writer.delete()
        for (values in valueList) {
            account.provider().insertValues(values, ProviderContract.SharedNotesUris.SHARED_NOTES_URI)
        }
    }

    /**
     * Sums the data sizes of the note's resources, skipping null resources and resources without
     * data, adds the content length, stores the total as size and returns it. Example: resources
     * of 2048 and 512 bytes with 1000 bytes of content give 3560.
     */
    @JvmStatic
    internal fun computeNoteSize(note: Note, noteValues: ContentValues): Long {
        var sizeBytes: Long = 0
        if (note.isSetResources() && note.getResources() != null) {
            for (resource in note.getResources()) {
                if (resource != null && resource.getData() != null) {
                    sizeBytes += resource.getData().getSize()
                }
            }
        }
        sizeBytes += note.getContentLength()
        noteValues.put("size", sizeBytes)
        return sizeBytes
    }

    /**
     * Repoints note shortcuts from oldGuid to the note's guid. When any row changed, the local
     * shortcut update time is stamped, shortcuts are reloaded and a shortcuts-updated broadcast is
     * sent; otherwise nothing else happens.
     */
    private fun updateShortcutsForGuid(account: BaseAccount, oldGuid: String?, note: Note) {
        val shortcutsContentValues = ContentValues()
        shortcutsContentValues.put("identifier", note.getGuid())
        // the note's guid changed, so every note shortcut still pointing to the old guid is moved to the new one
        val count = account.provider().update(
                ProviderContract.ShortcutUris.SHORTCUTS_URI,
                shortcutsContentValues,
                "shortcut_type = ? AND identifier = ?",
                arrayOf(ItemType.NOTE.value.toString(), oldGuid)
        )
        if (count > 0) {
            account.info().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis())
            LOG.debug("shortcuts modified due to note guid changed, notifying ui...", null)
            account.shortcuts().load(true)
            val intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
            BroadcastSender.send(Evernote.getAppContext(), intent)

        }
    }

    /**
     * Builds the personal-note row values. It matches buildNoteValues in the 0,0 coordinate rule,
     * the location reset, the minute cut of the reminder time and the explicit nulls. The
     * differences: note restrictions of 0 become 1 for a note whose access type is a
     * cooperation-space shared note, altitude is always written, last_editor_id only when set, and
     * creator_id not at all.
     */
    @JvmStatic
    @Throws(Exception::class)
    internal fun buildNoteSyncValues(account: BaseAccount, note: Note, cached: Boolean, allowLookup: Boolean): ContentValues {
        val values = ContentValues(32)
        values.put("guid", note.getGuid())
        values.put("usn", note.getUpdateSequenceNum())
        values.put("title", note.getTitle())
        values.put("notebook_guid", note.getNotebookGuid())
        values.put("content_length", note.getContentLength())
        values.put("content_hash", note.getContentHash())
        values.put("created", note.getCreated())
        values.put("deleted", note.getDeleted())
        values.put("updated", note.getUpdated())
        values.put("is_active", note.isActive())
        values.put("cached", cached)

        val originNoteRestriction = Utils.toRestrictionFlags(note.getRestrictions())
        var noteRestriction = originNoteRestriction
        // Only a restriction value of 0 triggers the lookup; a failed access-type lookup is
        // printed and the value stays 0.
        if (noteRestriction == 0) {
            try {
                if (account.noteHelper().getNoteAccessType(note.getGuid()) == NoteListCursor.NoteSourceType.COOPERATION_SPACE_SHARE_NOTE) {
                    noteRestriction = 1
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        values.put("note_restrictions", noteRestriction)

        val attributes = note.getAttributes()
        val nuller: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        if (attributes.isSetLatitude()) {
            latitude = attributes.getLatitude()
        }
        if (attributes.isSetLongitude()) {
            longitude = attributes.getLongitude()
        }
        if (latitude != null && longitude != null && latitude == 0.0 && longitude == 0.0) {
            latitude = null
            longitude = null
        }
        values.put("latitude", latitude)
        values.put("longitude", longitude)

        if (attributes.isSetNoteTitleQuality()) {
            values.put("titleQuality", attributes.getNoteTitleQuality())
        }


        if (allowLookup) {
            values.putNull("city")
            values.putNull("state")
            values.putNull("country")
        }
        if (allowLookup && latitude != null && longitude != null) {
            val address = lookupAddress(account, latitude, longitude)
            if (address != null) {
                address.writeTo(values, false)
            }
        }

        values.put("altitude", attributes.getAltitude())
        values.put("author", attributes.getAuthor())
        values.put("source", attributes.getSource())
        values.put("source_app", attributes.getSourceApplication())
        values.put("source_url", attributes.getSourceURL())
        values.put("conflict_guid", attributes.getConflictSourceNoteGuid())
        if (attributes.isSetSubjectDate()) {
            values.put("subject_date", attributes.getSubjectDate())
        } else {
            values.put("subject_date", nuller)
        }
        if (attributes.isSetShareDate()) {
            if (note.isActive()) {
                values.put("note_share_date", attributes.getShareDate())
            }
        } else {
            values.put("note_share_date", nuller)
            values.put("note_share_key", nuller)
        }
        if (attributes.isSetContentClass()) {
            values.put("content_class", attributes.getContentClass())
        } else {
            values.put("content_class", nuller)
        }
        if (attributes.isSetLastEditorId()) {
            values.put("last_editor_id", attributes.getLastEditorId())
        }
        if (attributes.isSetPlaceName()) {
            values.put("place_name", attributes.getPlaceName())
        } else {
            values.put("place_name", nuller)
        }
        if (attributes.isSetReminderTime()) {
            val taskDueTime = Calendar.getInstance()
            taskDueTime.setTimeInMillis(attributes.getReminderTime())
            taskDueTime.set(Calendar.SECOND, 0)
            taskDueTime.set(Calendar.MILLISECOND, 0)
            values.put("task_due_date", taskDueTime.getTimeInMillis())
        } else {
            values.put("task_due_date", nuller)
        }
        if (attributes.isSetReminderDoneTime()) {
            values.put("task_complete_date", attributes.getReminderDoneTime())
        } else {
            values.put("task_complete_date", nuller)
        }
        if (attributes.isSetReminderOrder()) {
            values.put("task_date", attributes.getReminderOrder())
        } else {
            values.put("task_date", nuller)
        }
        if (attributes.isSetFormerServiceLevel()) {
            values.put("highest_service_level", attributes.getFormerServiceLevel())
        } else {
            values.put("highest_service_level", nuller)
        }


        return values
    }

    /**
     * Same columns and rules as buildResourceValues, with a preset capacity; used by the personal
     * resource paths.
     */
    private fun buildResourceSyncValues(resource: Resource2): ContentValues {
        val values = ContentValues(25)
        values.put("guid", resource.getGuid())
        values.put("note_guid", resource.getNoteGuid())
        values.put("mime", resource.getMime())
        values.put("width", resource.getWidth())
        values.put("height", resource.getHeight())
        values.put("usn", resource.getUpdateSequenceNum())
        values.put("length", resource.getData().getSize())
        values.put("has_recognition", getResourceType(resource).value)
        values.put("hash", resource.getData().getBodyHash())
        val attributes = resource.getAttributes()
        if (attributes.isSetAltitude()) {
            values.put("altitude", attributes.getAltitude())
        }
        values.put("camera_make", attributes.getCameraMake())
        values.put("camera_model", attributes.getCameraModel())
        values.put("filename", attributes.getFileName())
        if (attributes.isSetLatitude()) {
            values.put("latitude", attributes.getLatitude())
        }
        if (attributes.isSetLongitude()) {
            values.put("longitude", attributes.getLongitude())
        }
        values.put("source_url", attributes.getSourceURL())
        if (attributes.isSetTimestamp()) {
            values.put("timestamp", attributes.getTimestamp())
        }
        values.put("attachment", attributes.isAttachment())
        return values
    }

    /**
     * Upserts the snippet row on note_guid with a null snippet, creating a row that holds only the
     * guid when none exists, then broadcasts that the snippet changed.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun clearSnippet(account: BaseAccount, noteGuid: String) {
        val cv = ContentValues()
        cv.put("note_guid", noteGuid)
        cv.putNull("snippet")
        account.provider()
                .upsert(cv,
                        ProviderContract.SnippetsUris.SNIPPETS_URI,
                        "note_guid")
        val broadcastIntent = Intent("com.obnevio.action.ACTION_SNIPPET_UPDATED")
        broadcastIntent.putExtra("guid", noteGuid)
        BroadcastSender.send(Evernote.getAppContext(), broadcastIntent)
    }

    /**
     * Compares the note's content hash and content length to the given hash and length.
     * @param updateHash the new content hash value
     * @param contentLength the new content length value
     * @return boolean True if values match, false otherwise
     */
    @JvmStatic
    fun contentHashMatches(note: Note, updateHash: ByteArray?, contentLength: Long): Boolean {
        // A null hash never matches. The lengths are compared first, then the hash sizes, then the
        // bytes from the last one down. Example: stored [1,2,3] against [1,2,4] fails at the first
        // index compared, which is 2.
        if (updateHash == null) {
            return false
        }

        val oldHash = note.getContentHash()
        if (note.getContentLength().toLong() != contentLength || oldHash.size != updateHash.size) {
            return false
        }

        var i = oldHash.size
        while (i-- > 0) {
            if (oldHash[i] != updateHash[i]) {
                return false
            }
        }
        return true
    }

    /**
     * Reuses a place already resolved for a nearby note instead of a new lookup. A row qualifies
     * when any of city, state or country is set and its coordinates, rounded to three decimals,
     * lie within 0.0011 of the given ones. Example: latitude 40.7128 accepts rounded values from
     * 40.7117 to 40.7139. Personal notes are searched first, then linked notes; which row is used
     * when several qualify is left to the query. Returns null when neither search finds one.
     */
    @JvmStatic
    fun lookupAddress(account: BaseAccount, latitude: Double, longitude: Double): Address? {
        val latString = latitude.toString()
        val lngString = longitude.toString()
        var result = ProviderQueries.uriQuery(ProviderContract.NoteUris.NOTE_LOCATIONS_URI)
                .projection(*LOCATION_COLUMNS)
                .where("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                .whereArgs(latString, "0.0011", latString, "0.0011",
                        lngString, "0.0011", lngString, "0.0011")
                .execute(account)
                .fetchValue(Address.CONVERTER)
        // no address cached for a note at this position, try the linked notes
        if (!result.isPresent()) {
            result = lookupForLinked(account, latString, lngString)
        }
        if (result.isPresent()) {
            val logLevel = Evernote.getLogLevel()
        }
        return result.orNull()
    }

    /**
     * Same search as lookupAddress, run against the linked-note locations.
     */
    private fun lookupForLinked(account: BaseAccount, latString: String, lngString: String) =
            ProviderQueries.uriQuery(ProviderContract.LinkedNotesUris.LINKED_LOCATIONS_URI)
                    .projection(*LOCATION_COLUMNS)
                    .where("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .whereArgs(latString, "0.0011", latString, "0.0011",
                            lngString, "0.0011", lngString, "0.0011")
                    .execute(account)
                    .fetchValue(Address.CONVERTER)

    /**
     * An invalid position returns null without any query.
     */
    @JvmStatic
    fun lookupAddressForPosition(account: BaseAccount, position: Position): Address? {
        return if (position.isValid()) {
            lookupAddress(account, position.getLatitude(), position.getLongitude())
        } else null
    }




    // One to 4096 characters, none of them control characters or line/paragraph separators.
    private val VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    /**
     * Create a collection of ContentValues to insert into the database for a Note and all of its data.
     */
    private fun collectNoteValues(account: BaseAccount, note: Note, linkedNotebookGuid: String?, authContext: BaseSession?,
                                  noteValues: ArrayList<ContentValues>, appDataValues: ArrayList<ContentValues>,
                                  classificationValues: ArrayList<ContentValues>,
                                  tagValues: ArrayList<ContentValues>,
                                  resourceValues: ArrayList<ContentValues>, resourceAppDataValues: ArrayList<ContentValues>,
                                  sharedNoteValues: ArrayList<ContentValues>,
                                  isLinked: Boolean) {
        // isLinked reaches buildNoteValues as allowLookup. The note row is added with the linked
        // notebook guid and dirty false. An open reminder with a time sets showGroupHeaders, and
        // one without a time sets the undated-reminders flag. Application data is stored only from
        // a full map and classifications only when non-empty; then come tag links, resources with
        // dirty false, and shared notes. Application-data, classification, tag and resource rows
        // carry the linked notebook guid.
        val out = buildNoteValues(account, note, false, isLinked)
        out.put("linked_notebook_guid", linkedNotebookGuid)
        out.put("dirty", false)
        noteValues.add(out)

        val attributes = note.attributes
        if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
            SyncService.showGroupHeaders(true)
        } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
            SyncService.setHasUndatedReminders(true)
        }

        // Application data is only stored when the full map was sent
        var appData: ApplicationData? = null
        try {
            appData = note.attributes.applicationData
            if (appData != null && !appData.isSetFullMap) {
                appData = null
            }
        } catch (e: Exception) {
            appData = null
            LOG.error("getNoteAppDataValues()::error" + e, e)
        }
        if (appData != null) {
            val fullMap = appData.fullMap
            if (fullMap.size != 0) {
                for ((key, value) in fullMap) {
                    val values = ContentValues()
                    values.put("guid", note.guid)
                    values.put("key", key)
                    values.put("value", value)
                    values.put("linked_notebook_guid", linkedNotebookGuid)
                    values.put("map_type", StorageType.APP_DATA.value)
                    appDataValues.add(values)
                }
            }
        }

        var classifications: Map<String, String>? = null
        var hasClassifications = true
        try {
            classifications = note.attributes.classifications
            if (classifications == null || classifications.isEmpty()) {
                hasClassifications = false
            }
        } catch (e: Exception) {
            LOG.error("getLinkedNoteAttributesClassificationDataValues()::error" + e, e)
        }
        if (hasClassifications) {
            for (key in classifications!!.keys) {
                val value = classifications[key]
                val values = ContentValues()
                values.put("guid", note.guid)
                values.put("key", key)
                values.put("value", value)
                values.put("linked_notebook_guid", linkedNotebookGuid)
                values.put("map_type", StorageType.CLASSIFICATION_DATA.value)
                classificationValues.add(values)
            }
        }

        val tagGuids = note.tagGuids
        if (tagGuids != null && tagGuids.size != 0) {
            for (tagGuid in tagGuids) {
                val values = ContentValues(3)
                values.put("note_guid", note.guid)
                values.put("tag_guid", tagGuid)
                values.put("linked_notebook_guid", linkedNotebookGuid)
                tagValues.add(values)
            }
        }

        collectResourceValues(authContext, note.resources, false, linkedNotebookGuid, resourceValues, resourceAppDataValues)

        collectSharedNoteValues(note, sharedNoteValues)
    }

    /**
     * Collect resource values and their application data for a linked notebook.
     */
    private fun collectResourceValues(authContext: BaseSession?, resources: Collection<Resource2>?, dirty: Boolean, linkedNotebookGuid: String?,
                                      resourceValues: ArrayList<ContentValues>,
                                      appDataValues: ArrayList<ContentValues>) {
        // Each resource row gets dirty as given, cached and reco_cached false, and the linked
        // notebook guid. Keys come from keysOnly, or from the full map when it is set. If any key
        // is a handwriting type, every key's value is fetched through a sync connection shut down
        // after each fetch when a session is given, or else taken from the full map. Without
        // handwriting keys, no value is stored. Example: keys [a, ink], with ink handwriting and
        // no session, take both values from the map.
        if (resources == null || resources.isEmpty()) {
            return
        }
        for (resource in resources) {
            val vals = buildResourceValues(resource)
            vals.put("dirty", dirty)
            vals.put("cached", false)
            vals.put("reco_cached", false)
            vals.put("linked_notebook_guid", linkedNotebookGuid)
            resourceValues.add(vals)
            var keysOnly: Set<String>? = null
            var map: Map<String, String>? = null
            try {
                val data = resource.attributes.applicationData
                if (data != null) {
                    keysOnly = data.keysOnly
                    if (data.isSetFullMap) {
                        map = data.fullMap
                        keysOnly = map.keys
                    }
                }
            } catch (e: Exception) {
                LOG.error("getLinkedResourceAppDataValues()::error" + e, e)
            }

            if (keysOnly != null && keysOnly.isNotEmpty()) {
                var isHandWriting = false
                for (key in keysOnly) {
                    isHandWriting = isHandWriting or HandwritingUtils.isHandwritingType(key)
                }
                for (key in keysOnly) {
                    val vs = ContentValues(2)
                    vs.put("guid", resource.guid)
                    vs.put("key", key)
                    vs.put("linked_notebook_guid", linkedNotebookGuid)
                    if (isHandWriting) {
                        if (authContext != null) {
                            val syncConnection = authContext.syncConnection
                            try {
                                val val2 = syncConnection.client.getResourceApplicationDataEntry(authContext.authenticationToken, resource.guid, key)
                                vs.put("value", val2)
                            } finally {
                                syncConnection.shutdown()
                            }
                        } else if (map != null) {
                            vs.put("value", map[key])
                        }
                    }
                    appDataValues.add(vs)
                }
            }
        }
    }

    /**
     * Bulk grab tagNames with guids
     */
    private fun getNoteTagNames(account: BaseAccount, tagNames: List<String>): Map<String, String> {
        // tagNames holds tag guids, which fill the IN list with one placeholder each. The map goes
        // from the tag name, lower-cased in the default locale, to its guid; two tags whose names
        // differ only in case keep the last row read. An empty list returns an empty map without a
        // query, and a failed query is logged and gives what was read so far.
        var cursor: Cursor? = null
        var selector: StringBuilder? = null
        // The joined string only tells whether any guid was given; the query binds each guid to
        // its own placeholder.
        for (name in tagNames) {
            if (selector == null) {
                selector = StringBuilder(name)
            } else {
                selector.append(",").append(name)
            }
        }
        val selection = selector?.toString()

        val tagsMap = HashMap<String, String>()
        if (selection != null) {
            try {
                cursor = account.resolver.query(ProviderContract.TagUris.TAGS_URI, arrayOf("guid", "name"),
                        "guid IN(" + tagNames.joinToString(",") { "?" } + ")",
                        tagNames.toTypedArray(), null)
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val guid = cursor.getString(0)
                        val name = cursor.getString(1)
                        tagsMap[name.lowercase(Locale.getDefault())] = guid
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LOG.error("error trying to get note tags", e)
            } finally {
                cursor?.close()
            }
        }

        return tagsMap
    }

    /**
     * Bulk grab tagNames with guids, split between Business and regular as appropriate
     */
    private fun getTagNamesByGuids(account: BaseAccount, tagNames: List<String>, linkedNotebookGuid: String?, isBusiness: Boolean): Map<String, String> {
        // Same shape as getNoteTagNames. Business notes read the business tags view by guid; other
        // notes read linked tags limited to the notebook, whose guid is bound last. Example: guids
        // [g1, g2] and notebook L give guid IN(?,?) AND linked_notebook_guid = ? with the
        // arguments g1, g2, L.
        var cursor: Cursor? = null
        var selector: StringBuilder? = null
        for (name in tagNames) {
            if (selector == null) {
                selector = StringBuilder(name)
            } else {
                selector.append(",").append(name)
            }
        }
        val selection = selector?.toString()

        val tagsMap = HashMap<String, String>()
        if (selection != null) {
            try {
                if (isBusiness) {
                    cursor = account.resolver.query(ProviderContract.BusinessTagsUris.BUSINESS_TAGS_URI,
                            arrayOf("linked_tags_table.guid", "linked_tags_table.name"),
                            "linked_tags_table.guid IN(" + tagNames.joinToString(",") { "?" } + ")",
                            tagNames.toTypedArray(),
                            null)
                } else {
                    cursor = account.resolver.query(ProviderContract.LinkedTagsUris.LINKED_TAGS_URI,
                            arrayOf("guid", "name"),
                            "guid IN(" + tagNames.joinToString(",") { "?" } + ") AND linked_notebook_guid = ?",
                            (tagNames + linkedNotebookGuid).toTypedArray(),
                            null)
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        val guid = cursor.getString(0)
                        val name = cursor.getString(1)
                        tagsMap[name.lowercase(Locale.getDefault())] = guid
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LOG.error("error trying to get note tags", e)
            } finally {
                cursor?.close()
            }
        }

        return tagsMap
    }

    /**
     * Searches the sync_errors table for an entry describing the same note and returns its guid,
     * or null. The clause always requires the same update time, content hash and title hash,
     * compared as lower-case hex of the stored blobs. Optional parts come first: usn=<value> when
     * hasUsn, guid=? when hasGuid, and a linked notebook guid when hasLinked, or any non-null one
     * when it is null. Example: hasUsn with 0 and nothing else gives usn=0 AND time=?  AND
     * lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?.
     */
    private fun findNoteGuid(account: BaseAccount, note: Note,
                             hasUsn: Boolean, usn: Int, hasGuid: Boolean, guid: String?, hasLinked: Boolean, linkedNotebookGuid: String?): String? {
        var cursor: Cursor? = null
        try {
            val noteUpdated = note.updated
            val contentHash = note.contentHash
            val titleHash = EdamUtil.hashString(note.title)
            val clause = StringBuilder()
            val clauseArgs = ArrayList<String>()
            if (hasUsn) {
                // The usn is an Int written straight into the SQL text; every string value goes
                // through a bound argument.
                clause.append("usn=").append(usn).append(" AND ")
            }
            if (hasGuid) {
                clause.append("guid=? AND ")
                clauseArgs.add(guid.toString())
            }
            if (hasLinked) {
                if (linkedNotebookGuid != null) {
                    clause.append("linked_notebook_guid=? AND ")
                    clauseArgs.add(linkedNotebookGuid)
                } else {
                    clause.append("linked_notebook_guid NOT NULL AND ")
                }
            }
            clause.append("time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?")
            clauseArgs.add(noteUpdated.toString())
            clauseArgs.add(EdamUtil.toHex(contentHash))
            clauseArgs.add(EdamUtil.toHex(titleHash))
            cursor = account.resolver.query(ProviderContract.SyncErrorsUris.SYNC_ERRORS_URI,
                    arrayOf("guid"), clause.toString(),
                    clauseArgs.toTypedArray(), null)
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0)
            }
            return null
        } finally {
            cursor?.close()
        }
    }

    /**
     * Maps the hex of each stored resource's hash to a Resource built from its row, for a note's
     * personal or linked resources. dirtyOnly binds dirty = 0, so it keeps only resources that are
     * not dirty. Two resources with the same hash leave only the later row. Sync callers remove
     * matched entries, so what remains are stored resources the server copy lacks.
     */
    @JvmStatic
    fun getResourcesByHash(account: BaseAccount, noteGuid: String?, isLinked: Boolean, dirtyOnly: Boolean): MutableMap<String, Resource> {
        var cursor: Cursor? = null
        val dirtyProjection: String?
        val dirtyArgument: Array<String>?
        if (dirtyOnly) {
            dirtyArgument = arrayOf(0.toString())
            dirtyProjection = "dirty = ?"
        } else {
            dirtyArgument = null
            dirtyProjection = null
        }
        val map = HashMap<String, Resource>()
        try {
            if (isLinked) {
                cursor = account.resolver.query(
                        Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, noteGuid + "/resources"),
                        null, dirtyProjection, dirtyArgument, null)
            } else {
                cursor = account.resolver.query(
                        Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, noteGuid + "/resources"),
                        null, dirtyProjection, dirtyArgument, null)
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    val hash = EdamUtil.toHex(cursor.getBlob(cursor.getColumnIndex("hash")))
                    val resource = Resource(cursor, isLinked)
                    map.put(hash, resource)
                } while (cursor.moveToNext())
            }
        } finally {
            cursor?.close()
        }
        return map
    }

    /**
     * Determines which kind of searchable data a resource carries.
     */
    @JvmStatic
    internal fun getResourceType(resource: Resource2): ResourceKind {
        // Checked in order, and the first hit wins. Recognition data gives IMAGE. Alternate data
        // gives ALTERNATE_DATA below 10,485,760 (10 × 1024 × 1024) and ALTERNATE_DATA_LARGE from
        // there up. An office MIME type or PDF gives DOCUMENT_SEARCH_STRING, and anything else
        // NONE. Example: a resource with both recognition and alternate data is IMAGE.
        if (resource.isSetRecognition) {
            return ResourceKind.IMAGE
        }

        if (resource.isSetAlternateData) {
            return if (resource.alternateData.size < 10 * 1024 * 1024) {
                ResourceKind.ALTERNATE_DATA
            } else {
                ResourceKind.ALTERNATE_DATA_LARGE
            }
        }

        val resMime = resource.mime
        if (MimeTypes.officeMimeTypes.contains(resMime) || "application/pdf" == resMime) {
            return ResourceKind.DOCUMENT_SEARCH_STRING
        }
        return ResourceKind.NONE
    }

    /**
     * Returns the keys stored for a resource guid, from the linked table when isBusinessNote is
     * true and from the personal one otherwise. It gives null, not an empty list, when nothing is
     * stored or the query returns no cursor. The reconcile helpers rely on that null to skip
     * moving rows to a new guid.
     */
    @JvmStatic
    fun getAppDataKeys(account: BaseAccount, guid: String, isBusinessNote: Boolean): MutableList<String>? {
        val appKeys: Cursor? = if (isBusinessNote) {
            account.resolver.query(ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI,
                    arrayOf("key"),
                    "guid=?",
                    arrayOf(guid),
                    null)
        } else {
            account.resolver.query(ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                    arrayOf("key"),
                    "guid=?",
                    arrayOf(guid),
                    null)
        }
        if (appKeys != null) {
            try {
                if (appKeys.moveToFirst()) {
                    val keys = ArrayList<String>()
                    do {
                        keys.add(appKeys.getString(0))
                    } while (appKeys.moveToNext())
                    return keys
                }
            } finally {
                appKeys.close()
            }
        }
        return null
    }

    /**
     * Create a collection of ContentValues to insert into the database for resources and their application data.
     */
    private fun collectResourceAppDataValues(authContext: BaseSession?, noteStoreConnection: NoteStoreConnection?, resources: Collection<Resource2>?,
                                             isLinked: Boolean, valuesList: ArrayList<ContentValues>, appDataValues: ArrayList<ContentValues>) {
        // Personal counterpart of collectResourceValues without the linked notebook column:
        // isLinked is stored as the dirty flag, and cached and reco_cached as false. With a
        // handwriting key, values for all keys are fetched through noteStoreConnection when both
        // it and a session are given, and taken from the full map otherwise. Without such a key,
        // no value is stored.
        if (resources == null || resources.isEmpty()) {
            return
        }
        for (r in resources) {
            val vals = buildResourceSyncValues(r)
            vals.put("dirty", isLinked)
            vals.put("cached", false)
            vals.put("reco_cached", false)
            valuesList.add(vals)
            var keysOnly: Set<String>? = null
            var map: Map<String, String>? = null
            try {
                val data = r.attributes.applicationData
                if (data != null) {
                    keysOnly = data.keysOnly
                    if (data.isSetFullMap) {
                        map = data.fullMap
                        keysOnly = map.keys
                    }
                }
            } catch (e: Exception) {
                LOG.error("getResourceAppDataValues()::error" + e, e)
            }

            if (keysOnly != null && keysOnly.isNotEmpty()) {
                var isHandWriting = false
                for (key in keysOnly) {
                    isHandWriting = isHandWriting or HandwritingUtils.isHandwritingType(key)
                }

                for (key in keysOnly) {
                    val vs = ContentValues(2)
                    vs.put("guid", r.guid)
                    vs.put("key", key)
                    if (isHandWriting) {
                        if (authContext != null && noteStoreConnection != null) {
                            val inkNoteImageData = noteStoreConnection.client.getResourceApplicationDataEntry(authContext.authenticationToken, r.guid, key)
                            vs.put("value", inkNoteImageData)
                        } else if (map != null) {
                            vs.put("value", map[key])
                        }
                    }
                    appDataValues.add(vs)
                }
            }
        }
    }

    /**
     * One row per shared note, holding note guid, sharer user id, recipient identity id and
     * privilege value. A null list adds nothing.
     */
    private fun collectSharedNoteValues(note: Note, sharedNoteValues: ArrayList<ContentValues>) {
        val sharedNotes = note.sharedNotes
        if (sharedNotes == null) {
            return
        }

        for (sharedNote in sharedNotes) {
            val values = ContentValues()
            values.put("note_guid", note.guid)
            values.put("user_id", sharedNote.sharerUserID)
            values.put("recipient_identity", sharedNote.recipientIdentity.id)
            values.put("privilege", sharedNote.privilege.value)
            sharedNoteValues.add(values)
        }

    }

    /**
     * Fills the snippet table for every note with cached = 1, personal notes in the first pass and
     * linked notes in the second. Each generated snippet updates the row for that note_guid, or is
     * inserted with the note's usn when no row exists; a null snippet is skipped. An exception
     * ends only the current pass, and the elapsed time is logged at the end.
     */
    @JvmStatic
    fun moveSnippetToDb(account: BaseAccount) {
        LOG.info("moveSnippetToDB()", null)
        val start = System.currentTimeMillis()

        // Personal notes first, then linked notes; each pass has its own cursor and error handling
        for (i in 0..1) {
            var cursor: Cursor? = null
            val isLinked = i != 0
            try {
                if (isLinked) {
                    cursor = account.resolver.query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI,
                            arrayOf("guid", "usn"),
                            "cached =? ",
                            arrayOf("1"), null)
                } else {
                    cursor = account.resolver.query(ProviderContract.NoteUris.NOTES_URI,
                            arrayOf("guid", "usn"),
                            "cached =? ",
                            arrayOf("1"), null)
                }
                if (cursor != null && cursor.moveToFirst()) {
                    if (isLinked) {
                        LOG.info("linked note count=" + cursor.count.toString(), null)
                    } else {
                        LOG.info("personal note count=" + cursor.count.toString(), null)
                    }
                    do {
                        val snippet = account.noteSnippets.generateSnippet2(cursor.getString(0), isLinked)
                        if (snippet != null) {
                            val values = ContentValues()
                            values.put("snippet", snippet)

                            val updatedRows = account.writeHelper
                                    .update(ProviderContract.SnippetsUris.SNIPPETS_URI, values,
                                            "note_guid=?", arrayOf(cursor.getString(0)))
                            if (updatedRows == 0) {
                                values.put("note_guid", cursor.getString(0))
                                values.put("usn", cursor.getInt(1))
                                account.writeHelper.insert(ProviderContract.SnippetsUris.SNIPPETS_URI, values)
                            }
                        }
                    } while (cursor.moveToNext())
                }
            } catch (e: Exception) {
                LOG.error(e, null)
            } finally {
                cursor?.close()
            }
        }

        LOG.info(StringBuilder("moveSnippetToDB()::took").append(System.currentTimeMillis() - start).append("ms").toString(), null)
    }

    /**
     * True when any resource row of the note, personal or linked, has dirty = 1.
     */
    @JvmStatic
    fun hasDirtyResources(account: BaseAccount, noteGuid: String, isLinked: Boolean): Boolean {
        val dirtyArguments = arrayOf(1.toString())
        var cursor: Cursor? = null
        try {
            if (isLinked) {
                cursor = account.resolver.query(
                        Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, noteGuid + "/resources"),
                        null, "dirty = ?", dirtyArguments, null)
            } else {
                cursor = account.resolver.query(
                        Uri.withAppendedPath(ProviderContract.NoteUris.NOTES_URI, noteGuid + "/resources"),
                        null, "dirty = ?", dirtyArguments, null)

            }
            return cursor != null && cursor.count > 0
        } finally {
            cursor?.close()
        }
    }

    /**
     * The guid of a local note that failed to sync and is the same note as [note]: with [guid]
     * given, that guid when it has a sync error; otherwise a note with a sync error and the same
     * content hash. Null when there is none.
     */
    private fun findNoteInSyncErrors(account: BaseAccount, note: Note, isNew: Boolean, type: Int,
                                     byGuid: Boolean, guid: String?, linked: Boolean,
                                     linkedNotebookGuid: String?): String? {
        // Queries the sync_errors table directly through the readable database; a missing database
        // gives null. byGuid with a null guid falls back to matching by content hash, and a note
        // without a content hash then gives null. The hash is written as two lower-case hex digits
        // per byte to compare with lower(hex(content_hash)); for example, bytes 0x0a and -1 give
        // 0aff. The linked notebook filter is added only when linked is set and the guid is
        // non-null.
        val db = account.database?.readableDatabase ?: return null
        val selection = StringBuilder()
        val args = ArrayList<String>()
        if (byGuid && guid != null) {
            selection.append("guid=?")
            args.add(guid)
        } else {
            val hash = note.contentHash ?: return null
            selection.append("lower(hex(content_hash))=?")
            args.add(hash.joinToString("") { String.format("%02x", it) })
        }
        if (linked && linkedNotebookGuid != null) {
            selection.append(" AND linked_notebook_guid=?")
            args.add(linkedNotebookGuid)
        }
        db.query("sync_errors", arrayOf("guid"), selection.toString(), args.toTypedArray(),
            null, null, null).use { cursor ->
            return if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }

    /** The local copy is already current: only its tags and sharing records are brought in line. */
    private fun updateUnchangedLinkedNote(account: BaseAccount, attachmentRecord: BaseSession?,
                                          guid: String, note: Note, linkedNotebookGuid: String?) {
        // The same guid is passed as old and new, so tag links are reconciled without a rename.
        updateNoteTags(account, guid, note, linkedNotebookGuid)
        saveSharedNotes(account, note)
    }

    /**
     * Whether the server content of a linked note differs from the local copy (content hash and
     * length); a changed note loses its cached snippet.
     */
    private fun updateLinkedNoteContent(account: BaseAccount, oldNoteGuid: String, newNote: Note,
                                        linkedNotebookGuid: String?): Boolean {
        // A null cursor or a missing row counts as changed. The stored hash and length must be
        // read before the caller's row update overwrites them. A change clears the snippet under
        // the new guid.
        val uri = Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldNoteGuid)
        val changed = account.provider().query(uri, arrayOf("content_hash", "content_length"), null, null, null)
            ?.use { if (it.moveToFirst()) !contentHashMatches(newNote, it.getBlob(0), it.getLong(1)) else true }
            ?: true
        if (changed) {
            clearSnippet(account, newNote.guid)
        }
        return changed
    }

}

