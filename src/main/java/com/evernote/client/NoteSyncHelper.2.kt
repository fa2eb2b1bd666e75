package com.evernote.client

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import android.text.TextUtils
import app.model3.StorageType
import app.remote.RemoteNotebook
import com.evernote.database.dao.DimensionUtil
import com.evernote.note.Reminder
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.NotePermissionHelper
import com.evernote.util.AppUtils
import com.evernote.util.FileUtils2
import com.evernote.util.NotificationUtil
import com.evernote.util.ReminderUtil
import contentclass.ContentClassAppHelper
import note.editing.EditSessionManager
import flags.SpaceRoleFlags
import logging.Logger2
import weltanix.NoteMerger
import app.auth.Note
import app.auth.NotebookRestrictions
import java.io.File
import java.util.regex.Pattern

open class NoteSyncHelper {

	companion object {
		@JvmField
		protected val LOG = Logger2.forClass(NoteSyncHelper::class.java)
		/**
		 * Order matters: the sync loop reads these by index, so 7 is usn, 8 is
		 * linked_notebook_guid, 9 to 11 are task_due_date, task_date and task_complete_date, and 0
		 * is dirty.
		 */
		private val LINKED_NOTE_COLUMNS = arrayOf("dirty", "content_hash", "content_length", "latitude", "longitude", "cached",
				"updated", "usn", "linked_notebook_guid", "task_due_date", "task_date", "task_complete_date",
				"content_class")
		/**
		 * Matches 1 to 4096 characters with no control characters and no line or paragraph
		 * separators, so an empty string never matches.
		 */
		private val SAFE_TEXT_PATTERN: Pattern = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$")

		/**
		 * Synchronized on the companion, so two syncs never interleave their writes to linked
		 * notes. Notes with no local row are collected and inserted in one batch after the loop.
		 */
		@JvmStatic
		@Synchronized
		fun updateBusinessNotes2(account: BaseAccount, list: Collection<Note>, businessNotebooks: Map<String, RemoteNotebook>, attachmentRecord: AttachmentRecord) {
			LOG.debug("updateBusinessNotes()::" + list.size + " notes", null)
			val arrayList = ArrayList<Note>()
			val linkedNotesUri = Uri.withAppendedPath(ProviderContract.CONTENT_AUTHORITY_URI, "alllinkednotes")
			for (note in list) {
				// A note whose notebook is missing from the map falls back to its own notebook
				// guid and to default restrictions.
				val notebook = businessNotebooks[note.notebookGuid]
				val linkedNotebookGuid: String
				val permissions: NotebookRestrictions
				if (notebook == null) {
					linkedNotebookGuid = note.notebookGuid
					permissions = DimensionUtil.defaultRestrictions()
				} else {
					linkedNotebookGuid = notebook.linkedNotebookGuid
					permissions = DimensionUtil.restrictionsFor(notebook.permissions)
				}
				val cursor = account.queryHelper().query(linkedNotesUri, LINKED_NOTE_COLUMNS, "guid=?", arrayOf(note.guid), null)
				try {
					var count = 0
					var found = false
					var notebookMismatch = false
					// found becomes true as soon as any row exists. notebookMismatch stays true
					// only when no row carries the target linked notebook guid.
					if (cursor != null && cursor.moveToFirst()) {
						count = cursor.count
						// Look for a row of this note that already points to the target notebook
						for (position in 0 until count) {
							// On a break the cursor stays on the matching row. Otherwise it is
							// left on the last row, and the reads further down use that row.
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
						// A single row in another linked notebook is moved to the target one. With
						// several rows the local copy is ambiguous, so it is only logged.
						if (count == 1) {
							remapLinkedNote(account, count, note.guid, linkedNotebookGuid)
						} else if (count > 1) {
							AppUtils.logException(IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook."))
						}
					}
					if (!found) {
						// With no local row, the sync error table is checked for an earlier local
						// copy under an older guid. Only when none exists is the note treated as
						// new.
						val oldGuidPresent = findNoteInSyncErrors(account, note, true, 0, false, null, true, linkedNotebookGuid)
						if (TextUtils.isEmpty(oldGuidPresent)) {
							LOG.debug("+++ adding new linked note (" + note.guid + ")", null)
							arrayList.add(note)
						} else {
							val theNewGuid = note.guid
							LOG.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldGuidPresent + " new guid = " + theNewGuid, null)
							// The edit lock on the old guid keeps an open editor from writing
							// while the row, the draft and the note file are renamed to the server
							// guid.
							EditSessionManager.getInstance().lockEditing(oldGuidPresent)
							try {
								LOG.debug("[case 1,2 linked]uploadNote::got lock", null)
								updateLinkedNoteGuidsAndUsnOnly(account, oldGuidPresent, linkedNotebookGuid, note)
								// If no draft resource was moved, the note file on disk is moved
								// from the old guid path to the new one, but only if the old file
								// exists.
								if (!EditSessionManager.getInstance().updateDraftResource(note.updateSequenceNum, oldGuidPresent, theNewGuid)) {
									val realFileName = account.fileHelper().getNotePath(theNewGuid, true, true)
									val oldFileName = account.fileHelper().getNotePath(oldGuidPresent, true, false)
									if (File(oldFileName).exists()) {
										FileUtils2.moveFile(File(oldFileName), File(realFileName))
									}
								}
								LOG.debug("[case 1,2 linked]clearing the error table", null)
								SyncService.clearErrorTable(account, oldGuidPresent, null)
							} finally {
								try {
									// Unlock failures are only logged, so a failed release never
									// hides an exception thrown inside the try.
									EditSessionManager.getInstance().unlockEditing2(oldGuidPresent)
								} catch (e: Exception) {
									LOG.warn("Couldn't release draft lock", e)
								}
							}
						}
					} else {
						val guid = note.guid
						// The same guid is already stored locally but sits in the error table, so
						// only the guids and usn are synced and the error entry is cleared.
						if (!TextUtils.isEmpty(findNoteInSyncErrors(account, note, false, 0, true, guid, true, linkedNotebookGuid))) {
							LOG.debug("[case 3,4 linked]matching note found in sync error table guid = " + guid, null)
							EditSessionManager.getInstance().lockEditing(guid)
							try {
								LOG.debug("case 3,4 linked]uploadNote::got lock", null)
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
							// cursor is non-null here: this branch runs only when found is true,
							// which needs a row.
							val usn = cursor!!.getInt(7)
							cursor.getInt(0)
							// An equal usn means the server copy matches ours, so only the local
							// bookkeeping is refreshed and no merge takes place.
							if (usn == note.updateSequenceNum) {
								LOG.debug("we already have the latest copy of this note:" + note.guid + "++++++++++++++++++", null)
								updateUnchangedLinkedNote(account, attachmentRecord, note.guid, note, linkedNotebookGuid)
							} else {
								// Set level of notification
								val oldReminder = Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11))
								val newReminder = Reminder(note.attributes)
								val alarmChanged = !oldReminder.datesEqual(newReminder)
								val notificationsEnabledChanged = !oldReminder.statesEqual(newReminder)
								// A date change wins over a state change, so at most one of the
								// two flags is set for each note.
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
										EditSessionManager.getInstance().lockEditing(updatedGuid)
										LOG.debug("uploadNote::got lock", null)
										// locked is set only after lockEditing returns, so the
										// outer finally never unlocks a lock it did not get.
										locked = true
										LOG.debug("uploadNote::got lock", null)
										NoteMerger.mergeNote(account, updatedGuid, true, note, null, null, attachmentRecord, permissions, linkedNotebookGuid, null)
									} finally {
										LOG.debug("SyncService::released lock", null)
									}
									// The reminder is cancelled when the dates changed and the new
									// one is completed or has no due date. In every other case it
									// is rescheduled.
									if (oldReminder.isSet()) {
										if (alarmChanged && (newReminder.completionDate != null || newReminder.dueDate == null)) {
											NotificationUtil.cancelReminder(account, note.guid, note.notebookGuid, null)
										} else {
											NotificationUtil.scheduleReminder(account, note.guid, note.notebookGuid, oldReminder.dueDate)
										}
									}
								} finally {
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

			// New notes are added in one batch after every cursor above has been closed.
			if (arrayList.size > 0) {
				addBusinessNotes2(account, arrayList, businessNotebooks, attachmentRecord, true)
			}
		}

		@JvmStatic
		fun saveLinkedNote(context: Context, account: BaseAccount, oldNoteGuid: String, newNote: Note, forUpdate: Boolean, clearResources: Boolean, linkedNotebookGuid: String?, session: BaseSession, permissions: NotebookRestrictions?, sharedNoteId: Int, dirty: Boolean) {
			val oldNabDirty: Boolean
			val oldNabShared: Boolean
			val noteContentHome: Boolean
			val values = saveNote(account, newNote, forUpdate, clearResources)
			// The shared note id is combined into state_mask by SpaceRoleFlags.applyMask with the
			// arguments 0 and 3.
			values.put("state_mask", SpaceRoleFlags.applyMask(sharedNoteId, 0, 3))
			values.put("dirty", dirty)
			if (dirty)
				NoteMerger.markDirty(account, oldNoteGuid, true)

			// Reminders
			if (newNote.deleted != 0L) {
				// The old reminder state is loaded only for a deleted note or a guid change. Index
				// 0 is read as dirty, 1 as content home and 2 as shared.
				val zArr = BooleanArray(3)
				ReminderUtil.loadReminderState(account, zArr, oldNoteGuid, false)

				oldNabDirty = zArr[0]
				noteContentHome = zArr[1]
				oldNabShared = zArr[2]
			} else if (oldNoteGuid != newNote.guid) {
				val zArr2 = BooleanArray(3)
				ReminderUtil.loadReminderState(account, zArr2, oldNoteGuid, false)

				oldNabDirty = zArr2[0]
				noteContentHome = zArr2[1]
				oldNabShared = zArr2[2]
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
			// The old notebook and active state must be read before the update below, or the count
			// changes could not be worked out.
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

			// The update matches only rows in the given linked notebook, so linkCount is 0 when
			// the note sits under another one.
			val linkCount = account.writeHelper().update(Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldNoteGuid), values, "linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
			val oldNotebookIsOnServerButNotInClient = oldNotebookIsActive && !notebookChanged
			val noteChanged = linkCount > 0 && newNote.isActive

			// Adjust notebook counts
			val changingNotebookAndActiveNote = oldNotebookIsActive && notebookChanged
			// Example: an active note moved from notebook A to B updates the counts for B, then
			// for A with the second call.
			account.notebookHelper().updateNoteCounts(newNote.notebookGuid, true, oldNotebookIsOnServerButNotInClient, noteChanged)
			if (changingNotebookAndActiveNote) {
				account.notebookHelper().updateNoteCounts(oldNotebookGuid, true, true, false)
			}
			// Guid mappings and shortcuts are redirected only when the server gave the note a new
			// guid.
			if (oldNoteGuid != newNote.guid) {
				addGuidUpdate2(account, oldNoteGuid, newNote.guid, newNote.updateSequenceNum)
				updateShortcutsForGuid(account, oldNoteGuid, newNote)
			}
			val contentUpdated = updateLinkedNoteContent(account, oldNoteGuid, newNote, linkedNotebookGuid)
			updateLinkedNoteResources2(account, session, oldNoteGuid, newNote, linkedNotebookGuid)
			if (oldNabDirty) {
				SyncService.setReminderDatesChanged(true)
				NotificationUtil.cancelReminder(account, oldNoteGuid, linkedNotebookGuid, null)
			} else if (noteContentHome || oldNabShared) {
				SyncService.setReminderStatesChanged(true)
			}
			saveSharedNotes(account, newNote)

			//content class application handler
			val contentClassAppHelper = ContentClassAppHelper.forContentClass(newNote.attributes.contentClass)
			// The helper gets 2 for an active note and 3 for an inactive one.
			contentClassAppHelper?.onNoteUpdated(oldNoteGuid, linkedNotebookGuid, newNote, if (newNote.isActive) 2 else 3, DimensionUtil.toFlags(permissions))

			broadcastNoteUpdated(context, oldNoteGuid, contentUpdated)
		}

		private fun updateNoteAppData(account: BaseAccount, oldNoteGuid: String, newNote: Note, linkedNotebookGuid: String?) {
			val theNewGuid = newNote.guid
			var attrFullAppDataValues: Map<String, String>? = null
			var attrKeysAppDataValues: Set<String>? = null

			val attrsLinkedAppDataValues = ContentValues().apply {
				this.put("guid", theNewGuid)
			}

			// Get current values that need to be inserted,
			try {
				val appDataWithValues = newNote.attributes.applicationData
				if (appDataWithValues != null) {
					// A full map holds both keys and values. Otherwise only the keys are known, so
					// keys absent from that set are deleted and nothing is inserted or updated.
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
			var updateGuid = !theNewGuid.equals(oldNoteGuid, ignoreCase = true)
			var oldAttrAppDataValues: MutableMap<String, String>? = account.attrHelper().getAppDataMap(oldNoteGuid, true)
			// With no stored map there are no rows to rename, so the guid rewrite is skipped.
			if (oldAttrAppDataValues == null) {
				oldAttrAppDataValues = HashMap()
				updateGuid = false
			}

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
							attrsLinkedAppDataValues.put("map_type", StorageType.APP_DATA.getValue())
							account.writeHelper().insert(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrsLinkedAppDataValues)
						}
					}
				}
				//delete old records
				for (key in ArrayList(oldAttrAppDataValues.keys)) {
					if (attrFullAppDataValues != null && !attrFullAppDataValues.containsKey(key) || attrKeysAppDataValues != null && !attrKeysAppDataValues.contains(key)) {
						// means they are not in the key set for new notes so we delete them
						account.deleteHelper().delete(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?", arrayOf(key, theNewGuid, linkedNotebookGuid, StorageType.APP_DATA.getValue()))
						oldAttrAppDataValues.remove(key)
					} else if (attrFullAppDataValues != null) {
						//means we can update them because they already exist in both
						attrsLinkedAppDataValues.put("guid", theNewGuid)
						attrsLinkedAppDataValues.put("value", attrFullAppDataValues[key])
						account.writeHelper().update(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrsLinkedAppDataValues, "guid =? AND map_type =? AND key =?", arrayOf(oldNoteGuid, StorageType.APP_DATA.getValue(), key))
					}
				}
				if (updateGuid) {
					// update our ContentValues again
					// for the sync case
					attrsLinkedAppDataValues.clear()
					attrsLinkedAppDataValues.put("guid", theNewGuid)
					// After the per-key changes, any rows still under the old guid are moved to
					// the new guid.
					account.writeHelper().update(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrsLinkedAppDataValues, "guid=? AND map_type=?", arrayOf(oldNoteGuid, StorageType.APP_DATA.getValue()))
				}

			} catch (e: SQLiteConstraintException) {
				LOG.error(StringBuilder("Failed to update AppDataMap for note:").append(newNote.guid).append(" old AppDataMap:")
						.append(oldAttrAppDataValues).append(" new AppDataMap: ").append(attrFullAppDataValues).toString(), e)
				throw e
			}

		}

		private fun updateNoteClassifications(account: BaseAccount, oldNoteGuid: String, newNote: Note, linkedNotebookGuid: String?) {
			val theNewGuid = newNote.guid
			var attrFullClassificationMap: Map<String, String>? = null
			val attrClassificationDataValues = ContentValues().apply {
				this.put("guid", theNewGuid)
				this.put("linked_notebook_guid", linkedNotebookGuid)
			}
			// Get current values that need to be inserted,
			try {
				// If reading the classifications fails, the map stays null and is treated as
				// empty, so every stored classification is deleted.
				attrFullClassificationMap = newNote.attributes.classifications
			} catch (e: Exception) {
				LOG.error("updateLinkedNoteAttributesClassficationDataValues()::error" + e, e)
			}
			var updateGuid = !theNewGuid.equals(oldNoteGuid, ignoreCase = true)
			var oldClassificationData: Map<String, String>? = account.attrHelper().getClassificationMap(oldNoteGuid, true)
			val newAttributeDataValues: Map<String, String> = attrFullClassificationMap
					?: HashMap()
			if (oldClassificationData == null) {
				oldClassificationData = HashMap()
				updateGuid = false
			}
			try {
				//add new records
				for (key in newAttributeDataValues.keys) {
					val value = newAttributeDataValues[key]
					if (!oldClassificationData.containsKey(key)) {
						//means they are not in the old map so we insert them
						attrClassificationDataValues.put("key", key)
						attrClassificationDataValues.put("value", value)
						attrClassificationDataValues.put("map_type", StorageType.CLASSIFICATION_DATA.getValue())
						account.writeHelper().insert(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrClassificationDataValues)
					}
				}
				// delete old records
				for (key in oldClassificationData.keys) {
					if (!newAttributeDataValues.containsKey(key)) {
						// means they are not in the key set for new notes so we delete them
						account.deleteHelper().delete(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?", arrayOf(key, theNewGuid, linkedNotebookGuid, StorageType.CLASSIFICATION_DATA.getValue()))
					}
				}
				if (updateGuid) {
					// update our ContentValues again
					// for the sync case
					attrClassificationDataValues.clear()
					attrClassificationDataValues.put("guid", theNewGuid)
					account.writeHelper().update(ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI, attrClassificationDataValues, "guid=? AND map_type=?", arrayOf(oldNoteGuid, StorageType.CLASSIFICATION_DATA.getValue()))
				}

			} catch (e: SQLiteConstraintException) {
				LOG.error(StringBuilder("Failed to update AppDataKeys for note:").append(newNote.guid).append(" old AppDataKeys:")
						.append(oldClassificationData).append(" new AppDataKeys: ").append(newAttributeDataValues).toString(), e)
				throw e
			}

		}

		@JvmStatic
		fun updateLinkedNoteGuidsAndUsnOnly(account: BaseAccount, oldGuid: String?, linkedNotebookGuid: String?, note: Note) {
			val guid = note.guid
			LOG.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::" + guid + " passed guid =" + oldGuid, null)
			val values = ContentValues()
			// An empty or null oldGuid means the guid is unchanged, so only usn is written, to the
			// row keyed by note.guid.
			if (!TextUtils.isEmpty(oldGuid)) {
				values.put("guid", guid)
			}
			values.put("usn", note.updateSequenceNum)
			account.writeHelper().update(Uri.withAppendedPath(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, oldGuid ?: note.guid), values,
					"linked_notebook_guid =?", arrayOf(linkedNotebookGuid))
			// For a rename, both attribute map types, the tags, the shortcuts and the note
			// references move to the new guid.
			if (!TextUtils.isEmpty(oldGuid)) {
				values.clear()
				values.put("guid", guid)
				val attrDataUri = ProviderContract.LinkedNoteAttrDataUris.LINKED_NOTE_ATTR_DATA_URI
				account.writeHelper().update(attrDataUri, values, "guid=? AND map_type=?", arrayOf(oldGuid, StorageType.APP_DATA.getValue()))
				values.clear()
				values.put("guid", guid)
				account.writeHelper().update(attrDataUri, values, "guid=? AND map_type=?", arrayOf(oldGuid, StorageType.CLASSIFICATION_DATA.getValue()))
				addGuidUpdate2(account, oldGuid, note.guid, note.updateSequenceNum)
				values.clear()
				values.put("note_guid", guid)
				account.writeHelper().update(ProviderContract.LinkedNoteTagUris.CONTENT_URI, values, "note_guid=?", arrayOf(oldGuid))
				updateShortcutsForGuid(account, oldGuid, note)
			}
			if (!TextUtils.isEmpty(oldGuid)) {
				values.clear()
				values.put("note_guid", note.guid)
				account.writeHelper().update(ProviderContract.NoteReferenceUris.CONTENT_URI, values, "note_guid=?", arrayOf(oldGuid))
			}
			values.clear()
			// The resources always get the new usn. note_guid is rewritten only for a rename.
			if (!TextUtils.isEmpty(oldGuid)) {
				values.put("note_guid", note.guid)
			}
			values.put("usn", note.updateSequenceNum)
			account.writeHelper().update(ProviderContract.LinkedResourceUris.CONTENT_URI, values, "note_guid=?",
					arrayOf(oldGuid ?: note.guid))
			val contentClassAppHelper = ContentClassAppHelper.forContentClass(note.attributes.contentClass)
			if (contentClassAppHelper != null) {
				// blockingGet stalls the calling thread until the notebook restrictions have
				// loaded.
				val permissions = NotePermissionHelper.loadNotebookRestrictions(account, linkedNotebookGuid).blockingGet() as NotebookRestrictions?
				contentClassAppHelper.onNoteUpdated(oldGuid ?: note.guid, linkedNotebookGuid, note, if (!note.isActive) 3 else 2, DimensionUtil.toFlags(permissions))
			}
		}
	}

}
