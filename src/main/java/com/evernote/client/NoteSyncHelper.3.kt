package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.auth.NotebookRestrictions
import app.auth.Note
import app.auth.Resource2
import com.evernote.android.edam.EdamClients
import com.evernote.database.type.Resource
import com.evernote.note.Reminder
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.ProviderContract.LinkedNoteAttrDataUris
import com.evernote.publicinterface.ProviderContract.LinkedNoteTagsUris
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataUris
import com.evernote.publicinterface.ProviderContract.LinkedResourcesUris
import com.evernote.publicinterface.ProviderContract.SnippetsUris
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.FileUtils2
import com.evernote.util.NotificationUtil
import com.evernote.util.ThumbnailUtil
import logging.Logger2
import note.editing.EditSessionManager
import weltanix.NoteMerger
import java.io.File
import java.util.Locale
import java.util.regex.Pattern

object NoteSyncHelper {
    internal val LOG = Logger2.getLogger(NoteSyncHelper::class.java)

    private val LINKED_NOTE_COLUMNS: Array<String> = arrayOf(
        "dirty", "content_hash", "content_length", "latitude", "longitude",
        "cached", "updated", "usn", "linked_notebook_guid", "task_due_date",
        "task_date", "task_complete_date", "content_class"
    )
    private val NOTE_COLUMNS: Array<String> = arrayOf(
        "dirty", "content_hash", "content_length", "latitude", "longitude",
        "cached", "updated", "usn", "notebook_guid", "task_due_date",
        "task_date", "task_complete_date", "content_class"
    )

    /**
     * Accepts 1 to 4096 characters, with no control characters and no line or paragraph
     * separators.
     */
    private val SAFE_TEXT_PATTERN: Pattern =
        Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}\$")

    private fun updateExistingResources(a: Account, session: BaseSession, noteGuid: String, note: Note, linkedNotbookGuid: String?) {
        val resources = note.resources
        val ourResources = getResourcesByHash(a, noteGuid, true, false)
        if (null == resources) {
            return
        }
        for (res in resources) {
            val resHash = EdamClients.toHex(res.data.bodyHash)
            // Resources are matched by the hex body hash, not by guid, so a resource that the
            // server renamed still matches its local row.
            if (ourResources.containsKey(resHash)) {
                updateLinkedResource2(a, session, ourResources[resHash]!!.mGuid, linkedNotbookGuid!!, res)
            }
        }
    }

    private fun updateLinkedNoteResources2(a: Account, session: BaseSession, noteGuid: String, note: Note, linkedNotebookGuid: String?) {
        val resources = note.resources ?: emptyList()

        var isNeedsSync = false
        var guidSwapped = false
        val ourResources = getResourcesByHash(a, noteGuid, true, false)
        val mimeTypes = HashMap<String, Boolean>()
        for (res in resources) {
            mimeTypes[res.mime] = true
            val resHash = EdamClients.toHex(res.data.bodyHash)
            var skipResource = false
            // A resource already held locally is updated in place. When its guid differs from the
            // server's, a guid update is recorded and the row is dropped from ourResources, so
            // everything left afterwards is a local resource that the server no longer has.
            if (ourResources.containsKey(resHash)) {
                val localGuid = ourResources[resHash]!!.mGuid
                skipResource = true
                updateLinkedResource2(a, session, localGuid, linkedNotebookGuid!!, res)
                if (localGuid != res.guid) {
                    addGuidUpdate2(a, localGuid, res.guid, res.updateSequenceNum)
                    guidSwapped = true
                    LOG.info("updateLinkedNoteResources()::resource guidswap: $localGuid -> ${res.guid}", null)
                }
                ourResources.remove(resHash)
            }
            if (!skipResource) {
                val tmpResourceList = ArrayList<Resource2>(1)
                tmpResourceList.add(res)
                val resourceInserts = ArrayList<ContentValues>(1)
                val appDataInserts = ArrayList<ContentValues>()
                collectResourceValues(session, tmpResourceList, false, linkedNotebookGuid!!, resourceInserts, appDataInserts)
                DisplayUtils.broadcastChanges(a, appDataInserts, true, LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI)
                DisplayUtils.broadcastChanges(a, resourceInserts, true, LinkedResourcesUris.LINKED_RESOURCES_URI)
                isNeedsSync = true
            }
        }
        for (item in ourResources.values) {
            // Leftover resources with usn 0 have never been uploaded, so they are kept. Only
            // resources that were synced and are now gone from the server are deleted, together
            // with their app data rows.
            if (item.mUSN != 0) {
                val resourceUri = Uri.withAppendedPath(LinkedResourcesUris.LINKED_RESOURCES_URI, item.mGuid)
                a.getDeleteHelper().delete(resourceUri, null, null)
                val selection = "guid=?"
                val selectionArgs = arrayOf(item.mGuid)
                a.getDeleteHelper().delete(LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI, selection, selectionArgs)
                isNeedsSync = true
            }
        }

        var contentValues: ContentValues? = null
        var mimeType: String? = null
        val mainResource = ThumbnailUtil.pickBestResource(note.attributes.contentClass, resources.iterator())
        if (null != mainResource) {
            mimeType = mainResource.mimeType
        }
        // Any added or removed resource invalidates the thumbnail, so the snippet is rebuilt with
        // usn 0 and the cached thumbnail is deleted.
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
            val resourceUsn = ThumbnailUtil.getThumbnailUsn(a, noteGuid)
            // -1 means no thumbnail row exists, so a full snippet row is written with usn 0.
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
                if (resourceUsn > 0 && resourceUsn != note.updateSequenceNum) {
                    contentValues = ContentValues()
                    contentValues.put("usn", note.updateSequenceNum)
                }
            } else {
                contentValues = ContentValues()
                contentValues.put("note_guid", note.guid)
                if (TextUtils.isEmpty(mimeType)) {
                    contentValues.put("usn", note.updateSequenceNum)
                } else if (mimeType!!.startsWith("video/")) {
                    contentValues.put("usn", note.updateSequenceNum)
                    ProviderUtils.moveThumbnailData2(noteGuid, note.guid, true, a)
                } else {
                    ProviderUtils.deleteThumbnail(noteGuid, true, a)
                }
            }
            // After a resource guid swap, the snippet has to point at the main resource's new
            // guid, or it would reference a guid that no longer exists.
            if (guidSwapped && mainResource != null) {
                contentValues!!.put("res_guid", mainResource.guid)
                contentValues.put("bit_mask", mainResource.postitFlag)
            }
        }
        if (contentValues != null) {
            val snippetUri = SnippetsUris.SNIPPETS_URI
            val update = a.getWriteHelper().update(snippetUri, contentValues, "note_guid=?", arrayOf(noteGuid))
            // Update-then-insert: a note without a snippet row gets one created.
            if (update == 0) {
                a.getWriteHelper().insert(snippetUri, contentValues)
            }
        }
    }

    private fun updateNoteTags(a: Account, noteGuid: String, note: Note, linkedNotebookGuid: String?): Boolean {
        val noteGuidNew = note.guid
        val values = ContentValues()
        values.put("note_guid", noteGuidNew)
        values.put("linked_notebook_guid", linkedNotebookGuid)
        var tagsHaveUpdated = false
        val currentTagGuids = note.tagGuids ?: emptyList()
        var noteGuidChanged = !noteGuidNew.equals(noteGuid, ignoreCase = true)

        // With no local tag list, nothing exists yet to repoint, so the later guid rewrite of the
        // tag rows is skipped.
        val oldTagGuids = a.getNoteTags().getTagGuids(noteGuid, true) ?: run {
            noteGuidChanged = false
            emptyList<String>()
        }

        var haveWeDiscardedStaleLocalTags = false
        try {
            for (tagGuid in currentTagGuids) {
                if (!oldTagGuids.contains(tagGuid)) {
                    values.put("tag_guid", tagGuid)
                    a.getWriteHelper().insert(LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values)
                    tagsHaveUpdated = true
                }
            }
            // Handle tags that the note no longer has.
            var tagNames: Map<String, String>? = null
            var isBusiness = false
            for (tagGuid in oldTagGuids) {
                if (!currentTagGuids.contains(tagGuid)) {
                    // Server tags that were removed are deleted outright. Local-only tags are
                    // deleted only when a current tag has the same name, compared in lowercase,
                    // because that means the local tag was created on the server under a new guid.
                    if (!a.getTagHelper().isLocalTag(tagGuid, true)) {
                        a.getDeleteHelper().delete(
                            LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                            "tag_guid=? AND note_guid =?",
                            arrayOf(tagGuid, noteGuid)
                        )
                    } else {
                        if (tagNames == null) {
                            val notebookIsBus = a.getNotebookHelper().getLinkedNotebook(linkedNotebookGuid).businessFlag
                            val acctIsPremOrBus = a.getInfo().isPremiumOrBusiness
                            if (notebookIsBus == acctIsPremOrBus) {
                                isBusiness = true
                            }
                            tagNames = getTagNamesByGuids(a, currentTagGuids, linkedNotebookGuid, isBusiness)
                        }
                        if (tagNames.isNotEmpty() && tagNames.containsKey(a.getTagHelper().getTagName(tagGuid, true).lowercase(Locale.getDefault()))) {
                            a.getDeleteHelper().delete(
                                LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI,
                                "tag_guid=? AND note_guid =?",
                                arrayOf(tagGuid, noteGuid)
                            )
                            a.getTagHelper().removeLinkedTag(tagGuid, linkedNotebookGuid, isBusiness)
                            continue
                        } else if (!SyncService.canDropLinkedTag(a, tagGuid, linkedNotebookGuid)) {
                            haveWeDiscardedStaleLocalTags = true
                            LOG.info("preserving old tag guid =$tagGuid", null)
                        }
                    }
                    tagsHaveUpdated = true
                }
            }
            // Tag rows are inserted under the new note guid but deleted under the old one; this
            // rewrite moves the remaining old rows over to the new guid.
            if (noteGuidChanged) {
                // update linked note tags tables with the new note guid
                values.clear()
                values.put("note_guid", noteGuidNew)
                // where clause arguments
                val whereString = "note_guid=?"
                val whereArgs = arrayOf(noteGuid)
                a.getWriteHelper().update(LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI, values, whereString, whereArgs)
            }
            if (haveWeDiscardedStaleLocalTags) {
                values.clear()
                values.put("dirty", 1)
                a.getWriteHelper().update(LinkedNotesUris.LINKED_NOTES_URI, values, "guid=?", arrayOf(noteGuidNew))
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
     * Only case 1 moves a note to another linked notebook. The notebook guid is rewritten in every
     * table holding note-scoped rows, so the rows stay consistent with each other.
     */
    private fun updateLinkedNotebookGuidOnly2(a: Account, useNoteCase: Int, appearsLocally: String, linkedNotebookGuid: String?) {
        if (useNoteCase != 1) {
            return
        }
        LOG.info("updateLinkedNotebookGuidOnly()::updating note::$appearsLocally to point to new linkedNotebookGuid = $linkedNotebookGuid", null)
        // need to update local notes table
        var values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        var uri = LinkedNotesUris.getLinkedNoteUri(appearsLocally)
        a.getWriteHelper().update(uri, values, null, null)

        // need to update note attribute data table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
        a.getWriteHelper().update(uri, values, "guid=?", arrayOf(appearsLocally))

        // need to update local note tags linked table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI
        val where = "note_guid=?"
        val whereArgs = arrayOf(appearsLocally)
        a.getWriteHelper().update(uri, values, where, whereArgs)

        // need to update local resources table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedResourcesUris.LINKED_RESOURCES_URI
        a.getWriteHelper().update(uri, values, "note_guid=?", arrayOf(appearsLocally))

        // need to update app data table
        values = ContentValues()
        values.put("linked_notebook_guid", linkedNotebookGuid)
        uri = LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI
        // App data rows carry no note guid, so they are found through the resource guids belonging
        // to the note.
        a.getWriteHelper().update(
            uri, values, "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", arrayOf(appearsLocally)
        )
    }

    /**
     * Synchronized on the object so that two linked-notebook syncs cannot interleave guid swaps or
     * merges for the same note.
     */
    @Synchronized
    @Throws(Exception::class)
    fun updateLinkedNotes2(
        a: Account?,
        notes: Collection<Note>,
        linkedNotebookGuid: String,
        session: BaseSession,
        noteStoreClient: NotebookRestrictions,
        uniqueId: String
    ) {
        LOG.info("updateLinkedNotes()::" + notes.size + " notes", null)
        val newNotes = ArrayList<Note>()
        val providerUri = ProviderContract.CONTENT_AUTHORITY_URI
        val appendedUri = Uri.withAppendedPath(providerUri, "alllinkednotes")
        val builder = appendedUri.buildUpon()
            .appendQueryParameter("limit", "1")
        val anyNoteExists = builder.build()
        var cursor: Cursor? = null
        for (linkedNote in notes) {
            // set once a draft lock on guid is held and has to be released
            var releaseLock = false
            var guid: String? = null
            try {
                val guidWhere = "guid=? AND linked_notebook_guid=?"
                val guidArgs = arrayOf(linkedNote.guid, linkedNotebookGuid)
                // The query URI carries limit=1, so the cursor only answers whether a row with
                // this guid exists in this linked notebook; a cursor left open from the previous
                // note is reassigned here after the finally block closed it.
                cursor = a!!.getQueryHelper().query(anyNoteExists, LINKED_NOTE_COLUMNS, guidWhere, guidArgs, null)
                val weHaveANoteWithThisGuid = cursor != null && cursor.moveToFirst()
                if (!weHaveANoteWithThisGuid) {
                    // No local row under the server guid, so the sync error table is searched for
                    // a local note that was uploaded under a different guid; a hit means this is
                    // the server copy of that note, not a new one.
                    val oldGuid = findNoteGuid(a, linkedNote, true, 0, false, null, true, linkedNotebookGuid)
                    if (!TextUtils.isEmpty(oldGuid)) {
                        val newGuid = linkedNote.guid
                        LOG.info("[case 1,2 linked]matching note found in sync error table oldGuid = $oldGuid new guid = $newGuid", null)
                        // The old guid is locked before its rows are rewritten to the new guid, so
                        // an editor cannot save a draft against rows that are being renamed
                        // underneath it.
                        EditSessionManager.getInstance().lockEditing(oldGuid)
                        guid = oldGuid
                        releaseLock = true
                        LOG.info("[case 1,2 linked]uploadNote::got lock", null)
                        updateLinkedNoteGuidsAndUsn(a, oldGuid, linkedNotebookGuid, linkedNote)
                        // When the draft cannot be moved to the new guid, the old draft file is
                        // copied to the new path so the user's pending content is not lost;
                        // nothing is copied if the old file does not exist.
                        if (!EditSessionManager.getInstance().updateDraftResource(
                                linkedNote.updateSequenceNum,
                                oldGuid, newGuid
                            )
                        ) {
                            val newDraftPath = a.getFileHelper().getResourcePath(newGuid, true, true)
                            val oldDraftPath = a.getFileHelper().getResourcePath(oldGuid, true, false)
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
                    // The local row exists, but the note may still have a pending upload error
                    // under the same guid; in that case the server copy replaces the usn and guids
                    // instead of being merged.
                    val errHashGuid = findNoteGuid(a, linkedNote, false, 0, true, noteGuid, true, linkedNotebookGuid)
                    if (!TextUtils.isEmpty(errHashGuid)) {
                        LOG.info("[case 3,4 linked]matching note found in sync error table guid = $noteGuid", null)
                        EditSessionManager.getInstance().lockEditing(noteGuid)
                        guid = noteGuid
                        releaseLock = true
                        LOG.info("case 3,4 linked]uploadNote::got lock", null)
                        updateLinkedNoteGuidsAndUsn(a, null, linkedNotebookGuid, linkedNote)
                        EditSessionManager.getInstance().updateDraftResource(
                            linkedNote.updateSequenceNum,
                            noteGuid, noteGuid
                        )
                        LOG.info("case 3,4 linked]clearing the error table", null)
                        SyncService.clearSyncErrors(a, noteGuid, linkedNotebookGuid)
                    } else {
                        // Column 7 of LINKED_NOTE_COLUMNS is "usn"; the index must track the order
                        // of that array, so reordering the array breaks this read.
                        val localUsn = cursor!!.getInt(7)
                        cursor.getInt(0)
                        // An equal usn means the server has nothing newer for the note body, but
                        // resource rows are still refreshed against the server list.
                        if (localUsn == linkedNote.updateSequenceNum) {
                            // we already have the latest copy of this one.
                            LOG.info("we already have the latest copy of this note:" + linkedNote.guid + "++++++++++++++++++", null)
                            updateExistingResources(a, session, linkedNote.guid, linkedNote, linkedNotebookGuid)
                        } else {
                            // Columns 10, 9 and 11 are task_complete_date, task_due_date and
                            // task_date, read in the order the Reminder constructor takes them.
                            val provReminder = Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11))
                            val noteReminder = Reminder(linkedNote.attributes)
                            val reminderDueDiff = !provReminder.matchesDueAndCompletion(noteReminder)
                            val reminderTimeDiff = !provReminder.matchesOrderAndCompletion(noteReminder)
                            // A due date change is reported in preference to an order change; only
                            // one of the two flags is set for a note.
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
                // releaseLock is set only after lockEditing returned, so a failure before that
                // point never unlocks a guid this pass did not lock.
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
        // New notes are collected and added in one batch after the loop, outside the per-note lock
        // and cursor handling.
        if (brandNewNotes.size > 0) {
            addLinkedNotes2(a, brandNewNotes, linkedNotebookGuid, session, noteStoreClient, true)
        }
    }

}
