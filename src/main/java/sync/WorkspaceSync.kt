/*
 * Uploads locally stored workspaces to the business service and writes the service's reply back to
 * the local store. syncWorkspace chooses between creating and updating by the usn. Both paths
 * build the outgoing object with toWorkspace and merge the reply over the local row with
 * fromRemote, which clears isDirty. Creation saves the row and replaces the backing notebook guid
 * in one transaction, then posts sync events. An update blanks restricted fields before sending. A
 * failure on one workspace is logged and yields null, and the caller moves on.
 */
package sync

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import errors.ErrorCode
import errors.ServiceException
import com.evernote.android.room.entity.Workspace
import com.evernote.client.BaseAccount
import com.evernote.client.BusinessSession
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.client.SyncBroadcast
import com.evernote.client.SyncManager
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceRepository
import com.evernote.provider.NotebookUtil
import com.evernote.util.NotificationUtil
import logging.Logger2

/** The service's copy of a workspace, built from the locally stored one. */
private fun Workspace.toWorkspace(): space.Workspace {
    val remote = space.Workspace()
    remote.guid = guid
    // Nullable local fields are assigned only when present; otherwise the outgoing field keeps its
    // default.
    contactId?.let { remote.contactId = it }
    remote.name = name
    remote.backingNotebookGuid = backingNotebookGuid
    serviceCreatedTimestamp?.let { remote.serviceCreated = it }
    serviceUpdatedTimestamp?.let { remote.serviceUpdated = it }
    userId?.let { remote.userId = it }
    // The usn travels as updateSequenceNum, and syncWorkspace uses its value to choose between
    // create and update.
    remote.updateSequenceNum = usn
    remote.sharingUpdateCounter = sharingUpdateCounter
    remote.descriptionText = descriptionText
    remote.workspaceType = workspaceType
    return remote
}

/**
 * The local row for a workspace the service returned; restrictions and counters the service did
 * not send are kept from [local].
 */
private fun fromRemote(remote: space.Workspace, local: Workspace): Workspace = local.copy(
    guid = remote.guid ?: local.guid,
    contactId = if (remote.isSetContactId) remote.contactId else local.contactId,
    name = remote.name,
    backingNotebookGuid = remote.backingNotebookGuid ?: local.backingNotebookGuid,
    serviceCreatedTimestamp = if (remote.isSetServiceCreated) remote.serviceCreated else local.serviceCreatedTimestamp,
    serviceUpdatedTimestamp = if (remote.isSetServiceUpdated) remote.serviceUpdated else local.serviceUpdatedTimestamp,
    userId = if (remote.isSetUserId) remote.userId else local.userId,
    usn = remote.updateSequenceNum,
    sharingUpdateCounter = remote.sharingUpdateCounter,
    workspaceRestrictions = remote.restrictions ?: local.workspaceRestrictions,
    isDirty = false,
    descriptionText = remote.descriptionText,
    workspaceType = remote.workspaceType ?: local.workspaceType)

/**
 * Each instance serves one account: the init block fetches its writable database, stores and
 * business session once, and they stay fixed for the instance's lifetime.
 */
class WorkspaceSync(
    private val account: BaseAccount,
    private val syncEventSender: SyncManager,
    private val errorHandler: NotificationUtil) {

    private val workspaceDao: WorkspaceRepository
    private val notebookDao: NotebookUtil
    // Null when the account's session has no business session; createWorkspace and updateWorkspace
    // then return null without contacting the service.
    private val businessSession: BusinessSession?
    private val database: SQLiteDatabase

    init {
        // The !! throws NullPointerException during construction if the account has no database
        // helper.
        database = account.databaseHelper!!.writableDatabase
        workspaceDao = account.workspaceDao()
        notebookDao = account.notebooks()
        businessSession = EvernoteService.getSessionForAccount(account).businessSession
    }

    companion object {

        /**
         * Keyed by account, so it relies on BaseAccount's equals and hashCode; nothing in this
         * class removes entries, so the map grows with each distinct account.
         */
        private val locks = mutableMapOf<BaseAccount, Any>()

        /**
         * Lookup and creation both happen inside synchronized(locks), so two threads asking for
         * the same account at once get the same lock object.
         */
        fun lockFor(account: BaseAccount): Any {
            synchronized(locks) {
                var lock = locks[account]
                if (lock == null) {
                    lock = Any()
                    locks[account] = lock
                }
                return lock
            }
        }

        /**
         * Schedules a workspace backfill: every stored workspace is marked as needing a catch-up,
         * so the next sync fetches it again in full.
         */
        @JvmStatic
        fun initDatabase(account: BaseAccount, db: SQLiteDatabase) {
            // Holding the per-account lock keeps this from overlapping a sync started through
            // syncWithService for the same account.
            synchronized(lockFor(account)) {
                // There is no WHERE clause, so every row in the workspaces table is flagged.
                db.execSQL("UPDATE workspaces SET needs_catch_up = 1")
            }
        }

        @JvmStatic
        fun syncWithService(account: BaseAccount, session: EvernoteSession, context: Context, mode: Int) {
            // The lock covers the startSync call itself, which serializes it with initDatabase for
            // the same account.
            synchronized(lockFor(account)) {
                SyncService.startSync(session, context, account, mode)
            }
        }
    }

    /** The same per-account helpers under the name some callers use. */
    object AccountLocks {
        /**
         * Both members delegate to the companion, so either name uses the same lock map.
         */
        @JvmStatic
        fun lockFor(account: BaseAccount): Any = WorkspaceSync.lockFor(account)

        @JvmStatic
        fun initDatabase(account: BaseAccount, db: SQLiteDatabase) = WorkspaceSync.initDatabase(account, db)
    }

    /** Tells the user a workspace could not be uploaded (logged; the sync continues). */
    private fun notifyUploadFailure(e: Exception, guid: String, name: String?) {
        // It only logs; a null name appears as "null" in the message through string templating.
        Logger2.instance.log(6, null, e, "Workspace upload failed: $guid ($name)")
    }

    private fun createWorkspace(workspace: Workspace): Workspace? {

        // Without a business session nothing is sent, and syncWorkspace passes the null result on
        // unchanged.
        if (businessSession == null) {
            if (Logger2.instance.canLog(5, null)) {
                Logger2.instance.log(5, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        // The reply holds the service-assigned guid and backing notebook guid, which later replace
        // the local ones; fromRemote merges it over the local row.
        val remoteWorkspace = businessSession.createWorkspace(workspace.toWorkspace());
        val newWorkspace = fromRemote(remoteWorkspace, workspace)

        var notebooksChanged = false
        // setTransactionSuccessful is reached only if both the save and the guid replacement
        // finish; otherwise endTransaction rolls back and the exception propagates to
        // syncWorkspace.
        database.beginTransaction()
        try {
            // blockingAwait waits for the save inside the open transaction, and the old local guid
            // is passed alongside the new row.
            workspaceDao.saveWorkspace(newWorkspace, false, workspace.guid, true).blockingAwait()
            notebooksChanged = notebookDao.replaceNotebookGuid(workspace.backingNotebookGuid, newWorkspace.backingNotebookGuid)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // notify only if a notebook guid was replaced
        if (notebooksChanged) {
            syncEventSender.postSyncEvent(SyncBroadcast.ShortcutsUpdated(account))
        }
        // These events are posted after the transaction ends and carry the new and old guids; they
        // are sent even when no notebook guid changed.
        syncEventSender.postSyncEvent(SyncBroadcast.NotebookUploaded(account, newWorkspace.backingNotebookGuid, workspace.backingNotebookGuid))
        syncEventSender.postSyncEvent(SyncBroadcast.WorkspaceUploaded(account, workspace.guid, newWorkspace.guid))
        return newWorkspace
    }

    private fun syncWorkspace(workspace: Workspace): Workspace? {
        var newWorkspace: Workspace? = null
        try {
            // A usn of 0 or -1 goes to createWorkspace, and a usn of 42 goes to updateWorkspace.
            newWorkspace = if (workspace.usn <= 0)
                createWorkspace(workspace)
            else
                updateWorkspace(workspace)
        } catch (e: Exception) {
            if (Logger2.instance.canLog(6, null)) {
                Logger2.instance.log(6, null, e, "Failed to upload workspace!!!! Notifying user and continuing sync...")
            }
            notifyUploadFailure(e, workspace.guid, workspace.name)
        }

        // if the upload fails continue with the sync anyway
        return newWorkspace
    }

    private fun updateWorkspace(workspace: Workspace): Workspace? {

        if (businessSession == null) {
            if (Logger2.instance.canLog(5, null)) {
                Logger2.instance.log(5, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        val restrictions = workspace.workspaceRestrictions

        val remoteWorkspace = workspace.toWorkspace()
        // Restricted fields are nulled only on the outgoing copy; the local workspace keeps its
        // values for the comparison below.
        if (restrictions.isNoUpdateName) {
            remoteWorkspace.name = null
        }
        if (restrictions.isNoUpdateDescription) {
            remoteWorkspace.descriptionText = null
        }
        if (restrictions.isNoUpdateType) {
            remoteWorkspace.workspaceType = null
        }
        val updatedWorkspace = businessSession.updateWorkspace(remoteWorkspace)
        // fromRemote takes the name, description and counters straight from the reply; it falls
        // back to local values for the guid, backing notebook, restrictions and type when those
        // are null, and for other fields the reply leaves unset.
        val newWorkspace = fromRemote(updatedWorkspace, workspace)


        // Unlike in createWorkspace, this save runs outside a transaction and before the
        // restriction check, so the service's values are stored even when a rejection is then
        // reported.
        workspaceDao.saveWorkspace(newWorkspace, false).blockingAwait()

        // This reports denied permission when a restricted field came back different from the
        // local edit; for example, with isNoUpdateName set, a local name "A" and a service name
        // "B", the edit was not applied.
        if (restrictions.isNoUpdateName && newWorkspace.name != workspace.name
            || restrictions.isNoUpdateDescription && newWorkspace.descriptionText != workspace.descriptionText
            || restrictions.isNoUpdateType && newWorkspace.workspaceType != workspace.workspaceType) {


            if (Logger2.instance.canLog(6, null)) {
                Logger2.instance.log(6, null, null, "Not allowed to publish workspace changes")
            }
            notifyUploadFailure(ServiceException(ErrorCode.PERMISSION_DENIED), workspace.guid, workspace.name)

        }

        return newWorkspace
    }

    // The lookup blocks; a missing workspace gives null without any upload, and otherwise the
    // result of syncWorkspace is returned.
    fun syncWorkspaceById(guid: String): Workspace? =
        workspaceDao.findWorkspace(guid)
            .blockingGet()
            ?.let(this::syncWorkspace)


    // It subscribes and discards the Disposable, syncing each workspace as the source emits it,
    // and ignores the results of syncWorkspace.
    @SuppressLint("CheckResult")
    fun observeWorkspaces() {
        workspaceDao.listAllWorkspaces()
            .subscribe { workspace -> syncWorkspace(workspace) }
    }
}
