package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.net.Uri
import android.text.TextUtils
import contentclass.ContentClassAppHelper
import com.evernote.Evernote
import com.evernote.note.Reminder
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.FileUtils2
import com.evernote.util.NotificationHelper
import com.evernote.util.ReminderUtil
import com.evernote.util.ThumbnailUtil
import note.editing.EditSessionManager
import logging.Logger2
import weltanix.NoteMerger
import app.auth.ApplicationData
import app.auth.Note
import app.auth.Resource2
import app.model3.StorageType
import java.io.File
import java.util.regex.Pattern

// Applies notes and resources received from the server to the local database.
object NoteSyncHelper {

    private val LOG = Logger2.getLogger(NoteSyncHelper::class.java)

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
        "content_class"
    )

    private val SAFE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    /**
     * Synchronized so two sync passes cannot lock, merge and rename the same notes at once. A null
     * collection does nothing.
     */
    @JvmStatic
    @Synchronized
    fun updateNotes2(account: Account, updatedNotes: Collection<Note>?, sourceNoteStore: NoteStoreClient, sharedNoteStore: SharedNoteStoreClient?) {
        if (updatedNotes == null) {
            return
        }
        LOG.info("updateNotes()::updating notes::${updatedNotes.size}", null)
        // Notes with no local match are collected and inserted together by addNotes2 after the
        // loop.
        val newNotes = ArrayList<Note>()
        val context = Evernote.getAppContext()
        val uri = Uri.withAppendedPath(ProviderContract.AUTHORITY_URI, "allnotes").buildUpon()
            .appendQueryParameter("limit", "1").build()
        // Reassigned for every note and closed in that note's finally block.
        var c: Cursor? = null

        for (note in updatedNotes) {
            var WILL_UNLOCK_EDITING_AGAIN = false
            var editingGuid: String? = null
            try {
                c = account.noteQueryHelper.query(uri, NOTE_COLUMNS, "guid=?", arrayOf(note.guid), null)
                if (c != null && c.moveToFirst()) {
                    val guid = note.guid
                    // A non-empty guid from findNoteGuid means this existing note is also in the
                    // sync error table; it gets only its guid and USN refreshed, not a full merge.
                    if (!TextUtils.isEmpty(findNoteGuid(account, note, false, 0, true, guid, false, null))) {
                        // The existing note also has an entry in the sync error table
                        LOG.info("[case 3,4]matching note found in sync error table guid = $guid", null)
                        EditSessionManager.getInstance().lockEditing(guid)
                        editingGuid = guid
                        WILL_UNLOCK_EDITING_AGAIN = true
                        LOG.info("case 3,4]uploadNote::got lock", null)
                        updateNoteGuidsAndUsnOnly2(account, null, note)
                        EditSessionManager.getInstance().renameDraft(note.updateSequenceNum, guid, guid)
                        LOG.info("case 3,4]clearing the error table", null)
                        SyncService.removeFromErrorTable(account, guid, null)
                    } else {
                        val localUsn = c.getInt(7)
                        // Column 7 of NOTE_COLUMNS is "usn"; an equal server and local USN means
                        // the local row is already current and no merge is done.
                        c.getInt(0)
                        if (localUsn != note.updateSequenceNum) {
                            editingGuid = note.guid
                            // Indices 10, 9 and 11 are task_date, task_due_date and
                            // task_complete_date in NOTE_COLUMNS, so reordering that array changes
                            // which reminder values are compared here.
                            val reminder = Reminder(c.getLong(10), c.getLong(9), c.getLong(11))
                            val newReminder: Reminder = Reminder(note.attributes)
                            val dueDateOrCompletionDateChanged = !reminder.matchesDueAndCompletion(newReminder)
                            val orderOrCompletionDateChanged = !reminder.matchesOrderAndCompletion(newReminder)

                            // A due or completion date change asks for a task sync; an order-only
                            // change asks for the lighter reminder sync. At most one is requested
                            // per note.
                            if (dueDateOrCompletionDateChanged) {
                                SyncService.requestTaskSync(true)
                            } else if (orderOrCompletionDateChanged) {
                                SyncService.requestReminderSync(true)
                            }

                            LOG.info(
                                "... updating note (${note.guid})", null
                            )

                            try {
                                EditSessionManager.getInstance().lockEditing(editingGuid)
                                WILL_UNLOCK_EDITING_AGAIN = true
                                LOG.info("uploadNote::got lock", null)

                                NoteMerger.performMerge(account, editingGuid, false, note, sourceNoteStore, sharedNoteStore, null, null, null, null)
                            } finally {
                                // Runs even if the merge throws, so listeners still hear about a
                                // reminder change that was detected before the merge.
                                if (dueDateOrCompletionDateChanged || orderOrCompletionDateChanged) {
                                    ReminderUtil.sendReminderUpdated(context, editingGuid)
                                }

                                LOG.info("SyncService::released lock", null)
                            }
                            if (reminder.isPendingWithDue) {
                                // A changed reminder that is now completed or has no due date
                                // loses its notification; otherwise the notification is refreshed
                                // with the stored due date.
                                if (dueDateOrCompletionDateChanged && (newReminder.completionDate != null || newReminder.dueDate == null)) {
                                    NotificationHelper.dismissReminder(account, editingGuid, null, null)
                                } else {
                                    NotificationHelper.updateReminderNotification(account, editingGuid, null, reminder.dueDate)
                                }
                            }
                        } else {
                            LOG.info(
                                "we already have the latest copy of this note:${note.guid}++++++++++++++++++", null
                            )
                            updateNoteResourceRecoData2(account, sourceNoteStore, sharedNoteStore, note.guid, note)
                        }
                    }
                } else {
                    // A note that is new locally may still be in the sync error table under an older guid
                    val oldGuid = findNoteGuid(account, note, true, 0, false, null, false, null)
                    if (!TextUtils.isEmpty(oldGuid)) {
                        val guid = note.guid
                        LOG.info("[case 1,2]matching note found in sync error table oldGuid = $oldGuid new guid = $guid", null)
                        EditSessionManager.getInstance().lockEditing(oldGuid)
                        editingGuid = oldGuid
                        WILL_UNLOCK_EDITING_AGAIN = true
                        LOG.info("[case 1,2]uploadNote::got lock", null)
                        updateNoteGuidsAndUsnOnly2(account, oldGuid, note)
                        // When no draft was renamed, the old note directory is copied to the new
                        // guid's path so the note's files stay reachable under the new guid.
                        if (!EditSessionManager.getInstance().renameDraft(note.updateSequenceNum, oldGuid, guid)) {
                            val newPath = account.fileHelper.getNoteDirPath(guid, false, true)
                            val oldPath = account.fileHelper.getNoteDirPath(oldGuid, false, false)
                            if (File(oldPath).exists()) {
                                FileUtils2.copyDirectory(File(oldPath), File(newPath))
                            }
                        }
                        LOG.info("[case 1,2]clearing the error table", null)
                        // The error entry is removed only after the guid, USN and files have
                        // moved, so a failure earlier leaves the entry for a later attempt.
                        SyncService.removeFromErrorTable(account, oldGuid, null)
                    } else {
                        newNotes.add(note)
                    }
                }
            } finally {
                // Only unlock when a lock was actually taken. The flag is reset for each note, so
                // a note that never locked does not unlock the previous note's guid.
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
            addNotes2(account, newNotes, sourceNoteStore, sharedNoteStore, true)
        }
    }

    /**
     * Inserts notes that have no local row, with their tags, resources, app data, classifications
     * and shared-note rows. Rows are marked clean because they come from the server.
     */
    @JvmStatic
    fun addNotes2(account: Account, notes: Collection<Note>, sourceNoteStore: NoteStoreClient, sharedNoteStore: SharedNoteStoreClient?, dbIsEmpty: Boolean) {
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
            // Measured before "size_delta" and "dirty" are added, so those columns never count
            // toward the note's size.
            currNotebookAddedSizeOfCurrNote = computeNoteSize(note, values)

            values.put("size_delta", 0)
            values.put("dirty", false)
            noteValues.add(values)

            val attributes = note.attributes
            // A reminder with both order and time that is not done needs a task sync. One with
            // order only needs a reminder sync.
            if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
                SyncService.requestTaskSync(true)
            } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
                SyncService.requestReminderSync(true)
            }

            // An error while reading application data is logged and treated as no data, so one bad
            // note does not stop the batch.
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

            collectResourceAppDataValues(sourceNoteStore, sharedNoteStore, note.resources, false, resourceValues, resourceAppDataValues)
            collectSharedNoteValues(note, sharedNoteValues)

            // Sizes are summed per notebook, then applied once per notebook after the loop. For
            // example, two notes of 100 and 250 in the same notebook give one update of 350.
            notebookAddedSize = currNotebookAddedSizeMap[note.notebookGuid]
            if (notebookAddedSize == null) {
                currNotebookAddedSizeMap[note.notebookGuid] = currNotebookAddedSizeOfCurrNote
            } else {
                currNotebookAddedSizeMap[note.notebookGuid] = notebookAddedSize + currNotebookAddedSizeOfCurrNote
            }

            val attrDataUri = ProviderContract.NoteAttrData.CONTENT_URI
            // These per-note calls pass false; the same lists are passed again with true once
            // after the loop.
            DisplayUtils.bulkInsert(account, appDataValues, false, attrDataUri)
            DisplayUtils.bulkInsert(account, classificationValues, false, attrDataUri)
            DisplayUtils.bulkInsert(account, tagValues, false, ProviderContract.NoteTags.CONTENT_URI)
            DisplayUtils.bulkInsert(account, resourceValues, false, ProviderContract.Resources.CONTENT_URI)
            DisplayUtils.bulkInsert(account, resourceAppDataValues, false, ProviderContract.ResourceAppData.CONTENT_URI)
            DisplayUtils.bulkInsert(account, noteValues, false, ProviderContract.Notes.NOTES_URI)
            DisplayUtils.bulkInsert(account, sharedNoteValues, false, ProviderContract.SharedNotes.CONTENT_URI)

            // Only active, undeleted notes raise the notebook's note count.
            if (note.isActive && note.deleted == 0L) {
                account.notebookManager.updateNotebookCount(note.notebookGuid, false, true, 1)
            }

            val resources = note.resources
            val resourceIter = resources?.iterator()
            val contentClass = note.attributes.contentClass
            note.guid
            val bestResource = ThumbnailUtil.pickBestResource(contentClass, resourceIter)
            val bestResourceMime = bestResource?.mime
            val cv = ContentValues()
            cv.put("note_guid", note.guid)
            // The note's USN is stored only when no thumbnail MIME type was picked; otherwise 0 is
            // stored.
            cv.put("usn", if (TextUtils.isEmpty(bestResourceMime)) note.updateSequenceNum else 0)
            cv.putNull("snippet")
            cv.put("res_count", resources?.size ?: 0)
            cv.put("has_multiple_mime_types", ThumbnailUtil.hasMixedMimeTypes(resourceIter))
            cv.put("mime_type", bestResourceMime)
            if (bestResource != null) {
                cv.put("res_guid", bestResource.guid)
                cv.put("bit_mask", bestResource.bitMask)
            } else {
                // With no best resource, the snippet row still gets written, with a null resource
                // guid and bit mask 0.
                cv.putNull("res_guid")
                cv.put("bit_mask", 0)
            }
            snippetValues.add(cv)
            for (snippetCv in snippetValues) {
                // Upserts keyed on note_guid, so syncing the same note again replaces its snippet
                // row rather than adding one.
                account.writer.upsert(snippetCv, ProviderContract.Snippets.CONTENT_URI, "note_guid")
            }
        }

        val attrDataUri = ProviderContract.NoteAttrData.CONTENT_URI
        DisplayUtils.bulkInsert(account, appDataValues, true, attrDataUri)
        DisplayUtils.bulkInsert(account, classificationValues, true, attrDataUri)
        DisplayUtils.bulkInsert(account, tagValues, true, ProviderContract.NoteTags.CONTENT_URI)
        DisplayUtils.bulkInsert(account, resourceValues, true, ProviderContract.Resources.CONTENT_URI)
        DisplayUtils.bulkInsert(account, resourceAppDataValues, true, ProviderContract.ResourceAppData.CONTENT_URI)
        DisplayUtils.bulkInsert(account, noteValues, true, ProviderContract.Notes.NOTES_URI)
        DisplayUtils.bulkInsert(account, sharedNoteValues, true, ProviderContract.SharedNotes.CONTENT_URI)

        for ((key, value) in currNotebookAddedSizeMap) {
            account.notebookManager.updateNotebookSize(key, value)
        }

        // Content-class hooks run only after all rows are inserted, so a helper can read this
        // note's stored data.
        for (note in notes) {
            if (note.isActive) {
                val helper = ContentClassAppHelper.forContentClass(note.attributes.contentClass)
                helper?.onNoteSynced(null, note, true)
            }
        }
    }

    /**
     * Updates a local resource row, keyed by oldRecoGuid, with the server's copy and marks it
     * clean.
     */
    @JvmStatic
    fun updateResource2(
        account: Account,
        sourceNoteStore: NoteStoreClient,
        sharedNoteStore: SharedNoteStoreClient?,
        oldRecoGuid: String,
        newResource: Resource2
    ) {
        var c: Cursor? = null
        val resourcesUri = ProviderContract.Resources.CONTENT_URI

        try {
            val queryHelper = account.noteQueryHelper
            c = queryHelper.query(Uri.withAppendedPath(resourcesUri, oldRecoGuid), arrayOf("usn", "dirty"), null, null, null)
            // A row with the same USN and dirty == 0 is already current, so nothing is written. A
            // query error also ends the method without writing.
            if (c != null && c.moveToFirst() && newResource.updateSequenceNum == c.getInt(0) && c.getInt(1) == 0) {
                LOG.info("updateResource()::we already have the latest usn & non dirty entry for this res", null)
                return
            }
        } catch (e: Exception) {
            return
        } finally {
            c?.close()
        }
        val cv = buildResourceSyncValues(newResource)
        cv.put("dirty", false)

        try {
            account.writer.update(Uri.withAppendedPath(resourcesUri, oldRecoGuid), cv, null, null)
            updateResourceAppData(account, sourceNoteStore, sharedNoteStore, oldRecoGuid, newResource)
            broadcastResourceUpdated(account, newResource)
        } catch (e: SQLException) {
            val resourceGuid = newResource.guid
            LOG.error("Unable to update resource ($oldRecoGuid) with new guid ($resourceGuid)", e)
            val existingUri = ProviderContract.Resources.CONTENT_URI
            c = account.noteQueryHelper.query(existingUri, arrayOf("guid"), "guid=?", arrayOf(resourceGuid), null)
            try {
                if (c != null && c.count > 0) {
                    LOG.error("Resource with guid ($resourceGuid) already exists, update it instead", null)
                    // This path updates only the resource row; resource app data is not refreshed
                    // here.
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
}
