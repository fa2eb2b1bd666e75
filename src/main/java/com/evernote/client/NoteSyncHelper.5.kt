package com.evernote.client

import android.content.ContentValues
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import com.evernote.android.edam.EdamClients
import com.evernote.database.dao.DimensionUtil
import com.evernote.database.type.Resource
import com.evernote.offlineSearch.OfflineSearchHelper
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.ProviderContract
import com.evernote.publicinterface.ProviderContract.GuidUpdatesUris.GUID_UPDATES_URI
import com.evernote.publicinterface.ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
import com.evernote.publicinterface.ProviderContract.LinkedNoteTagsUris.LINKED_NOTE_TAGS_URI
import com.evernote.publicinterface.ProviderContract.LinkedNotesUris.LINKED_NOTES_URI
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataUris.LINKED_RESOURCE_APP_DATA_URI
import com.evernote.publicinterface.ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI
import com.evernote.publicinterface.ProviderContract.NoteTagsUris.NOTE_TAGS_URI
import com.evernote.publicinterface.ProviderContract.NotesUris.NOTES_URI
import com.evernote.publicinterface.ProviderContract.ResourceAppDataUris.RESOURCE_APP_DATA_URI
import com.evernote.publicinterface.ProviderContract.ResourcesUris.RESOURCES_URI
import com.evernote.publicinterface.ProviderContract.SharedNotesUris.SHARED_NOTES_URI
import com.evernote.publicinterface.ProviderContract.SnippetsUris.SNIPPETS_URI
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.ThumbnailUtil
import contentclass.ContentClassAppHelper
import logging.Logger2
import app.prefs.SharedString
import app.remote.RemoteNotebook
import app.auth.Note
import app.auth.NotebookRestrictions
import app.auth.Resource2
import java.util.regex.Pattern

// Writes notes, their tags, resources and snippets into the local database.
object NoteSyncHelper {
    /**
     * Add a GUID change entry to the GUID updates table
     *
     * @param oldGuid the original GUID of the entry.
     * @param newGuid the guid the entry is being updated to.
     */
    @JvmStatic
    fun addGuidUpdate2(account: BaseAccount, oldGuid: String, newGuid: String?, usn: Int) {
        val guidValues = ContentValues()
        guidValues.put("old_guid", oldGuid)
        guidValues.put("new_guid", newGuid)
        guidValues.put("usn", usn)

        LOG.debug("tttttttt addGuidUpdate(): $oldGuid -> $newGuid", null)
        account.writer().insert(GUID_UPDATES_URI, guidValues)

        // If the shared string holds the old guid it is moved to the new one, so it keeps naming
        // the same item after the swap.
        if (oldGuid == SharedString.getShared()) {
            SharedString.set(newGuid)
        }
    }

    @JvmStatic
    fun addNote2(
        account: BaseAccount,
        note: Note,
        session: EvernoteSession,
        store: NoteStoreConnection
    ) {
        LOG.debug("addNote()::" + note.getGuid(), null)
        // A one-element list lets a single note go through the same bulk path as a batch.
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
        notebookGuidMap: MutableMap<String?, RemoteNotebook?>,
        session: LinkedNoteStoreClient,
        isIndexWordsEnabled: Boolean
    ) {
        LOG.debug("addBusinessNotes()::" + notes.size + " notes", null)
        val tagValues = ArrayList<ContentValues?>()
        val resourceValues = ArrayList<ContentValues?>()
        val noteValues = ArrayList<ContentValues?>()
        val attrValues = ArrayList<ContentValues?>()
        val locationValues = ArrayList<ContentValues?>()
        val appDataValues = ArrayList<ContentValues?>()
        val snippetValues = ArrayList<ContentValues?>()
        val sharedNotesValues = ArrayList<ContentValues?>()

        // Keep track of notes that have been added to each notebook in this sync.
        val notesPerNotebook = HashMap<String?, Int>()
        // Each note's rows are flushed with the flag false on every pass, and once more with true
        // after the loop; the value lists are shared across notes.
        for (note in notes) {
            val remoteNotebook: RemoteNotebook? = notebookGuidMap.get(note.notebookGuid)

            val notebookGuidToUse: String
            // With no remote notebook entry the note's own notebook guid is used, and below the
            // note is treated as not business.
            if (remoteNotebook == null) {
                LOG.debug("addBusinessNotes()::" + "no RemoteNotebook entry for " +
                        note.notebookGuid + " Inserting with pre-determined remote notebook guid.", null)
                notebookGuidToUse = note.notebookGuid
            } else {
                notebookGuidToUse = remoteNotebook.guid
            }

            collectNoteValues(
                account,
                note, notebookGuidToUse, session,
                noteValues, attrValues, locationValues, tagValues,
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
            // Only live, undeleted notes add to a notebook's count; the counts are sent only after
            // at least one note row was written.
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
                // Cleared after sending so the same notes are not counted again by a later pass or
                // by the final flush.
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
            val bestResource: ThumbnailUtil.BestResource? = ThumbnailUtil.pickBestResource(contentClass, resIter)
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

            // snippetValues builds up across notes and is flushed each pass as well as after the
            // loop.
            snippetValues.add(snippetValue)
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

        // Content class helpers run only after every table has been written, so each helper sees
        // the note already stored.
        for (note in notes) {
            val remoteNotebook: RemoteNotebook? = notebookGuidMap.get(note.notebookGuid)

            val notebookGuidToUse: String
            val isBusiness: Boolean
            if (remoteNotebook == null) {
                notebookGuidToUse = note.notebookGuid
                isBusiness = false
            } else {
                notebookGuidToUse = remoteNotebook.guid

                // The business flag comes from the remote notebook's permissions; notes without a
                // remote notebook are never business here.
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
            // The body hash is turned to hex so it can be looked up in the map built by
            // getResourcesByHash; a resource without data fails here on the !!.
            val resourceHash: String = EdamClients.toHexString(newResource.data!!.bodyHash)
            if (resources2.containsKey(resourceHash)) {
                val resource: Resource? = resources2.get(resourceHash)
                updateResource2(account, session, client, resource!!.mGuid, newResource)
            }
        }
    }

    @Throws(Exception::class)
    private fun updateNoteResources2(
        account: BaseAccount,
        session: BaseSession,
        client: NoteStoreConnection,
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

        val resources2 =
            getResourcesByHash(account, localNoteGuid, false, false) as HashMap<String, Resource>
        val numMimeTypes: MutableMap<String?, Boolean> = HashMap<String?, Boolean>()

        for (newResource in resources) {
            numMimeTypes.put(newResource.mime, true)
            val resourceHash: String = EdamClients.toHexString(newResource.data!!.bodyHash)
            // Resources are matched by body hash, so a resource whose guid changed on the server
            // still updates the local row instead of being added twice.
            if (resources2.containsKey(resourceHash)) {
                val resource: Resource? = resources2.get(resourceHash)
                updateResource2(account, session, client, resource!!.mGuid, newResource)
                val oldResourceGuid: String = resource.mGuid
                newResourceGuid = newResource.guid
                // A differing guid is recorded in the GUID updates table so other references to
                // the old guid can be remapped.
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
                // Matched entries are removed so that after the loop resources2 holds only local
                // resources with no remote counterpart.
                resources2.remove(resourceHash)
            } else {
                val newResources: MutableList<Resource2?> = ArrayList<Resource2?>(1)
                newResources.add(newResource)

                val values: ArrayList<ContentValues?> = ArrayList<ContentValues?>(1)
                val resourceAppDataValues: ArrayList<ContentValues?> =
                    ArrayList<ContentValues?>()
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

        // Leftover local resources are deleted when asked, or when their usn is not 0; a usn of 0
        // keeps a resource that has not yet been sent to the server.
        for (val1 in resources2.values) {
            if (deleteExistingRes || val1.mUSN != 0) {
                LOG.debug("updateNoteResources()::deleteExistingRes: " + val1.mGuid, null)
                // The resource row, its app data rows and its offline search entry are removed
                // together so none is left pointing at a missing resource.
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

        val bestResource: ThumbnailUtil.BestResource? =
            ThumbnailUtil.pickBestResource(contentClass, resources.iterator())
        val bestResourceMime: String? = if (null != bestResource) bestResource.mimeType else null

        val snippetResult: ContentValues? =
            if (updateNecessary) {
                val cv: ContentValues? = ContentValues()
                // More than one distinct MIME key in numMimeTypes means the note mixes types; e.g.
                // image/png and application/pdf give a size of 2.
                cv!!.put(
                    "has_multiple_mime_types",
                    if (numMimeTypes.size > 1) true else false
                )
                cv.put("res_count", resources.size)
                cv.put("mime_type", bestResourceMime)
                // usn 0 marks the snippet as needing a new thumbnail; the old thumbnail file is
                // deleted below.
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
                // getThumbnailUsn gives -1 when no snippet row is known for the local guid; the
                // row is then rebuilt in full with usn 0, just as when resources changed.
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
                        ProviderUtils.moveThumbnailData2(
                            oldGuid, newGuid,
                            false, account
                        )
                    } else {
                        // Any other thumbnail is deleted and no usn is written here, so the row
                        // keeps whatever usn it already holds.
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
                snippetResult!!.put("res_guid", bestResource.guid)
                snippetResult.put("bit_mask", bestResource.postitFlag)
            }
        }

        if (snippetResult != null) {
            // Stays -1 if the update throws a constraint error, so the insert below is skipped
            // rather than adding a second row for the same note.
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

            // No existing row for the local guid, so the snippet is inserted instead.
            if (rowsUpdated == 0) {
                account.writer().insert(SNIPPETS_URI, snippetResult)
            }
        }
    }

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
        val tagValues = ArrayList<ContentValues?>()
        val resourceValues = ArrayList<ContentValues?>()
        val noteValues = ArrayList<ContentValues?>()
        val attrValues = ArrayList<ContentValues?>()
        val locationValues = ArrayList<ContentValues?>()
        val appDataValues = ArrayList<ContentValues?>()
        val sharedNotesValues = ArrayList<ContentValues?>()
        // Keep track of notes that have been added to each notebook in this sync.
        val notesPerNotebook = HashMap<String?, Int>()

        // Snippets are held back and upserted by note_guid after all other tables are written, so
        // a note seen again replaces its row rather than adding one.
        val tempStoreReferences = ArrayList<ContentValues?>()

        for (note in collection) {
            collectNoteValues(
                account,
                note, notebookGuid, session,
                noteValues, attrValues, locationValues,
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
            // A note already stored in its notebook is not counted again, so a sync does not
            // inflate the notebook's note count.
            if (note.isActive() && note.getDeleted() == 0L && !(account.notebookHelper().hasNote(note.guid, note.notebookGuid, true))) {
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
            val bestResource: ThumbnailUtil.BestResource? = ThumbnailUtil.pickBestResource(contentClass, resIter)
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


    @Throws(SQLiteConstraintException::class)
    private fun updateNoteTags(account: BaseAccount, noteGuid: String?, note: Note): Boolean {
        val newGuid = note.guid
        val tagValues = ContentValues()
        tagValues.put("note_guid", newGuid)
        val newTags: MutableList<String>? = if (note.tagGuids != null) note.tagGuids else ArrayList<String>()
        val oldTags: MutableList<String>? = account.noteTagHelper().getTagGuids(noteGuid, false)

        // The guid has been changed. Keep the existing old tags in the table,
        // but make sure we add in the new tags.
        var tagsUpdated = !newGuid.equals(noteGuid, ignoreCase = true)

        // If the existing note has no tags in the local cache, we still need to
        // try to merge in any tags that we get.
        var oldTagGuids: List<String>? = oldTags
        // With no tag rows stored locally there is nothing to move, so the guid move is turned off
        // and all new tags are simply inserted.
        if (oldTagGuids == null) {
            oldTagGuids = ArrayList<String>()
            tagsUpdated = false
        }

        var localDirty = false
        try {
            // Only tags not already linked are inserted; tagValues keeps note_guid set to the new
            // guid for each insert.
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
                    // A non-local tag missing from the new list is simply unlinked from the note.
                    if (!(account.tagHelper().isLocalTag(tagGuid, false))) {
                        account.deleter().delete(
                            ProviderContract.NoteTagsUris.NOTE_TAGS_URI,
                            "tag_guid=? AND note_guid =?",
                            arrayOf<String?>(tagGuid, noteGuid)
                        )
                    } else {
                        if (noteTagNamesMap == null) {
                            // Names of the new tags are loaded once, on the first local tag that
                            // needs them.
                            noteTagNamesMap = getNoteTagNames(account, newTags)
                        }
                        if (noteTagNamesMap!!.size > 0) {
                            // Check if we have a tag in Tag table in this account with the
                            // same name w/ our tagGuid but maybe a different guid
                            val tagName: String = account.tagHelper().getTagName(tagGuid, false).toLowerCase()
                            // A local tag whose lower-case name matches a new tag's name is taken
                            // as the same tag, so both its link and the tag itself are removed.
                            if (noteTagNamesMap.containsKey(tagName)) {
                                account.deleter().delete(
                                    ProviderContract.NoteTagsUris.NOTE_TAGS_URI,
                                    "tag_guid=? AND note_guid =?",
                                    arrayOf<String?>(tagGuid, noteGuid)
                                )
                                account.tagHelper().deleteTag(tagGuid)
                                continue
                            }
                        }
                        // A local tag still in use elsewhere is kept, and the note is then marked
                        // dirty so the preserved tag is sent back up.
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
                // Rows for the old guid, including those just inserted under it, are moved to the
                // new guid in one update.
                account.writer().update(NOTE_TAGS_URI, tagValues, "note_guid=?", arrayOf<String?>(noteGuid))
            }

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
            // The error is logged with both tag lists and rethrown so the caller's sync can fail
            // on it.
            throw sqle
        }
    }
    private val LOG = Logger2.create(
        NoteSyncHelper::class.java
    )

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
        "content_class"
    )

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

    @JvmField
    val LOCATION_COLUMNS = arrayOf(
        "city",
        "state",
        "country"
    )

    /**
     * Matches 1 to 4096 characters with no control characters and no line or paragraph separators.
     */
    private val SAFE_TEXT_PATTERN: Pattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")
}
