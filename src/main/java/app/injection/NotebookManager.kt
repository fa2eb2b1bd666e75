/*
 * Creates personal and business notebooks and edits existing ones, each as a Single that does its
 * blocking provider and DAO work on the io scheduler. Each path first checks the name and stack
 * against NOTEBOOK_REGEX, then builds ContentValues and writes them through the account's
 * provider. Business notebooks also resolve a workspace, whose restrictions can block creation or
 * narrow the stored permission flags. After the work, every path broadcasts a local notebook
 * update, whether it succeeded or failed. Creation always starts a sync after the insert, and an
 * update starts one only when it reports success.
 */
package app.injection

import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.BaseAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SpinnerEventsListener
import com.evernote.client.SyncService
import com.evernote.database.dao.DimensionUtil
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.CursorRow
import com.evernote.util.AppComponents
import com.evernote.android.room.entity.Workspace
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers as IoSchedulers
import workspace.WorkspaceRestrictions
import app.auth.CanMoveRestrictions
import app.auth.CanMoveStatus
import app.broadcast.sendEvernoteBroadcast
import logging.Logger2
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import java.util.regex.Pattern

class NotebookManager(private val account: BaseAccount) {

    private companion object {
        // 1 to 100 characters, no control characters or line breaks, no leading or trailing spaces
        const val NOTEBOOK_REGEX = "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$"
    }

    /**
     * Builds the update intent with the account extra, the guid, the name and the flag sent as
     * EXTRA_IS_NEW_NOTEBOOK. Every caller in this class passes true for the flag, and on the error
     * path the guid is null.
     */
    private fun broadcastNotebookUpdated(guid: String?, name: String?, isInvited: Boolean) {
        val context = Evernote.getAppContext()
        val intent = Intent("com.notesapp.action.NOTEBOOK_LOCAL_UPDATED").apply {
            AppComponents.accountManager().addAccountExtraToIntent(this, account)
            putExtra("guid", guid)
            putExtra("EXTRA_IS_NEW_NOTEBOOK", isInvited)
            putExtra("name", name)
        }
        context.sendEvernoteBroadcast(intent)
    }

    /**
     * Requests a sync with fixed options. The string passed as the last argument names this class
     * as the caller.
     */
    private fun startSyncService() {
        val context = Evernote.getAppContext()
        val options = SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP)
        SyncService.startSync(context, options, "Evernote service(1)," + NotebookManager::class.java.name)
    }

    /**
     * A null guid returns null without touching the workspaces. Otherwise this blocks on findGuid,
     * so it may only be called from the io-scheduled bodies below.
     */
    private fun findStackByGuid(guidStack: String?): String? = guidStack?.let {
        account.workspaces().findGuid(guidStack).blockingGet()
    }

    /**
     * Emits the new row's notebook_guid. The steps run in this order: validation, building the
     * values, applying workspace restrictions, the insert, the workspace association, then
     * success, counts, offline and sync. The broadcast attached below runs on both success and
     * error.
     */
    fun createBusinessNotebook2(name: String,
                                stack: String?,
                                allowExternalAccess: Boolean,
                                workspaceGuid: String?,
                                linkedNotebookSynced: Boolean): Single<String> =
            RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate<String>(SingleOnSubscribe<String> { emitter ->

                if (Logger2.instance.isLoggable(3, null)) {
                    Logger2.instance.log(3, null, null,
                            "createBusinessNotebook()::name=$name::stack=$stack")
                }

                // A null stack is allowed, but an empty string fails, because the pattern needs at
                // least one character. For example, "Plans" passes, while "Plans " and " Plans"
                // fail.
                if (!Pattern.compile(NOTEBOOK_REGEX).matcher(name).matches() ||
                        stack != null && !Pattern.compile(NOTEBOOK_REGEX).matcher(stack).matches()) {
                    emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                    return@SingleOnSubscribe
                }

                val values = EvernoteService.createLinkedNotebookValues(name, stack, account, allowExternalAccess)
                val now = System.currentTimeMillis()
                // All three timestamps share one `now`, so the created and updated times are equal
                // and the ordering value matches them.
                values.put("nb_order", now)
                values.put("service_created", now)
                values.put("service_updated", now)

                // A notebook that is already synced is stored as clean, with usn 1, rather than as
                // a pending local change.
                if (linkedNotebookSynced) {
                    values.put("dirty", false)
                    values.put("usn", 1)
                }

                // With a null or unresolved workspaceGuid there is no workspace. In that case the
                // restriction checks and the later association are both skipped.
                val workspaceNotebookGuid = findStackByGuid(workspaceGuid)
                val workspace: Workspace? = workspaceNotebookGuid?.let {
                    account.workspaceDao().findWorkspace(it).blockingGet()
                }
                val workspaceRestrictions: WorkspaceRestrictions? = workspace?.workspaceRestrictions
                workspaceRestrictions?.let {
                    if (it.isNoCreateNotebooks) {
                        emitter.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                        return@SingleOnSubscribe
                    }
                    // The stored permission flags are decoded, only further restrictions are
                    // added, and the result is encoded back. For example, a workspace with
                    // isNoManageShares adds three share limits to whatever the defaults already
                    // contain.
                    val permissionsFromValues = values.getAsInteger("permissions")
                    val notebookRestrictions = DimensionUtil.restrictionsFromFlags(permissionsFromValues)
                    if (it.isNoCanMoveNotebook) {
                        notebookRestrictions.setCanMoveToContainerRestrictions(CanMoveRestrictions().also { moveRestrictions ->
                            moveRestrictions.setCanMoveToContainer(CanMoveStatus.INSUFFICIENT_CONTAINER_PRIVILEGE)
                        })
                    }
                    if (it.isNoManageShares) {
                        notebookRestrictions.setNoShareNotes(true)
                        notebookRestrictions.setNoShareNotesWithBusiness(true)
                        notebookRestrictions.setNoCreateSharedNotebooks(true)
                    }
                    values.put("permissions", DimensionUtil.restrictionsToFlags(notebookRestrictions))
                }

                // If the subscriber has already disposed, nothing is inserted and nothing is
                // emitted.
                if (!emitter.isDisposed) {
                    if (account.provider().insert(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, values) != null) {
                        // The association reads notebook_guid from the same values used for the
                        // insert, so it only runs after a successful insert.
                        workspaceNotebookGuid?.let {
                            account.notebooks().updateWorkspaceAssociation(values.getAsString("notebook_guid"),
                                                    workspaceNotebookGuid, true)
                                    .blockingAwait()
                        }
                        val guid = values.getAsString("notebook_guid")
                        // Success is emitted before the count refresh, the offline flag and the
                        // sync. This means the subscriber already has the guid while those side
                        // effects are still running.
                        emitter.onSuccess(guid)
                        Evernote.updateCountsInBackground(account, true, false, false, false, false, false)

                        if (allowExternalAccess) {
                            // This call passes true as the second argument, while createNotebook
                            // passes false.
                            account.notebooks().setOffline(guid, true, true)
                        }
                        startSyncService()
                    } else {
                        emitter.tryOnError(IllegalStateException("Couldn't create business notebook"))
                    }
                }
            })).subscribeOn(IoSchedulers.io())
                    .doOnError { error ->
                        if (Logger2.instance.isLoggable(5, null)) {
                            // Errors are logged at level 5 only when that level is enabled. The
                            // broadcast below still runs, with a null guid.
                            Logger2.instance.log(5, null, error, "Couldn't create business notebook $name")
                        }
                    }
                    .doOnEvent { guid, error ->
                        broadcastNotebookUpdated(guid, name, true)
                    }

    /**
     * Follows the same flow as the business path but writes to the notebooks table. It reads the
     * new guid from the "guid" key and has no workspace or restriction step.
     */
    fun createNotebook(name: String, stack: String?, allowExternalAccess: Boolean): Single<String> =
            RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate<String>(SingleOnSubscribe<String> { emitter ->
                if (!Pattern.compile(NOTEBOOK_REGEX).matcher(name).matches() ||
                        stack != null && !Pattern.compile(NOTEBOOK_REGEX).matcher(stack).matches()) {
                    emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                    return@SingleOnSubscribe
                }

                val now = System.currentTimeMillis()
                val values = EvernoteService.createNotebookValues(name, stack, allowExternalAccess)
                values.put("nb_order", now)
                values.put("service_created", now)
                values.put("service_updated", now)

                if (!emitter.isDisposed) {
                    val uri = account.provider().insert(ProviderContract.NotebookUris.NOTEBOOKS_URI, values)

                    if (uri != null) {
                        val guid = values.getAsString("guid")
                        emitter.onSuccess(guid)

                        Evernote.updateCountsInBackground(account, true, false, false, false, false, false)
                        if (allowExternalAccess) {
                            account.notebooks().setOffline(guid, false, true)
                        }
                        startSyncService()
                    } else {
                        emitter.tryOnError(IllegalStateException("Couldn't create notebook"))
                    }
                }
            })).subscribeOn(IoSchedulers.io())
                    .doOnError { error ->
                        if (Logger2.instance.isLoggable(5, null)) {
                            Logger2.instance.log(5, null, error, "Couldn't create notebook $name")
                        }
                    }
                    .doOnEvent { guid, error ->
                        broadcastNotebookUpdated(guid, name, true)
                    }

    /**
     * Emits true only when a row changed. Every error, including a name that fails the regex,
     * becomes false through onErrorReturn, so subscribers never receive an error.
     */
    fun updateNotebook(notebookGuid: String, name: String, stack: String?,
                       isBusinessOrShared: Boolean, stackGuid: String?): Single<Boolean> =
            RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate<Boolean>(SingleOnSubscribe<Boolean> { emitter ->
                if (!Pattern.compile(NOTEBOOK_REGEX).matcher(name).matches() ||
                        stack != null && !Pattern.compile(NOTEBOOK_REGEX).matcher(stack).matches()) {
                    emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
                    return@SingleOnSubscribe
                }

                // The name is added later under a key that depends on the branch: share_name for
                // linked notebooks, name for personal ones.
                val values = ContentValues()
                values.put("stack", stack)
                values.put("dirty", true)

                var rowsUpdated = false
                if (isBusinessOrShared) {

                    // Reads the current share name and stack, so that only fields that really
                    // changed are marked dirty. If no row is found, neither flag is set.
                    // TextUtils.equals treats two nulls as equal, so changing the stack from
                    // "Work" to null sets stack_dirty, but null to null does not.
                    ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.getLinkedNotebookUri((notebookGuid)))
                            .projection("share_name", "stack")
                            .execute(account)
                            .firstOrNull(CursorRow.CONVERTER)
                            ?.let {
                                val shareName = it.getString(0)
                                val oldStack = it.getString(1)
                                if (!TextUtils.equals(shareName, name)) {
                                    values.put("share_name_dirty", true)
                                }
                                if (!TextUtils.equals(oldStack, stack)) {
                                    values.put("stack_dirty", true)
                                }
                            }

                    values.put("share_name", name)

                    // The listener is told about the change before the backing-notebook check. It
                    // is therefore notified even when the update is refused.
                    SpinnerEventsListener.onNotebookUpdated(account, notebookGuid, name, stack)

                    // Taken before the update below, so a backing notebook has no row changed
                    // when this check returns false.
                    val stackGuidBeforeModification = account.notebooks().getWorkspaceGuid(notebookGuid)
                    val beforeBackingNotebookGuid = stackGuidBeforeModification?.let { account.workspaces().findGuid(it).blockingGet() }

                    // A notebook that backs its own workspace stack must not be moved, so the
                    // result is false and no rows are updated.
                    if(beforeBackingNotebookGuid != null) {
                        //Backing notebooks cannot be edited
                        val beforeBackingNotebook = account.workspaces().findWorkspace(stackGuidBeforeModification!!).blockingGet()
                        if(beforeBackingNotebook != null && TextUtils.equals(beforeBackingNotebook.backingNotebookGuid, notebookGuid)) {
                            if (Logger2.instance.isLoggable(6, null)) {
                                Logger2.instance.log(6, null, null, "Cannot edit backing notebook! exiting")
                            }
                            // A refusal emits false, so the sync below is skipped while the
                            // broadcast still runs.
                            emitter.onSuccess(false)
                            return@SingleOnSubscribe
                        }
                    }

                    // The update matches on guid. rowsUpdated becomes true only when at least one
                    // row changed.
                    if (account.provider().update(
                            ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                            values, "guid=?", arrayOf(notebookGuid)) > 0) {
                        rowsUpdated = true
                    }

                    // The new association is resolved from stackGuid. If it differs from the old
                    // one, including when either side is null, the association is rewritten.
                    // Moving out of a workspace passes null, and this happens even when no row was
                    // updated.
                    val afterBackingNotebookGuid = findStackByGuid(stackGuid)

                    if (!TextUtils.equals(beforeBackingNotebookGuid, afterBackingNotebookGuid)) {
                        account.notebooks().updateWorkspaceAssociation(notebookGuid, afterBackingNotebookGuid, true).blockingAwait()
                    }

                    emitter.onSuccess(rowsUpdated)
                } else {
                    // The personal path stores the name directly. Besides the stack, it sets only
                    // the general dirty flag and no per-field flags.
                    values.put("name", name)

                    if (account.provider().update(
                            ProviderContract.NotebookUris.NOTEBOOKS_URI,
                            values, "guid=?", arrayOf(notebookGuid)) > 0) {
                        rowsUpdated = true
                    }
                    emitter.onSuccess(rowsUpdated)
                }
            })).subscribeOn(IoSchedulers.io())
                    .onErrorReturn { error ->
                        if (Logger2.instance.isLoggable(6, null)) {
                            Logger2.instance.log(6, null, error, "Cannot update notebook with guid: $notebookGuid")
                        }
                        false
                    }
                    .doOnSuccess { success ->
                        if (success) {
                            // Only a true result triggers a sync, so refused, unchanged or failed
                            // updates do not sync.
                            startSyncService()
                        }
                    }
                    .doOnEvent { item, error ->
                        broadcastNotebookUpdated(notebookGuid, name, true)
                    }
}
