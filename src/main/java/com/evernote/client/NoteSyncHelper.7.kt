package com.evernote.client

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import broadcast.BroadcastSender
import logging.Logger
import app.auth.Note
import types.Resource
import app.util2.Utils
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.location.Address
import com.evernote.location.Position
import com.evernote.provider.ContentWriter
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.HandwritingUtils
import java.util.Calendar
import java.util.regex.Pattern

/**
 * Builds the ContentValues rows that sync writes for notes and resources, and keeps the related
 * shared-note, shortcut, snippet and resource app-data rows in step with them.
 */
open class NoteSyncHelper {
    companion object {
        @JvmField
        protected val LOG = Logger.create(NoteSyncHelper::class.java)
        @JvmField
        val LOCATION_COLUMNS = arrayOf("city", "state", "country")
        private val SAFE_TEXT_PATTERN: Pattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}\$")

        @JvmStatic
        @Throws(Exception::class)
        protected fun buildNoteValues(account: BaseAccount, note: Note, cached: Boolean, allowLookup: Boolean): ContentValues {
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
            // A position of exactly (0.0, 0.0) is treated as no position. Both coordinates are
            // dropped together so a half-set pair is never stored.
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

            // The address columns are nulled before the lookup. A stale city, state or country is
            // cleared even when no coordinates exist or no cached address is found.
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
                // The reminder is truncated to the whole minute. For example, 10:15:42.500 is
                // stored as 10:15:00.000.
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
                if (attributes.isSetShareDate() && note.isActive()) {
                    values.put("note_share_date", attributes.getShareDate())
                }
            } catch (e: Exception) {
                LOG.warn("buildLinkedNoteValues()::error consumed", e)
            } finally {
                values.put("note_share_date", nuller)
                values.put("note_share_key", nuller)
            }
            return values
        }

        @Throws(Exception::class)
        private fun updateResourceAppData(account: BaseAccount, session: BaseSession, store: NoteStoreConnection,
                                          noteGuid: String, resource: Resource) {
            val resGuid = resource.getGuid()
            val cv = ContentValues()

            var newAppDataKeys: Set<String>? = null
            try {
                val applicationData = resource.getAttributes().getApplicationData()
                if (applicationData != null) {
                    newAppDataKeys = applicationData.getKeysOnly()
                }
            } catch (e: Exception) {
                android.support.v4.media.session.e_2.l(e, StringBuilder("updateNoteAppDataValues()::error"), LOG, e)
                newAppDataKeys = null
            }
            // Resource guid and note guid are compared ignoring case.
            val guidChanged = !resGuid.equals(noteGuid, true)
            var handwritingFound = false

            // Existing app-data rows are read under noteGuid. The insert, delete and update steps
            // below all match on noteGuid, and the guid rename runs only after them.
            var oldKeys: List<String>? = getAppDataKeys(account, noteGuid, false)

            if (newAppDataKeys == null) {
                newAppDataKeys = emptySet()
            }
            var guidChanged2 = guidChanged
            // When no stored rows exist there is nothing to re-key, so the final guid update is
            // skipped.
            if (oldKeys == null) {
                oldKeys = emptyList()
                guidChanged2 = false
            }
            // If any old or new key is a handwriting type, values are fetched from the server for
            // every key below, not only the handwriting ones.
            for (key in oldKeys) {
                handwritingFound = handwritingFound or HandwritingUtils.isHandwritingType(key)
            }

            for (key in newAppDataKeys) {
                handwritingFound = handwritingFound or HandwritingUtils.isHandwritingType(key)
            }


            try {
                // Keys new on the server are inserted. The value column is filled only when
                // handwriting was found; otherwise only the key is stored.
                for (key in newAppDataKeys) {
                    if (!oldKeys.contains(key)) {
                        cv.clear()
                        cv.put("guid", noteGuid)
                        cv.put("key", key)
                        if (handwritingFound) {
                            val value: String? = store.getClient()
                                    .getResourceAppDataValue(session.getAuthenticationToken(), resGuid, key)
                            cv.put("value", value)
                        }
                        account.provider().insert(ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI, cv)
                    }
                }

                // Keys gone from the server are deleted. Keys present on both sides are re-fetched
                // and updated, but only in the handwriting case.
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
                                    store.getClient().getResourceAppDataValue(session.getAuthenticationToken(), resGuid, key))
                            account.provider().update(
                                    ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI,
                                    cv,
                                    "key=? AND guid =?",
                                    arrayOf(key, noteGuid))
                        }
                    }
                }
                // This runs last so the earlier steps still find rows under noteGuid. Afterwards
                // every row for the note is moved to the resource guid.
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

        private fun buildResourceValues(resource: Resource): ContentValues {
            val values = ContentValues()
            values.put("guid", resource.getGuid())
            values.put("note_guid", resource.getNoteGuid())
            values.put("mime", resource.getMime())
            values.put("width", resource.getWidth())
            values.put("height", resource.getHeight())
            values.put("usn", resource.getUpdateSequenceNum())
            values.put("length", resource.getData().getSize())
            values.put("has_recognition", getResourceType(resource).getValue())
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

        @JvmStatic
        @Throws(Exception::class)
        fun saveSharedNotes(account: BaseAccount, note: Note) {
            // A note without shared-note data leaves existing shared_notes rows untouched. This is
            // different from an empty set, which clears them.
            if (!note.isSetSharedNotes()) {
                return
            }
            val valueList = ArrayList<ContentValues>()
            // Values are collected before the delete, so a failure while collecting leaves the
            // current rows in place.
            collectSharedNoteValues(note, valueList)
            val writer = ContentWriter.create(account)
            writer.table("shared_notes")
            writer.where("note_guid=?", note.getGuid())
            writer.delete()
            // Each shared note is inserted separately after all rows for the note have been
            // removed.
            for (values in valueList) {
                account.provider().insertValues(values, ProviderContract.SharedNotesUris.SHARED_NOTES_URI)
            }
        }

        @JvmStatic
        protected fun computeNoteSize(note: Note, noteValues: ContentValues): Long {
            // Size is the content length plus the data size of every resource that has data. For
            // example, content 2000 with resources of 500 and 1500 bytes gives 4000. Null
            // resources and null data add nothing.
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

        private fun updateShortcutsForGuid(account: BaseAccount, oldGuid: String, note: Note) {
            val shortcutsContentValues = ContentValues()
            shortcutsContentValues.put("identifier", note.getGuid())
            // the note's guid changed, so every note shortcut still pointing to the old guid is moved to the new one
            val count = account.provider().update(
                    ProviderContract.ShortcutUris.SHORTCUTS_URI,
                    shortcutsContentValues,
                    "shortcut_type = ? AND identifier = ?",
                    arrayOf(ItemType.NOTE.getValue(), oldGuid)
            )
            // The update time is stored, shortcuts are refreshed and the broadcast is sent only
            // when at least one shortcut row actually changed.
            if (count > 0) {
                account.info().setShortcutsUpdateTime(System.currentTimeMillis())
                LOG.debug("shortcuts modified due to note guid changed, notifying ui...", null)
                account.shortcuts().refresh(true)
                val intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
                BroadcastSender.send(Evernote.getAppContext(), intent)

            }
        }

        @JvmStatic
        @Throws(Exception::class)
        protected fun buildNoteSyncValues(account: BaseAccount, note: Note, cached: Boolean, allowLookup: Boolean): ContentValues {
            // The capacity is only a sizing hint for the map.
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
            // When the server reports no restrictions, a note whose source type is
            // COOPERATION_SPACE_SHARE_NOTE is stored with restriction flag 1. If the lookup
            // throws, the value stays 0.
            if (noteRestriction == 0) {
                try {
                    if (account.noteHelper().getNoteSourceType(note.getGuid()) == NoteListCursor.NoteSourceType.COOPERATION_SPACE_SHARE_NOTE) {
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

            // Unlike buildNoteValues, altitude is written even when unset.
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
            // A share date is stored only for active notes. For an inactive note with a share
            // date, neither share column is written, so the stored values remain.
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
            // last_editor_id is written only when set, so an unset attribute does not clear a
            // stored editor.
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

        private fun buildResourceSyncValues(resource: Resource): ContentValues {
            val values = ContentValues(25)
            values.put("guid", resource.getGuid())
            values.put("note_guid", resource.getNoteGuid())
            values.put("mime", resource.getMime())
            values.put("width", resource.getWidth())
            values.put("height", resource.getHeight())
            values.put("usn", resource.getUpdateSequenceNum())
            values.put("length", resource.getData().getSize())
            values.put("has_recognition", getResourceType(resource).getValue())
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

        @JvmStatic
        @Throws(Exception::class)
        fun clearSnippet(account: BaseAccount, noteGuid: String) {
            val cv = ContentValues()
            cv.put("note_guid", noteGuid)
            cv.putNull("snippet")
            // The upsert is keyed on note_guid, so each note keeps a single snippet row, which is
            // left with a null snippet. The broadcast is sent after the write.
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
            // A missing hash never counts as a match, even when the lengths are equal.
            if (updateHash == null) {
                return false
            }

            val oldHash = note.getContentHash()
            // The length and hash size are checked first. This also keeps the indexed loop below
            // within bounds of updateHash.
            if (note.getContentLength().toLong() != contentLength || oldHash.size != updateHash.size) {
                return false
            }

            // The bytes are compared from last to first, and the method returns at the first
            // difference.
            var i = oldHash.size
            while (i-- > 0) {
                if (oldHash[i] != updateHash[i]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun lookupAddress(account: BaseAccount, latitude: Double, longitude: Double): Address? {
            val latString = latitude.toString()
            val lngString = longitude.toString()
            // Stored coordinates are rounded to 3 decimals and must fall within ±0.0011 of the
            // query. For example, latitude 40.7128 gives the range 40.7117..40.7139, which accepts
            // stored values rounding to 40.712 or 40.713. Only rows that have at least one address
            // part are matched.
            var result = ProviderQueries.uriQuery(ProviderContract.NoteUris.NOTE_LOCATIONS_URI)
                    .projection(LOCATION_COLUMNS)
                    .where("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                    .whereArgs(latString, "0.0011", latString, "0.0011",
                            lngString, "0.0011", lngString, "0.0011")
                    .execute(account)
                    .convert(Address.CONVERTER)
            // no address cached for a note at this position, try the linked notes
            if (!result.isPresent()) {
                // Linked-note locations are searched with the same tolerance only when the note
                // locations give no result.
                result = lookupForLinked(account, latString, lngString)
            }
            if (result.isPresent()) {
                val logLevel = Evernote.logLevel
            }
            return result.orNull()
        }

        private fun lookupForLinked(account: BaseAccount, latString: String, lngString: String) =
                ProviderQueries.uriQuery(ProviderContract.LinkedNotesUris.LINKED_LOCATIONS_URI)
                        .projection(LOCATION_COLUMNS)
                        .where("(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)")
                        .whereArgs(latString, "0.0011", latString, "0.0011",
                                lngString, "0.0011", lngString, "0.0011")
                        .execute(account)
                        .convert(Address.CONVERTER)

        @JvmStatic
        fun lookupAddressForPosition(account: BaseAccount, position: Position): Address? {
            // An invalid position returns null without running a query.
            return if (position.isValid()) {
                lookupAddress(account, position.getLatitude(), position.getLongitude())
            } else null
        }

    }
}
