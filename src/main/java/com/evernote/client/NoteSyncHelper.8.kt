package com.evernote.client

import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.support.v4.media.session.SessionUtil
import app.auth.ApplicationData
import app.auth.Note
import app.auth.Resource2
import app.logging.Logger2
import app.mime.MimeTypeSets
import app.model3.MapType
import app.model3.ResourceKind
import app.text.StringBuilders
import com.evernote.android.edam.EdamUtil
import com.evernote.database.type.Resource
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.TextUtils2
import java.util.Locale
import java.util.regex.Pattern

/**
 * Helpers that turn synced notes and resources into database rows.
 */
open class NoteSyncHelper {

    companion object {

        protected val LOG = Logger2.forClass(NoteSyncHelper::class.java)

        // One to 4096 characters, none of them control characters or line/paragraph separators.
        private val VALID_TEXT_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

        /**
         * Create a collection of ContentValues to insert into the database for a Note and all of its data.
         */
        private fun collectNoteValues(account: Account, note: Note, linkedNotebookGuid: String?, authContext: AuthContext?,
                                      noteValues: ArrayList<ContentValues>, appDataValues: ArrayList<ContentValues>,
                                      classificationValues: ArrayList<ContentValues>,
                                      tagValues: ArrayList<ContentValues>,
                                      resourceValues: ArrayList<ContentValues>, resourceAppDataValues: ArrayList<ContentValues>,
                                      sharedNoteValues: ArrayList<ContentValues>,
                                      isLinked: Boolean) {
            // The note row is marked clean because it mirrors what the server just sent.
            val out = buildNoteValues(account, note, false, isLinked)
            out.put("linked_notebook_guid", linkedNotebookGuid)
            out.put("dirty", false)
            noteValues.add(out)

            val attributes = note.attributes
            // A reminder with a time and no done time turns on group headers. One with an order
            // but no time, and not done, marks undated reminders instead. Done reminders set
            // neither flag.
            if (attributes.isSetReminderOrder && attributes.isSetReminderTime && !attributes.isSetReminderDoneTime) {
                SyncService.showGroupHeaders(true)
            } else if (attributes.isSetReminderOrder && !attributes.isSetReminderDoneTime) {
                SyncService.setHasUndatedReminders(true)
            }

            // Application data is only stored when the full map was sent
            var appData: ApplicationData? = null
            // Application data is read defensively: any exception is logged and treated as no
            // data, so the note row is still collected.
            try {
                appData = note.attributes.applicationData
                // A partial map, holding keys only, is dropped here, so note app-data rows always
                // carry real values.
                if (appData != null && !appData.isSetFullMap) {
                    appData = null
                }
            } catch (e: Exception) {
                appData = null
                SessionUtil.logError(e, StringBuilders.newBuilder("getNoteAppDataValues()::error"), LOG, e)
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
                        values.put("map_type", MapType.APP_DATA.value)
                        appDataValues.add(values)
                    }
                }
            }

            var classifications: Map<String, String>? = null
            var hasClassifications = true
            try {
                // If this read throws, hasClassifications stays true and classifications stays
                // null.
                classifications = note.attributes.classifications
                if (classifications == null || classifications.isEmpty()) {
                    hasClassifications = false
                }
            } catch (e: Exception) {
                SessionUtil.logError(e,
                        StringBuilders.newBuilder("getLinkedNoteAttributesClassificationDataValues()::error"), LOG, e)
            }
            if (hasClassifications) {
                for (key in classifications!!.keys) {
                    val value = classifications[key]
                    val values = ContentValues()
                    values.put("guid", note.guid)
                    values.put("key", key)
                    values.put("value", value)
                    values.put("linked_notebook_guid", linkedNotebookGuid)
                    values.put("map_type", MapType.CLASSIFICATION_DATA.value)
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

            // Resources are collected as clean (dirty = false) and tagged with the same linked
            // notebook guid as the note.
            collectResourceValues(authContext, note.resources, false, linkedNotebookGuid, resourceValues, resourceAppDataValues)

            collectSharedNoteValues(note, sharedNoteValues)
        }

        /**
         * Collect resource values and their application data for a linked notebook.
         */
        private fun collectResourceValues(authContext: AuthContext?, resources: Collection<Resource2>?, dirty: Boolean, linkedNotebookGuid: String?,
                                          resourceValues: ArrayList<ContentValues>,
                                          appDataValues: ArrayList<ContentValues>) {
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
                        // When the full map is present its key set replaces keysOnly, so keys and
                        // values always come from the same map.
                        if (data.isSetFullMap) {
                            map = data.fullMap
                            keysOnly = map.keys
                        }
                    }
                } catch (e: Exception) {
                    SessionUtil.logError(e, StringBuilders.newBuilder("getLinkedResourceAppDataValues()::error"), LOG, e)
                }

                if (keysOnly != null && keysOnly.isNotEmpty()) {
                    // A single handwriting key anywhere in the set switches every key of this
                    // resource to value-fetching mode, so the flag is computed over all keys
                    // before any row is built.
                    var isHandWriting = false
                    for (key in keysOnly) {
                        isHandWriting = isHandWriting or TextUtils2.isHandwritingType(key)
                    }
                    for (key in keysOnly) {
                        val vs = ContentValues(2)
                        vs.put("guid", resource.guid)
                        vs.put("key", key)
                        vs.put("linked_notebook_guid", linkedNotebookGuid)
                        // Non-handwriting keys are stored without a value even when the full map
                        // holds one; only the key names are recorded for them.
                        if (isHandWriting) {
                            if (authContext != null) {
                                val syncConnection = authContext.syncConnection
                                try {
                                    // Each key opens a fresh remote request and the connection is
                                    // shut down in the finally block even when the call throws, so
                                    // the exception still propagates out of this method after
                                    // cleanup.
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
        private fun getNoteTagNames(account: Account, tagNames: List<String>): Map<String, String> {
            var cursor: Cursor? = null
            var selector: StringBuilder? = null
            // The guids are joined with commas into one string, for example "a,b,c", and bound to
            // the single placeholder.
            for (name in tagNames) {
                if (selector == null) {
                    selector = StringBuilders.newBuilder(name)
                } else {
                    selector.append(",").append(name)
                }
            }
            val selection = selector?.toString()

            val tagsMap = HashMap<String, String>()
            // An empty input list leaves selection null, so no query runs and an empty map is
            // returned.
            if (selection != null) {
                try {
                    cursor = account.resolver.query(ProviderContract.Tags.CONTENT_URI, arrayOf("guid", "name"),
                            "guid IN(?)",
                            arrayOf(selection), null)
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            val guid = cursor.getString(0)
                            val name = cursor.getString(1)
                            // Keys are tag names lowercased in the default locale and values are
                            // guids; a later row with the same lowercased name overwrites an
                            // earlier one.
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
        private fun getTagNamesByGuids(account: Account, tagNames: List<String>, linkedNotebookGuid: String?, isBusiness: Boolean): Map<String, String> {
            var cursor: Cursor? = null
            var selector: StringBuilder? = null
            for (name in tagNames) {
                if (selector == null) {
                    selector = StringBuilders.newBuilder(name)
                } else {
                    selector.append(",").append(name)
                }
            }
            val selection = selector?.toString()

            val tagsMap = HashMap<String, String>()
            if (selection != null) {
                try {
                    // Business tags are read through a joined table, so columns are qualified;
                    // linked tags are also restricted to the given linked notebook.
                    if (isBusiness) {
                        cursor = account.resolver.query(ProviderContract.BusinessTags.CONTENT_URI,
                                arrayOf("linked_tags_table.guid", "linked_tags_table.name"),
                                "linked_tags_table.guid IN(?)",
                                arrayOf(selection),
                                null)
                    } else {
                        cursor = account.resolver.query(ProviderContract.LinkedTags.CONTENT_URI,
                                arrayOf("guid", "name"),
                                "guid IN(?) AND linked_notebook_guid = ?",
                                arrayOf(selection, linkedNotebookGuid),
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

        private fun findNoteGuid(account: Account, note: Note,
                                 hasUsn: Boolean, usn: Int, hasGuid: Boolean, guid: String?, hasLinked: Boolean, linkedNotebookGuid: String?): String? {
            var cursor: Cursor? = null
            try {
                val noteUpdated = note.updated
                val contentHash = note.contentHash
                val titleHash = EdamUtil.hash(note.title)
                val clause = StringBuilder()
                val clauseArgs = ArrayList<String>()
                if (hasUsn) {
                    // The usn is appended directly as an Int, so it needs no bound argument; each
                    // optional clause ends in " AND " so the fixed tail below completes it.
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
                        // With hasLinked set but no notebook guid, any linked note matches.
                        clause.append("linked_notebook_guid NOT NULL AND ")
                    }
                }
                // Time, content hash and title hash are always matched. The hashes are compared as
                // lowercase hex on both sides, so blob columns match the hex strings from
                // EdamUtil.toHex.
                clause.append("time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?")
                clauseArgs.add(noteUpdated.toString())
                clauseArgs.add(EdamUtil.toHex(contentHash))
                clauseArgs.add(EdamUtil.toHex(titleHash))
                cursor = account.resolver.query(ProviderContract.SyncErrors.CONTENT_URI,
                        arrayOf("guid"), clause.toString(),
                        clauseArgs.toTypedArray(), null)
                // Only the first matching row is returned when several match.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0)
                }
                return null
            } finally {
                cursor?.close()
            }
        }

        @JvmStatic
        fun getResourcesByHash(account: Account, noteGuid: String, isLinked: Boolean, dirtyOnly: Boolean): Map<String, Resource> {
            var cursor: Cursor? = null
            val dirtyProjection: String?
            val dirtyArgument: Array<String>?
            if (dirtyOnly) {
                // dirtyOnly selects rows with dirty = 0, that is the clean resources, despite the
                // parameter's name.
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
                            Uri.withAppendedPath(ProviderContract.LinkedNotes.CONTENT_URI, noteGuid + "/resources"),
                            null, dirtyProjection, dirtyArgument, null)
                } else {
                    cursor = account.resolver.query(
                            Uri.withAppendedPath(ProviderContract.Notes.CONTENT_URI, noteGuid + "/resources"),
                            null, dirtyProjection, dirtyArgument, null)
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Resources are keyed by the hex form of their hash column; two resources
                        // with the same hash keep only the last one read.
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
            // Recognition data takes priority over alternate data, which takes priority over the
            // MIME type checks.
            if (resource.isSetRecognition) {
                return ResourceKind.IMAGE
            }

            if (resource.isSetAlternateData) {
                // Ten MiB is 10 * 1024 * 1024 = 10,485,760 bytes; alternate data of exactly that
                // size or more counts as large.
                return if (resource.alternateData.size < 10 * 1024 * 1024) {
                    ResourceKind.ALTERNATE_DATA
                } else {
                    ResourceKind.ALTERNATE_DATA_LARGE
                }
            }

            val resMime = resource.mime
            // PDF is accepted explicitly in addition to the searchable MIME set.
            if (MimeTypeSets.SEARCHABLE.contains(resMime) || "application/pdf" == resMime) {
                return ResourceKind.DOCUMENT_SEARCH_STRING
            }
            return ResourceKind.NONE
        }

        @JvmStatic
        fun getAppDataKeys(account: Account, guid: String, isBusinessNote: Boolean): MutableList<String>? {
            val appKeys: Cursor? = if (isBusinessNote) {
                account.resolver.query(ProviderContract.LinkedResourceAppData.CONTENT_URI,
                        arrayOf("key"),
                        "guid=?",
                        arrayOf(guid),
                        null)
            } else {
                account.resolver.query(ProviderContract.ResourceAppData.CONTENT_URI,
                        arrayOf("key"),
                        "guid=?",
                        arrayOf(guid),
                        null)
            }
            // Returns null both when the query yields no cursor and when it finds no rows, never
            // an empty list.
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
        private fun collectResourceAppDataValues(authContext: AuthContext?, noteStoreConnection: NoteStoreConnection?, resources: Collection<Resource2>?,
                                                 isLinked: Boolean, valuesList: ArrayList<ContentValues>, appDataValues: ArrayList<ContentValues>) {
            if (resources == null || resources.isEmpty()) {
                return
            }
            for (r in resources) {
                val vals = buildResourceSyncValues(r)
                // The dirty flag takes the value of isLinked here, rather than a separate argument
                // as in collectResourceValues.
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
                    SessionUtil.logError(e, StringBuilders.newBuilder("getResourceAppDataValues()::error"), LOG, e)
                }

                // Same key handling as the linked-notebook variant: one handwriting key makes
                // every key of the resource fetch its value.
                if (keysOnly != null && keysOnly.isNotEmpty()) {
                    var isHandWriting = false
                    for (key in keysOnly) {
                        isHandWriting = isHandWriting or TextUtils2.isHandwritingType(key)
                    }

                    for (key in keysOnly) {
                        val vs = ContentValues(2)
                        vs.put("guid", r.guid)
                        vs.put("key", key)
                        if (isHandWriting) {
                            // Unlike the linked variant, this uses the caller's connection and
                            // does not shut it down, so the caller owns its lifetime. Both an auth
                            // context and a connection are needed for the remote fetch.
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
         * A null shared-notes list yields no rows; an empty list does the same through the loop.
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

        @JvmStatic
        fun moveSnippetToDb(account: Account) {
            LOG.info("moveSnippetToDB()", null)
            val start = System.currentTimeMillis()

            // Personal notes first, then linked notes; each pass has its own cursor and error handling
            for (i in 0..1) {
                var cursor: Cursor? = null
                val isLinked = i != 0
                try {
                    if (isLinked) {
                        cursor = account.resolver.query(ProviderContract.LinkedNotes.CONTENT_URI,
                                arrayOf("guid", "usn"),
                                "cached =? ",
                                arrayOf("1"), null)
                    } else {
                        cursor = account.resolver.query(ProviderContract.Notes.CONTENT_URI,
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
                            // Only cached notes are read; notes with no snippet are skipped.
                            val snippet = account.noteSnippets.getSnippet(cursor.getString(0), isLinked)
                            if (snippet != null) {
                                val values = ContentValues()
                                values.put("snippet", snippet)

                                // Update first and insert only when no row was changed, so each
                                // note keeps a single snippet row. The usn is added only on
                                // insert.
                                val i1 = account.writeHelper
                                        .update(ProviderContract.Snippets.CONTENT_URI, values,
                                                "note_guid=?", arrayOf(cursor.getString(0)))
                                if (i1 == 0) {
                                    values.put("usn", cursor.getInt(1))
                                    account.writeHelper.insert(ProviderContract.Snippets.CONTENT_URI, values)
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

            LOG.info(StringBuilders.newBuilder("moveSnippetToDB()::took").append(System.currentTimeMillis() - start).append("ms").toString(), null)
        }

        @JvmStatic
        fun hasDirtyResources(account: Account, noteGuid: String, isLinked: Boolean): Boolean {
            // Matches rows with dirty = 1; any such resource row makes the note count as having
            // dirty resources.
            val dirtyArguments = arrayOf(1.toString())
            var cursor: Cursor? = null
            try {
                if (isLinked) {
                    cursor = account.resolver.query(
                            Uri.withAppendedPath(ProviderContract.LinkedNotes.CONTENT_URI, noteGuid + "/resources"),
                            null, "dirty = ?", dirtyArguments, null)
                } else {
                    cursor = account.resolver.query(
                            Uri.withAppendedPath(ProviderContract.Notes.CONTENT_URI, noteGuid + "/resources"),
                            null, "dirty = ?", dirtyArguments, null)

                }
                return cursor != null && cursor.count > 0
            } finally {
                cursor?.close()
            }
        }
    }

}
