package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import app.auth.Note
import app.auth.Resource2
import app.model3.StorageType
import app.thrift.messages.NoteStoreClient
import contentclass.ContentClassAppHelper
import flags.SpaceRoleFlags
import logging.Logger2
import com.evernote.offlineSearch.OfflineSearchHelper
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataUris
import com.evernote.publicinterface.ProviderContract.NoteAttrDataUris
import com.evernote.publicinterface.ProviderContract.NoteTagsUris
import com.evernote.publicinterface.ProviderContract.NoteUris
import com.evernote.publicinterface.ProviderContract.ResourcesUris
import com.evernote.publicinterface.ProviderContract.SnippetsUris
import com.evernote.util.HandwritingUtils
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import weltanix.NoteMerger
import java.util.regex.Pattern

/**
 * Writes synced notes and resources, with their attribute data, into the local store.
 */
object NoteSyncHelper {

    private val LOG = Logger2.forClass(NoteSyncHelper::class.java)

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

    // 1 to 4096 characters without control characters or line/paragraph separators
    private val SINGLE_LINE_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

    fun updateLinkedResource2(account: BaseAccount, session: BaseSession, oldGuid: String, linkedNotebookGuid: String,
                              resource: Resource2) {
        val uri = ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI
        var cursor: Cursor? = null
        try {
            cursor = account.queryHelper.query(
                    Uri.withAppendedPath(uri, oldGuid),
                    arrayOf("usn", "dirty"),
                    null, null, null)

            // Skip the write only when the stored row already has the incoming usn and is not
            // dirty. A query failure also returns early, so nothing is written for this resource.
            if (cursor != null && cursor.moveToFirst() && resource.updateSequenceNum == cursor.getInt(0) && cursor.getInt(1) == 0) {
                LOG.info("updateLinkedResource()::we already have the latest usn & non dirty for this res", null)
                return
            }
        } catch (e: Exception) {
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

                if (c == null || c.count <= 0) {
                    // No row holds the new guid, so the failure has some other cause and is
                    // rethrown unchanged.
                    throw e
                }
                LOG.warning("Linked resource with guid ($newGuid) already exists, update it instead", null)
                // The update under the old guid failed because a row with the new guid already
                // exists, so that row is updated instead. No linked_notebook_guid filter is
                // applied here, and the app data step that follows the first update does not run.
                account.writeHelper.update(Uri.withAppendedPath(uri, newGuid), values, null, null)
            } finally {
                c?.close()
            }
        }

    }

    private fun updateResourceAppData(account: BaseAccount, oldGuid: String, resource: Resource2, lnbGuid: String, session: BaseSession) {
        val newGuid = resource.guid
        val values = ContentValues()
        var newKeys: Set<String>? = null
        try {
            newKeys = resource.attributes.applicationData?.keysOnly
        } catch (e: Exception) {
            android.support.v4.media.session.e_2.l(e, StringBuilder("updateNoteAppDataValues()::error"), LOG, e)
        }

        var oldKeys: List<String>
        // The comparison ignores case, so guids that differ only in case are not treated as a
        // rename.
        var idChanged = !newGuid.equals(oldGuid, ignoreCase = true)
        oldKeys =
                (getAppDataKeys(account, oldGuid, false)
                        ?: emptyList<String>().also {
                            // With no stored keys for the old guid there are no rows to move, so
                            // the guid rename is skipped even when the guids differ.
                            idChanged = false
                        })

        if (newKeys == null) {
            newKeys = emptySet()
        }

        var needContentUpdate = false
        for (key in oldKeys) {
            // If any old or new key is a handwriting type, every added and every kept key fetches
            // its value from the service. Otherwise only key names are stored.
            needContentUpdate = needContentUpdate or HandwritingUtils.isHandwritingType(key)
        }
        for (key in newKeys) {
            needContentUpdate = needContentUpdate or HandwritingUtils.isHandwritingType(key)
        }

        try {
            // Rows are moved to the new guid first, because the insert, delete and update filters
            // below all match on the new guid.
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
                // Only keys missing locally are inserted, so a key that already exists never gets
                // a second row.
                if (!oldKeys.contains(key)) {
                    values.clear()
                    values.put("guid", newGuid)
                    values.put("linked_notebook_guid", lnbGuid)
                    values.put("key", key)
                    if (needContentUpdate) {
                        val holder = session.syncConnection
                        try {
                            values.put("value",
                                    (holder.client as NoteStoreClient).getResourceApplicationDataEntry(session.authenticationToken, newGuid, key))
                        } finally {
                            // The sync connection is released even when the fetch throws. One
                            // connection is taken and released for each key.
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
                                    (holder.client as NoteStoreClient).getResourceApplicationDataEntry(session.authenticationToken, newGuid, key))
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
            // A constraint failure is logged with both key sets and rethrown. Other exceptions
            // pass through without logging.
            throw ex
        }
    }

    /**
     * Writes a note into the local tables and updates the data that depends on it.
     */
    fun updateNote2(context: Context, account: BaseAccount, oldGuid: String, note: Note, withContent: Boolean,
                    withResources: Boolean, updatedFromServer: Boolean, session: BaseSession,
                    connection: NoteStoreConnection?, importance: Int, forceDirty: Boolean) {
        LOG.info("updateNote()::updating notes::" + note.guid + "::updatedFromServer=" + updatedFromServer, null)

        val values = buildNoteSyncValues(account, note, withContent, withResources)
        // The importance is folded into state_mask on every sync write, so the existing value is
        // always replaced.
        values.put("state_mask", SpaceRoleFlags.computeStateMask(importance, 0, 3))

        if (forceDirty) {
            // A forced-dirty note keeps its local draft. The note is then stored dirty so it is
            // uploaded again.
            NoteMerger.writeDraftJson(account, oldGuid, false)
        }

        values.put("dirty", forceDirty)

        val newSize = computeNoteSize(note, values)
        // Once the new size has been applied to the notebook totals below, no delta is left
        // pending on the row.
        values.put("size_delta", 0)

        val oldSize = account.noteDataStore.getNoteSize(oldGuid)
        // -1 means no stored note exists for the old guid, so there is no earlier size to
        // subtract. Example: old 1200, new 1500 adds 300 to the notebook.
        if (oldSize != -1L) {
            account.notebookCounts.addSizeDelta(note.notebookGuid, newSize - oldSize)
        }

        var meetingReminder = false
        var alarmReminder = false
        var oldLegacyReminder = false
        var oldTitle = false

        // For deleted or renamed notes, the reminder flags are read before the row is overwritten,
        // while the old guid still points at them. For a note that is kept under the same guid,
        // only a title change matters.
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
                // A note counts as moved when the stored notebook differs from the incoming one.
                // When no stored row exists, moved stays false and oldNotebook stays null.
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

        // The note stays counted as active in its notebook only when it was active and did not
        // move. It is newly counted only when a row was actually updated and the note is active.
        account.notebookCounts.updateCounts(note.notebookGuid, false, wasActive && !moved, updated > 0 && note.isActive)
        if (wasActive && moved) {
            account.notebookCounts.updateCounts(oldNotebook, false, true, false)
        }

        if (moved) {
            // The whole new size moves between notebooks. The growth since the old size was
            // already added to the incoming notebook above.
            account.notebookCounts.addSizeDelta(oldNotebook, -newSize)
            account.notebookCounts.addSizeDelta(note.notebookGuid, newSize)
        }

        updateNoteAppData(account, oldGuid, note)
        updateNoteClassifications(account, oldGuid, note)

        if (oldGuid != note.guid) {
            // The guid change is recorded, and the old guid is dropped from the offline index,
            // before tags and resources are rewritten under the new guid.
            addGuidUpdate2(account, oldGuid, note.guid, note.updateSequenceNum)
            OfflineSearchHelper.removeNoteFromIndex(account, oldGuid, note.guid)
        }
        val tagsChanged = updateNoteTags(account, oldGuid, note)

        updateNoteResources2(account, session, connection, oldGuid, note, false)

        if (oldGuid != note.guid) {
            updateShortcutsForGuid(account, oldGuid, note)
        }

        clearSnippet(account, note.guid)
        // When content came with the note, only the metadata needs reindexing. Otherwise both
        // content and metadata are marked for reindexing.
        if (withContent) {
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        } else {
            OfflineSearchHelper.markDirty2(account, oldGuid, "enml", null)
            OfflineSearchHelper.markDirty2(account, oldGuid, "meta", null)
        }

        // A meeting reminder takes precedence, because it needs the calendar resync and the
        // notification dismissed. Alarm, legacy and title changes only mark reminders for resync.
        if (meetingReminder) {
            SyncService.setCalendarRemindersDirty(true)
            NotificationUtil.dismissReminder(account, oldGuid, null, null)
        } else if (alarmReminder || oldLegacyReminder) {
            SyncService.setRemindersDirty(true)
        } else if (oldTitle) {
            SyncService.setRemindersDirty(true)
        }

        saveSharedNotes(account, note)

        if (updatedFromServer) {
            val handler = ContentClassAppHelper.forContentClass(
                    note.attributes.contentClass
            )
            // 2 is passed for an active note and 3 for an inactive one, for the handler of the
            // note's content class.
            handler?.handleNote(oldGuid, null, note, if (note.isActive) 2 else 3, true)
            broadcastNoteUpdated(context, oldGuid, tagsChanged)
        }
    }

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
                // A full map carries values, so keys are inserted and updated. A key-only set only
                // decides which stored keys are kept or deleted.
                if (appAttr.isSetFullMap()) {
                    newValues = appAttr.fullMap
                } else {
                    newKeys = appAttr.keysOnly
                }
            }
        } catch (e: Exception) {
            android.support.v4.media.session.e_2.l(e, StringBuilder("updateNoteAppDataValues()::error"), LOG, e)
        }

        // A null map means nothing is stored for the old guid, so the closing guid move is
        // skipped.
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
                    // Only keys absent locally are inserted, and they are inserted under the new
                    // guid.
                    if (!oldValues.containsKey(key)) {
                        // This key doesn't exist yet, so insert it.
                        values.clear()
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
                    // The delete matches on the new guid. If the guid changed, rows still under
                    // the old guid are not matched until they are moved below.
                    account.providerDeleteHelper.delete(
                            NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                            "key=? AND guid =? AND map_type=?",
                            arrayOf(key, newGuid, StorageType.APP_DATA.value))
                } else {
                    if (newValues != null) {
                        values.clear()
                        values.put("guid", newGuid)
                        values.put("value", newValues[key])
                        // The value is updated in place while the row still has the old guid, and
                        // its guid is rewritten in the same step.
                        account.writeHelper.update(
                                NoteAttrDataUris.NOTE_ATTR_DATA_URI,
                                values,
                                "guid =? AND map_type =? AND key =?",
                                arrayOf(oldGuid, StorageType.APP_DATA.value, key))
                    }
                }
            }

            // This moves any rows that remain under the old guid, such as kept keys that got no
            // value update because only a key set was given.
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

    private fun updateNoteClassifications(account: BaseAccount, oldGuid: String?, note: Note) {
        val newGuid = note.guid
        val values = ContentValues()
        values.put("guid", newGuid)

        var newValues: Map<String, String>? = null
        try {
            newValues = note.attributes.classifications
        } catch (e: Exception) {
            android.support.v4.media.session.e_2.l(e,
                    StringBuilder("updateNoteAttributesClassificationDataValues()::error"), LOG, e)
        }

        val classificationValues = account.noteDataStore.getClassificationMap(oldGuid, false)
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
                // Only new keys are inserted. Existing classification values are never rewritten.
                if (!oldValues.containsKey(key)) {
                    val value = newValuesMap[key]
                    // The guid was set once before the loop and survives here, because values is
                    // not cleared between inserts.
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

    fun updateNoteGuidsAndUsnOnly2(account: BaseAccount, oldGuid: String?, note: Note?) {
        // The note must not be null. A null or empty oldGuid means the guid is unchanged, so only
        // the usn is written.
        val newGuid = note!!.guid
        val values = ContentValues()

        LOG.info("updateNoteGuidsAndUsnOnly()::updating notes::$newGuid passed guid =${oldGuid}", null)

        if (!oldGuid.isNullOrEmpty())
            values.put("guid", newGuid)
        values.put("usn", note.updateSequenceNum)

        // The row is located by the old guid when one is given, otherwise by the note's own guid.
        account.writeHelper.update(
                Uri.withAppendedPath(NoteUris.NOTES_URI, oldGuid ?: note.guid),
                values, null, null
        )

        if (!oldGuid.isNullOrEmpty()) {

            values.clear()
            values.put("guid", newGuid)
            // App data and classification rows are moved separately, one call per map type, each
            // with its own map_type filter.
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

        // The snippet row always gets the new usn. Its note_guid changes only when the guid was
        // renamed.
        account.writeHelper.update(
                SnippetsUris.SNIPPETS_URI,
                values,
                "note_guid=?",
                arrayOf(oldGuid ?: note.guid))

        // Both content and metadata are marked for reindexing under the key the row was found by.
        OfflineSearchHelper.markDirty2(account, oldGuid ?: note.guid, "enml", null)
        OfflineSearchHelper.markDirty2(account, oldGuid ?: note.guid, "meta", null)

        note.let {
            ContentClassAppHelper.forContentClass(
                    it.attributes.contentClass
            )?.handleNote(oldGuid ?: note.guid, null, note, if (!note.isActive) 3 else 2, true)
        }
    }
}
