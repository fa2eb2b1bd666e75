/*
 * Models each sync event as a subclass of one sealed type that can turn itself into an Android
 * broadcast Intent, and, for many events, into a SyncStatus describing progress. A caller builds
 * an event with its data and calls buildIntent to get the action and extras; a null result means
 * that event has no intent. Subclasses that implement ProgressProvider compute their SyncStatus
 * once, at construction, using the app context held by the base class. The base class initializer
 * runs first, so that context is ready when they read it. Most percent values are an index over a
 * count, guarded against an index of -1 and a non-positive count.
 */
package com.evernote.client

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import app.auth.ServiceLevel
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.SyncStatus
import com.obnevio.evertask.R

/**
 * Sync events which can be turned into broadcast intents
 */
sealed class SyncBroadcast(
        open val account: BaseAccount?,
        open val silent: Boolean = false) {

    /**
     * Read from the app context once per event object, when it is constructed. Base class property
     * initializers run before any subclass init block, so the progress statuses below can already
     * call getString on it. It sits outside the primary constructor, so data class equals,
     * hashCode and copy ignore it.
     */
    protected val context: Context = Evernote.getAppContext()

    /**
     * the intent to be sent, or null if there is none
     */
    abstract fun buildIntent(): Intent?

    /**
     * Notifies that a notebook was renamed, carrying
     * guid: the guid of the notebook
     * newNotebookName: the new name of the notebook
     */
    data class NotebookRenamed(override val account: BaseAccount?,
                               val guid: String?,
                               private val newNotebookName: String?) : SyncBroadcast(account) {
        // apply returns the intent itself, so extras added inside the block are part of the
        // returned value.
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.NOTEBOOK_RENAMED")
                        .apply {
                            // Each extra is added only when its value is non-null, so a receiver
                            // may find either key missing.
                            guid?.let { putExtra("notebook_guid", it) }
                            newNotebookName?.let { putExtra("notebook_new_name", it) }
                        }
    }

    /**
     * Notifies that the notebooks got updated
     */
    data class NotebookUpdated(override val account: BaseAccount) : SyncBroadcast(account) {
        /**
         * Carries no extras; the account is held by the event but not written into the intent.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.NOTEBOOK_UPDATED")
    }

    /**
     * Notifies that a linked notebook was updated
     */
    data class LinkedNotebookUpdated(
            override val account: BaseAccount?,
            val guid: String) : SyncBroadcast(account = account) {
        /**
         * Returns null, so this event has no intent, though it still carries the account and guid.
         */
        override fun buildIntent(): Intent? = null
    }

    /**
     * Notifies that the shortcuts got updated
     */
    data class ShortcutsUpdated(override val account: BaseAccount) : SyncBroadcast(account) {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SHORTCUTS_UPDATED")
    }

    /**
     * Sync is starting
     */
    data class SyncStarted(override val account: BaseAccount) : SyncBroadcast(account), ProgressProvider {
        override fun buildIntent(): Intent = Intent("com.obnevio.action.SYNC_STARTED")
        /**
         * Built by a property initializer rather than an init block; it still runs after the base
         * class has set context, and carries only the account and the started text.
         */
        override val progress: SyncStatus = SyncStatus(
                account = account,
                statusMsg = context.getString(R.string.sync_started))
    }

    /**
     * The current session just
     * got logged
     */
    data class SessionLogged(override val account: BaseAccount?,
                             private val count: Int) : SyncBroadcast(account) {
        /**
         * The count is written as an Int extra under its own key.
         */
        override fun buildIntent(): Intent =
                Intent("com.evernote.session.SESSION_LOGGED")
                        .putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
    }

    /**
     * Reports the upload quota ratio
     */
    data class QuotaStatus(
            override val account: BaseAccount?,
            private val uploadRatio: Int) : SyncBroadcast(account) {
        /**
         * The upload ratio is written under the time_taken key, so receivers must read that key to
         * get it.
         */
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.QUOTA_STATUS")
                        .putExtra("time_taken", uploadRatio)
    }

    /**
     * Service level updates detected
     */
    data class ServiceLevelChanged(
            override val account: BaseAccount?,
            private val newServiceLevel: ServiceLevel,
            private val oldServiceLevel: ServiceLevel): SyncBroadcast(account) {
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED").apply {
                    // Only the value of each service level goes into the intent, new and old under
                    // separate keys.
                    putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
                    putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
                }
    }

    /**
     * A new linked notebook is added
     */
    data class LinkedNotebookAdded(override val account: BaseAccount?): SyncBroadcast(account = account) {
        override fun buildIntent(): Intent  = Intent("com.obnevio.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * The sync of an account is completed
     */
    data class AccountSyncCompleted(override val account: BaseAccount): SyncBroadcast(account = account) {
        /**
         * Like LinkedNotebookUpdated, no intent is built for this event.
         */
        override fun buildIntent(): Intent? = null
    }

    /**
     * Notify that a notebook has been deleted locally
     */
    data class NotebookLocalDeleted(override val account: BaseAccount,
                                    private val guid: String) : SyncBroadcast(account) {
        /**
         * The guid is non-null here, so the notebook_guid extra is always present.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED")
                .putExtra("notebook_guid", guid)
    }

    /**
     * Notify that the metadata sync phase is complete
     */
    data class MetadataDone(override val account: BaseAccount,
                            private val firstSync: Boolean) : SyncBroadcast(account), ProgressProvider {
        /**
         * The same firstSync flag is sent as is_first_sync and also picks the status text below.
         */
        override fun buildIntent(): Intent = Intent("com.obnevio.action.METADATA_DONE")
                .putExtra("is_first_sync", firstSync)
        override val progress: SyncStatus = SyncStatus(
                account = account,
                statusMsg = context.getString(if (firstSync) {
                    // A first sync shows the metadata-complete text; any later sync shows the
                    // headers-downloaded text.
                    R.string.sync_meta_complete
                } else {
                    R.string.headers_downloaded
                }))
    }

    /**
     * Notify that a place has been downloaded
     */
    data class PlaceDone(
            override val account: BaseAccount,
            private val index: Int,
            private val count: Int) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus

        /**
         * progress is a val with no initializer, so every branch of this block must assign it
         * exactly once.
         */
        init {
            // An index of -1 means no position, and count must be positive before dividing; index
            // 3 and count 8 give 100 * 3 / 8 = 37, as integer division truncates. index must stay
            // below Int.MAX_VALUE / 100 for the product to fit in an Int.
            progress = if ((index != -1 && count > 0)) {
                val percent = 100 * index / count
                SyncStatus(
                        account = account,
                        progress = percent,
                        statusMsg = context.getString(R.string.downloading_location))
            } else {
                // Out of range, only the account is passed, leaving the percent and the message at
                // SyncStatus defaults.
                SyncStatus(
                        account = account)
            }
        }

        /**
         * index and count are sent as given, including -1 or 0, so receivers see the same values
         * that skipped the percent.
         */
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.PLACE_DONE")
                        .putExtra("index", index)
                        .putExtra("count", count)
    }

    /**
     * Notify that a notebook has been uploaded
     */
    data class NotebookUploaded(
            override val account: BaseAccount,
            private val notebookGuid: String,
            private val oldNotebookGuid: String): SyncBroadcast(account) {
        /**
         * Both guids are non-null, so both extras are always present.
         */
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.NOTEBOOK_UPLOADED")
                        .putExtra("notebook_guid", notebookGuid)
                        .putExtra("old_notebook_guid", oldNotebookGuid)
    }

    /**
     * Notify that a resource has been downloaded
     */
    data class ResourceDone(
            override val account: BaseAccount,
            private val guid: String,
            private val noteGuid: String,
            private val usn: Int,
            private val index: Int,
            private val count: Int,
            private val notebookName: String?,
            val notebookGuid: String?,
            val linkedNotebookGuid: String?) : SyncBroadcast(account), ProgressProvider {

        override val progress: SyncStatus

        init {
            // The prefix is always loaded, so a message exists even when no percent is computed.
            val prefix = context.getString(R.string.notebook_downloading_attachments)
            var status: String = prefix
            if ((index != -1 && count > 0)) {
                // The notebook name is appended only in the in-range case; an out-of-range event
                // shows the bare prefix even when a name is given.
                if (!notebookName.isNullOrBlank()) {
                    // sync_status takes the prefix and the notebook name as its two format
                    // arguments.
                    status = context.getString(R.string.sync_status, prefix, notebookName)
                }
                // For example, index 5 and count 20 give 100 * 5 / 20 = 25.
                val percent = 100 * index / count
                progress = SyncStatus(
                        account = account,
                        progress = percent,
                        statusMsg = status)
            } else {
                // Unlike PlaceDone, this fallback keeps the prefix as its message.
                progress = SyncStatus(
                        account = account,
                        statusMsg = status)
            }
        }

        override fun buildIntent(): Intent {
            val broadcast = Intent("com.obnevio.action.RESOURCE_DONE")
                    .putExtra("guid", guid)
                    .putExtra("note_guid", noteGuid)
                    .putExtra("usn", usn)
                    .putExtra("index", index)
                    .putExtra("count", count)
            // These three extras appear only when non-null; guid, note guid, usn, index and count
            // are always present.
            notebookName?.let { broadcast.putExtra("notebook_name", notebookName) }
            notebookGuid?.let { broadcast.putExtra("notebook_guid", notebookGuid) }
            linkedNotebookGuid?.let { broadcast.putExtra("linked_notebook_guid", linkedNotebookGuid) }
            return broadcast
        }
    }

    /**
     * Notify that a reco has been downloaded
     */
    data class RecoDone(
            override val account: BaseAccount,
            private val guid: String,
            private val noteGuid: String,
            private val index: Int,
            private val count: Int,
            private val notebookName: String?,
            private val linkedNotebookGuid: String?) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus

        init {
            if ((index != -1 && count > 0)) {
                // Unlike ResourceDone, the prefix is loaded only inside the range check, so the
                // fallback status has no message.
                val prefix = context.getString(R.string.notebook_downloading_reco)
                val status: String = if (!notebookName.isNullOrBlank()) {
                    context.getString(R.string.sync_status, prefix, notebookName)
                } else {
                    prefix
                }
                // For example, index 1 and count 4 give 25; index 4 and count 4 give 100.
                val percent = 100 * index / count
                progress = SyncStatus(
                        account = account,
                        progress = percent,
                        statusMsg = status)
            } else {
                progress = SyncStatus(
                        account = account)
            }
        }

        override fun buildIntent(): Intent {
            // notebook_name is put even when null, while linked_notebook_guid is added only when
            // non-null.
            val broadcast = Intent("com.obnevio.action.RECO_DONE")
                    .putExtra("guid", guid)
                    .putExtra("note_guid", noteGuid)
                    .putExtra("index", index)
                    .putExtra("count", count)
                    .putExtra("notebook_name", notebookName)
            linkedNotebookGuid?.let { broadcast.putExtra("linked_notebook_guid", linkedNotebookGuid) }
            return broadcast
        }
    }

    /**
     * Notify that the sync has finished
     */
    data class SyncDone(
            override val account: BaseAccount,
            private val usn: Int,
            val success: Boolean,
            private val syncType: SyncService.SyncType?,
            private val timeFinished: Long,
            private val hasOfflineSearchableChanges: Boolean,
            private val lowMemory: Boolean,
            private val emptyTrashCount: Int) : SyncBroadcast(account, silent = true), ProgressProvider {

        /**
         * This event and SyncError are the only ones here that pass silent = true to the base
         * class.
         */
        override val progress: SyncStatus

        init {
            progress = if (success) {
                // The finish time in milliseconds is formatted twice, once as an abbreviated date
                // without the year and once as an abbreviated time. Both then fill the
                // last_sync_completed template.
                val date = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
                val time = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
                val message: String = String.format(context.getString(R.string.last_sync_completed), date, time)
                // Both outcomes pass progress -1; success uses status 2 and shows the completion
                // date and time.
                SyncStatus(
                        account = account,
                        progress = -1,
                        status = 2,
                        lowMemory = lowMemory,
                        statusMsg = message)
            } else {
                // A failed or stopped sync uses status 3 and a fixed cancelled text; timeFinished
                // is not shown in this case.
                SyncStatus(
                        account = account,
                        progress = -1,
                        status = 3,
                        lowMemory = lowMemory,
                        statusMsg = context.getString(R.string.sync_cancelled))
            }
        }

        override fun buildIntent(): Intent {
            val broadcast = Intent("com.obnevio.action.SYNC_DONE")
                    .putExtra("usn", usn)
                    .putExtra("time_finished", timeFinished)
                    .putExtra("success", success)
                    .putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                    .putExtra("EXTRA_LOW_MEMORY", lowMemory)
            // The sync type goes in as its enum ordinal, so receivers decode it by position in
            // SyncService.SyncType; when it is null the key is absent.
            syncType?.let { broadcast.putExtra("sync_type", it.ordinal) }
            // A negative trash count, such as -1, leaves this extra out, while 0 and above are
            // sent.
            if (emptyTrashCount >= 0) {
                broadcast.putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
            return broadcast
        }
    }

    /**
     * Notify that an error occurred
     */
    data class SyncError(
            override val account: BaseAccount,
            private val message: String? = null,
            private val type: String? = null,
            private val timeFinished: Long = System.currentTimeMillis(),
            private val hasOfflineSearchableChanges: Boolean = false,
            private val lowMemory: Boolean = false,
            private val source: String? = null,
            private val emptyTrashCount: Int = -1,
            private val linkedNotebookGuid: String? = null) : SyncBroadcast(account, silent = true), ProgressProvider {
        /**
         * This overload passes the given type through, and uses -1 for the
         * trash count, which keeps that extra out of the intent.
         */
        constructor(
                account: BaseAccount,
                message: String?,
                type: String?,
                timeFinished: Long,
                hasOfflineSearchableChanges: Boolean,
                lowMemory: Boolean): this(account, message, type, timeFinished, hasOfflineSearchableChanges, lowMemory, null, -1, null)
        /**
         * The short overload stamps the current time and sets both flags to false, matching the
         * primary constructor defaults.
         */
        constructor(
                account: BaseAccount,
                message: String?,
                type: String?): this(account, message, type, System.currentTimeMillis(), false, false, null, -1, null)

        override val progress: SyncStatus

        init {
            // A null message becomes empty text, which the check below treats as having no error.
            var errorMessage: CharSequence = message ?: ""
            // When the network is down, the no-network text replaces whatever message was passed,
            // including null.
            if (DisplayUtils.isNetworkUnavailable(context)) {
                errorMessage = context.getString(R.string.no_network)
            }

            // Same date and time formatting as SyncDone, applied to the failure time.
            val date = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
            val time = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
            // The message passed to this broadcast is shown, or the no-network text in its place
            // when the network is down. A blank or whitespace-only text falls back to the template
            // with no error.
            val finishedMsg = errorMessage.let { finishedMsg ->
                if (finishedMsg.isNotEmpty() && TextUtils.getTrimmedLength(finishedMsg) != 0) {
                    // The template gets the date, the time and the error text as its three
                    // arguments.
                    String.format(context.getString(R.string.last_sync_failed_with_error), date, time, finishedMsg)
                } else {
                    String.format(context.getString(R.string.last_sync_failed_without_error), date, time)
                }
            }

            // The error status is 1, and unlike SyncDone it passes no progress value.
            progress = SyncStatus(
                    account = account,
                    status = 1,
                    lowMemory = lowMemory,
                    statusMsg = finishedMsg)
        }

        override fun buildIntent(): Intent? {
            // The intent carries the raw message, not the no-network or formatted text shown in
            // progress.
            val broadcast = Intent("com.obnevio.action.SYNC_ERROR")
                    .putExtra("time_finished", timeFinished)
                    .putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
                    .putExtra("EXTRA_LOW_MEMORY", lowMemory)
            message?.let { broadcast.putExtra("message", it) }
            type?.let { broadcast.putExtra("type", it) }
            source?.let { broadcast.putExtra("source", it) }
            linkedNotebookGuid?.let { broadcast.putExtra("linked_notebook_guid", it) }
            // Same rule as SyncDone: the trash count is added only when zero or more, and both
            // overloads pass -1, so they never add it.
            if (emptyTrashCount >= 0) {
                broadcast.putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
            return broadcast
        }
    }

    /**
     * Notify that a chunk has been started
     */
    data class ChunkStarted(
            override val account: BaseAccount,
            private val startUsn: Int,
            private val maxUsn: Int,
            private val notebookName: String?,
            private val linkedNotebookGuid: String?,
            private val business: Boolean) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus
        init {
            // A business sync shows the business text whatever the notebook name is; otherwise a
            // non-blank name is appended to the downloading-headers text.
            val status: String = when {
                business -> context.getString(R.string.business_sync_status)
                !notebookName.isNullOrBlank() -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
                else -> context.getString(R.string.downloading_headers)
            }

            // The percent is the chunk's start position over maxUsn; startUsn 250 and maxUsn 1000
            // give 25. Unlike the resource events, the fallback keeps the message.
            progress = if ((startUsn != -1 && maxUsn > 0)) {
                val percent = 100 * startUsn / maxUsn
                SyncStatus(
                        account = account,
                        progress = percent,
                        statusMsg = status)
            } else {
                SyncStatus(
                        account = account,
                        statusMsg = status)
            }
        }

        /**
         * is_business is always present; the name and linked guid are added only when non-null.
         */
        override fun buildIntent(): Intent {
            val broadcast = Intent("com.obnevio.action.CHUNK_STARTED")
                    .putExtra("start_usn", startUsn)
                    .putExtra("max_usn", maxUsn)
                    .putExtra("is_business", business)
            notebookName?.let { broadcast.putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { broadcast.putExtra("linked_notebook_guid", it) }
            return broadcast
        }

    }

    /**
     * Notify that a chunk has been finished
     */
    data class ChunkDone(
            override val account: BaseAccount,
            private val usn: Int,
            private val startUsn: Int,
            private val maxUsn: Int,
            private val notebookName: String?,
            private val linkedNotebookGuid: String?,
            private val business: Boolean) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus
        init {
            // The status text is chosen the same way as in ChunkStarted.
            val status: String = when {
                business -> context.getString(R.string.business_sync_status)
                !notebookName.isNullOrBlank() -> context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
                else -> context.getString(R.string.downloading_headers)
            }

            // The percent is taken from startUsn, as in ChunkStarted, while usn only goes into the
            // intent; startUsn 0 and maxUsn 400 give 0.
            progress = if ((startUsn != -1 && maxUsn > 0)) {
                val percent = 100 * startUsn / maxUsn
                SyncStatus(
                        account = account,
                        progress = percent,
                        statusMsg = status)
            } else {
                SyncStatus(
                        account = account,
                        statusMsg = status)
            }
        }


        override fun buildIntent(): Intent {
            // Adds usn on top of the same extras that ChunkStarted sends.
            val broadcast = Intent("com.obnevio.action.CHUNK_DONE")
                    .putExtra("usn", usn)
                    .putExtra("start_usn", startUsn)
                    .putExtra("max_usn", maxUsn)
                    .putExtra("is_business", business)
            notebookName?.let { broadcast.putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { broadcast.putExtra("linked_notebook_guid", it) }
            return broadcast
        }
    }

    /**
     * Notify that a tag has been uploaded
     */
    data class TagUploaded(
            override val account: BaseAccount,
            private val guid: String,
            private val name: String,
            private val usn: Int,
            private val index: Int,
            private val count: Int) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus

        init {
            // A percent needs more than two items here; index 1 and count 2 take the fallback,
            // which still names the tag but has no percent.
            if (index != -1 && count > 2) {
                val percent = 100 * index / count
                // A percent of 100 or more, such as index 5 and count 5, switches to the
                // all-tags-uploaded text. Below that, uploading_tags is formatted with the tag
                // name.
                progress = if (percent >= 100) {
                    SyncStatus(
                            account = account,
                            progress = percent,
                            statusMsg = context.getString(R.string.tags_uploaded))
                } else {
                    SyncStatus(
                            account = account,
                            progress = percent,
                            statusMsg = context.getString(R.string.uploading_tags, name))
                }
            } else {
                progress = SyncStatus(
                        account = account,
                        statusMsg = context.getString(R.string.uploading_tags, name))
            }
        }

        /**
         * Every extra is always present; index and count are sent even when they skipped the
         * percent.
         */
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.TAG_UPLOADED")
                        .putExtra("guid", guid)
                        .putExtra("name", name)
                        .putExtra("usn", usn)
                        .putExtra("index", index)
                        .putExtra("count", count)
    }

    /**
     * Notify that a resource is being uploaded or has been uploaded
     */
    data class ResourceUploaded(
            override val account: BaseAccount?,
            private val resGuid: String,
            private val noteGuid: String,
            private val isLinked: Boolean,
            private val hash: String,
            private val uploadStatus: Int
    ) : SyncBroadcast(account) {
        /**
         * An upload status of 0 selects the uploading action, and any other value selects the
         * uploaded action. The linked flag is sent as an Int, 1 or 0, not as a Boolean.
         */
        override fun buildIntent(): Intent =
                Intent(if (uploadStatus == 0)
                    "com.obnevio.action.ACTION_RESOURCE_UPLOADING"
                else
                    "com.obnevio.action.ACTION_RESOURCE_UPLOADED")
                        .putExtra("note_guid", noteGuid)
                        .putExtra("guid", resGuid)
                        .putExtra("hash", hash)
                        .putExtra("is_linked_flag", if (isLinked) 1 else 0)
    }

    /**
     * Notify that a note has been uploaded
     */
    data class NoteUploaded(
            override val account: BaseAccount,
            private val guid: String?,
            private val oldGuid: String?,
            private val title: String?,
            private val usn: Int,
            private val index: Int,
            private val count: Int,
            private val noteType: Int,
            private val linkedNotebookGuid: String?,
            private val contentClass: String?,
            private val hash: String?,
            private val editable: Boolean,
            private val noteResourcesUpdated: Boolean,
            private val active: Boolean,
            private val notebookGuid: String?
    ) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus

        init {

            // Uses the same more-than-two threshold as TagUploaded.
            if (index != -1 && count > 2) {
                val percent = 100 * index / count
                // At 100 percent or more, the status is 2 with the notes-uploaded text. Index 3
                // and count 10 give 30, so status 0 is used with uploading_notes formatted with
                // the title.
                progress = if (percent >= 100) {
                    SyncStatus(
                            account = account,
                            progress = percent,
                            status = 2,
                            statusMsg = context.getString(R.string.notes_uploaded))
                } else {
                    SyncStatus(
                            account = account,
                            progress = percent,
                            status = 0,
                            statusMsg = context.getString(R.string.uploading_notes, title))
                }
            } else {
                // Out of range, status 0 and the title text are kept, but no percent is set.
                progress = SyncStatus(
                        account = account,
                        status = 0,
                        statusMsg = context.getString(R.string.uploading_notes, title))
            }
        }

        /**
         * The active flag picks the action, NOTE_UPLOADED when true and NOTE_DELETED when false,
         * with the same extras either way. Nullable values are put without null checks, unlike in
         * ResourceDone.
         */
        override fun buildIntent(): Intent  =
                Intent(if (active) "com.obnevio.action.NOTE_UPLOADED" else "com.obnevio.action.NOTE_DELETED")
                        .putExtra("guid", guid)
                        .putExtra("old_guid", oldGuid)
                        .putExtra("title", title)
                        .putExtra("usn", usn)
                        .putExtra("index", index)
                        .putExtra("count", count)
                        .putExtra("note_type", noteType)
                        .putExtra("linked_notebook_guid", linkedNotebookGuid)
                        .putExtra("CONTENT_CLASS", contentClass)
                        .putExtra("hash", hash)
                        .putExtra("is_editable", editable)
                        .putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
                        .putExtra("notebook_guid", notebookGuid)
    }

    /**
     * Notify that the content has been downloaded
     */
    data class ContentDone(
            override val account: BaseAccount,
            private val guid: String,
            private val usn: Int,
            private val index: Int,
            private val count: Int,
            private val title: String?,
            val notebookGuid: String?,
            private val notebookName: String?,
            val linkedNotebookGuid: String?,
            private val taskType: Int
    ) : SyncBroadcast(account), ProgressProvider {
        override val progress: SyncStatus
        init {
            if ((index != -1 && count > 0)) {
                val percent: Int
                var status = ""
                // taskType 1 or 2 picks its text and computes the percent; any other type keeps an
                // empty text and percent -1 while still inside the range check.
                if (taskType == 1) {
                    status = context.getString(R.string.notebook_downloading_text)
                    percent = 100 * index / count
                } else if (taskType == 2) {
                    status = context.getString(R.string.notebook_downloading_snippets)
                    percent = 100 * index / count
                } else {
                    percent = -1
                }
                // A non-blank name is formatted into sync_status with the chosen text, even when
                // that text stayed empty.
                if (!notebookName.isNullOrBlank()) {
                    status = String.format(context.getString(R.string.sync_status), status, notebookName)
                }
                progress = SyncStatus(
                        account = account,
                        progress = percent,
                        statusMsg = status)
            } else {
                // Out of range, only the account is set.
                progress = SyncStatus(
                        account = account)
            }
        }
        override fun buildIntent(): Intent {
            val broadcast = Intent("com.obnevio.action.CONTENT_DONE")
                    .putExtra("guid", guid)
                    .putExtra("title", title)
                    .putExtra("usn", usn)
                    .putExtra("index", index)
                    .putExtra("count", count)
            notebookGuid?.let { broadcast.putExtra("notebook_guid", it) }
            notebookName?.let { broadcast.putExtra("notebook_name", it) }
            linkedNotebookGuid?.let { broadcast.putExtra("linked_notebook_guid", it) }
            // A negative taskType is left out of the intent; 0, and any value other than 1 or 2,
            // is still sent even though it got no percent.
            if ((taskType >= 0)) {
                broadcast.putExtra("task_type", taskType)
            }
            return broadcast
        }
    }

    /**
     * Notify that a workspace has been uploaded
     */
    data class WorkspaceUploaded(
            override val account: BaseAccount,
            val oldGuid: String,
            val newGuid: String
    ) : SyncBroadcast(account) {
        /**
         * The new guid goes under guid and the old one under old_guid.
         */
        override fun buildIntent(): Intent =
                Intent("com.obnevio.action.WORKSPACE_UPLOADED")
                        .putExtra("guid", newGuid)
                        .putExtra("old_guid", oldGuid)
    }

    /**
     * Implemented by events that also describe sync progress, so their SyncStatus can be read
     * without knowing the subclass. Each implementer fixes progress at construction, so it does
     * not change for that event.
     */
    interface ProgressProvider {
        val progress: SyncStatus
    }
}
