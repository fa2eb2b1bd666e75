/*
 * Reads and writes workspaces, their notebook links and their memberships in the account's local
 * database, mostly as RxJava streams. Queries are built with ENQueryBuilder or raw SQL, and their
 * rows become entities through the cursor extensions at the end of the file. saveWorkspace inserts
 * or overwrites whole workspaces rows: it compares usns, checks restrictions and validation on the
 * isRemoval path, carries a changed guid into the link and membership tables, and publishes the
 * saved entity on updatesRelay. The aggregate reads (WorkspaceDataObject, notebook items, member
 * avatars) combine several queries, and some of them block on a second query inside a row
 * converter.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.text.TextUtils
import app.auth.NotebookRestrictions
import app.injection.NotebookManager
import app.validation.WorkspaceValidator
import com.evernote.Evernote
import com.evernote.EvernoteException
import com.evernote.android.room.entity.Workspace
import com.evernote.client.BaseAccount
import com.evernote.client.RestrictionsMapper
import com.evernote.client.UserProfileManager
import com.evernote.provider.ContentWriter
import com.evernote.provider.ENQueryBuilder
import com.evernote.ui.avatar.Avatar
import com.evernote.ui.workspace.members.WorkspaceMembersActivity
import com.evernote.util.AppComponents
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import query.StringConverter
import rawquery.QueryErrorHandler
import rawquery.rawQueryForInt
import scheduler.EvernoteSchedulers
import sharing.RecipientType
import types.WorkspacePrivilege
import workspace.WorkspaceMember
import workspace.WorkspaceNotebook
import workspace.WorkspaceRestrictions
import workspace.WorkspaceType

/**
 * Every query and write is scoped to the database of this account, through its databaseHelper or
 * through ENQueryBuilder and ContentWriter calls that are given the account.
 */
class SqlWorkspaceDao(
    val account: BaseAccount
) : WorkspaceRepository {

    /**
     * A hot relay with no replay. Subscribers of getUpdatesRelay receive only the workspaces that
     * saveWorkspace handles after they subscribe.
     */
    private val updatesRelay: PublishRelay<Workspace> = PublishRelay.create()

    /**
     * The workspace is saved as a forced (flush) update with isDirty set and isRemoval true, which
     * turns on the restriction and validation checks in saveWorkspace. The other parameters keep
     * their declared defaults.
     */
    override fun removeWorkspace(workspace: Workspace): Completable {
        return saveWorkspace(
            workspace.copy(isDirty = true),
            true,
            isRemoval = true
        )
    }

    /**
     * Takes exactly the same path as removeWorkspace, so updates also get the dirty flag and the
     * permission checks.
     */
    override fun updateWorkspace(workspace: Workspace): Completable = removeWorkspace(workspace)

    /**
     * Emits nothing (an empty Maybe) when no workspaces row has this guid; otherwise it emits the
     * restriction flags of the first matching row, decoded.
     */
    override fun getRestrictions(workspaceGuid: Guid): Maybe<WorkspaceRestrictions> =
        ENQueryBuilder.db("workspaces")
            .select("workspace_restrictions")
            .where("guid=?")
            .whereArgs(workspaceGuid)
            .executeAsync(account, CursorToWorkspaceRestrictions)
            .firstElement()

    /**
     * Accepts either a linked notebook guid or a plain notebook guid. The lookup turns a
     * remote_notebooks guid into its notebook_guid, and when no row matches it passes the input on
     * unchanged.
     */
    override fun getNotebookRestrictions(linkedNotebookGuid: String): Single<NotebookRestrictions> =
        Single.fromCallable {
            // Runs blocking on the database scheduler named on the subscribeOn call below.
            ENQueryBuilder.db("remote_notebooks")
                .select("notebook_guid")
                .whereEquals("guid", linkedNotebookGuid)
                .execute(account)
                .first(StringConverter.STRING_VALUE)
                .orElse(linkedNotebookGuid)
        }
            .subscribeOn(EvernoteSchedulers.db(false))
            .flatMap {
                // Fails with an error when the resolved notebook is not linked to any workspace,
                // because the called method uses firstOrError.
                getNotebookRestrictionsGivenByWorkspace(it)
            }

    /**
     * Gives the backing_notebook_guid of the workspace, or completes empty when the workspace is
     * unknown.
     */
    override fun findGuid(workspaceGuid: Guid): Maybe<Guid> =
        ENQueryBuilder.db("workspaces")
            .select("backing_notebook_guid")
            .where("guid=?")
            .whereArgs(workspaceGuid)
            .executeAsync(account, StringConverter.STRING_VALUE)
            .firstElement()

    /**
     * Counts only the membership rows whose recipient also has a user_profile row, because the
     * join is an inner join.
     */
    fun countMembers(workspaceGuid: Guid?): Single<Int> {
        // The guid is inlined as an escaped SQL literal instead of a bound argument.
        // sqlEscapeString wraps it in single quotes and doubles any quote inside it, so ab'c
        // becomes 'ab''c'.
        val guidLiteral = DatabaseUtils.sqlEscapeString(workspaceGuid.toString())
        val sql = """
                        SELECT count(*)
                        FROM workspaces_membership w join user_profile u on w.recipient_id=u.user_id
                        WHERE w.workspace_guid=$guidLiteral
                        """.trimIndent()
        return account.rawQueryForInt(sql)
    }

    /**
     * Produces one Avatar per member row, oldest service_created first. The list is collected on
     * the IO scheduler, and errors go to QueryErrorHandler instead of straight to the subscriber.
     */
    override fun listMembers(workspaceGuid: Guid?): Single<List<Avatar>> {
        val guidLiteral = DatabaseUtils.sqlEscapeString(workspaceGuid.toString())
        val sql = """
                        SELECT w.recipient_id, u.photo_url, w.privilege, w.service_created
                        FROM workspaces_membership w join user_profile u on w.recipient_id=u.user_id
                        WHERE w.workspace_guid=$guidLiteral
                        ORDER BY service_created ASC
                        """.trimIndent()

        // AvatarEmitter reads columns 0 to 2 by position, so the SELECT column order above must
        // stay as it is.
        return Observable.create(AvatarEmitter<Avatar>(account, sql, this))
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(QueryErrorHandler<Avatar>(true))
            .toList()
    }

    /**
     * True exactly when getMemberCount finds a workspaces row, because it returns -1 only when no
     * row exists.
     */
    override fun hasBackingNotebook(workspaceGuid: Guid): Single<Boolean> =
        getMemberCount(workspaceGuid).map { it != -1 }

    /**
     * Despite its name, this returns the usn column of the workspaces row, or -1 when there is no
     * row. The callable runs on the subscriber's thread, since no scheduler is set here.
     */
    override fun getMemberCount(workspaceGuid: Guid?): Single<Int> {
        return Single.fromCallable {
            ENQueryBuilder.db("workspaces")
                .select("usn")
                .whereEquals("guid", workspaceGuid)
                .execute(account)
                .first(StringConverter.INT_VALUE)
                .orElse(-1)
        }
    }

    /**
     * Builds the full summary of one workspace and fails when the workspace has no
     * workspaces_to_notebook row, because the inner join then returns no row and firstOrError is
     * used.
     */
    override fun findWorkspaceDataObject(guid: Guid): Single<WorkspaceDataObject> {
        val builder = ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
            .select(
                "count(*)",
                "guid",
                "contact_id",
                "name",
                "backing_notebook_guid",
                "service_created",
                "service_updated",
                "user_id",
                "usn",
                "sharing_update_counter",
                "workspace_restrictions",
                "notebook_restrictions",
                "description_text",
                "workspace_type"
            )
        // Grouping by guid folds the joined rows into one row per workspace, so count(*) counts
        // the notebook links of that workspace.
        builder.groupBy("guid")
        return builder
            .where("guid = ?")
            .whereArgs(guid)
            .executeAsync(account, object : StringConverter<WorkspaceDataObject> {
                override fun convert(cursor: Cursor): WorkspaceDataObject {
                    // Workspace columns that are not in the select list, such as is_dirty, fall
                    // back to the defaults of toWorkspaceEntity.
                    val workspace = cursorToWorkspace(cursor)
                    val restrictions = cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))
                    val workspaceRestrictions = RestrictionsMapper.fromFlags(restrictions)

                    val restrictions2 = cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))
                    val notebookRestrictions = DimensionUtil.restrictionsFromFlags(restrictions2)

                    val workspaceGuid = workspace.guid
                    // Blocks on a second query on whatever thread delivers the cursor rows.
                    val memberCount = countMembers(workspaceGuid).blockingGet()
                    // count(*) minus one. For example, a workspace with three
                    // workspaces_to_notebook rows gives 2.
                    val memberCountWithOwner = cursor.getInt(0) - 1
                    // The note count needs the linked guid of the backing notebook. When the
                    // backing notebook has no remote_notebooks row, linkedGuidOf returns null and
                    // the count is 0.
                    val noteCount = countActiveNotes(linkedGuidOf(workspace.backingNotebookGuid))
                    return WorkspaceDataObject(workspace, memberCountWithOwner, noteCount, memberCount, workspaceRestrictions, notebookRestrictions)
                }
            }).firstOrError()
    }

    /**
     * The same summary as findWorkspaceDataObject, but the workspace is found through one of its
     * notebooks. Here the where clause limits count(*) to the link rows of that one notebook.
     */
    override fun getWorkspaceDataObject(notebookGuid: NotebookGuid): Single<WorkspaceDataObject> {
        val builder = ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
            .select(
                "count(*)",
                "guid",
                "contact_id",
                "name",
                "backing_notebook_guid",
                "service_created",
                "service_updated",
                "user_id",
                "usn",
                "sharing_update_counter",
                "workspace_restrictions",
                "notebook_restrictions"
            )
        builder.groupBy("guid")
        return builder
            .where("guid = workspace_guid AND notebook_guid = ?")
            .whereArgs(notebookGuid)
            .executeAsync(account, object : StringConverter<WorkspaceDataObject> {
                override fun convert(cursor: Cursor): WorkspaceDataObject {
                    // description_text and workspace_type are not selected here, so the entity
                    // gets a null description and the type that toWorkspaceEntity uses by default.
                    val workspace = cursorToWorkspace(cursor)
                    val restrictions = cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))
                    val workspaceRestrictions = RestrictionsMapper.fromFlags(restrictions)

                    val restrictions2 = cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))
                    val notebookRestrictions = DimensionUtil.restrictionsFromFlags(restrictions2)

                    val workspaceGuid = workspace.guid
                    val memberCount = countMembers(workspaceGuid).blockingGet()
                    // Counts only the rows left after the notebook_guid filter, so a single
                    // matching link row gives 1 - 1 = 0.
                    val memberCountWithOwner = cursor.getInt(0) - 1
                    val noteCount = countActiveNotes(linkedGuidOf(workspace.backingNotebookGuid))
                    return WorkspaceDataObject(workspace, memberCountWithOwner, noteCount, memberCount, workspaceRestrictions, notebookRestrictions)
                }
            }).firstOrError()
    }

    /**
     * Despite the name, only rows with is_dirty = 1 are emitted, that is, workspaces saved locally
     * and marked dirty.
     */
    override fun listAllWorkspaces(): Observable<Workspace> =
        ENQueryBuilder.db("workspaces")
            .whereEquals("is_dirty", "1")
            .executeAsync(account, CursorToDirtyWorkspace)

    /**
     * Emits nothing when no row has this guid. The entity is mapped from every column of the row.
     */
    override fun findWorkspace(guid: Guid): Maybe<Workspace> =
        ENQueryBuilder.db("workspaces")
            .whereEquals("guid", guid)
            .executeAsync(account, CursorToWorkspace)
            .firstElement()

    /**
     * The existing row is looked up and updated by workspaceGuid, not by workspace.guid. When the
     * two differ, the guid is renamed in every table that refers to it.
     */
    override fun saveWorkspace(workspace: Workspace,
                               flush: Boolean,
                               workspaceGuid: String,
                               inTransaction: Boolean,
                               isRemoval: Boolean): Completable {
        // Returns the first failing check: a non-null invalid name wins over a non-null invalid
        // description, and null fields are not checked.
        fun fireErrorOrCallBack(): WorkspaceError {
            workspace.name?.let { name: String ->
                if (!WorkspaceValidator.isValidName(name)) {
                    return WorkspaceError.BAD_DATA_FORMAT_NAME
                }
            }
            workspace.descriptionText?.let { desc: String ->
                if (!WorkspaceValidator.isValidDescription(desc)) {
                    return WorkspaceError.BAD_DATA_FORMAT_DESC
                }
            }
            return WorkspaceError.NO_ERROR
        }

        // All steps run synchronously inside one Completable on the scheduler that
        // EvernoteSchedulers.db gives for inTransaction.
        return Completable.fromAction {
            // Blocks on findWorkspace. A missing row gives null here, and that selects the insert
            // branch.
            val oldWorkspace = this.findWorkspace(workspaceGuid).blockingGet()
            val updatedWorkspace = workspace
            // -1 makes any usn of 0 or more count as newer. The else branch only tests this value
            // when a row exists.
            val oldUsn = oldWorkspace?.usn ?: -1
            val dbHelper = requireNotNull(account.databaseHelper) { "no database" }
            val db = dbHelper.writableDatabase
            // A new row is written with replace, so an existing row with the same key would be
            // replaced rather than rejected. No restriction or validation check runs on this
            // branch.
            if (oldWorkspace == null) {
                db.replace("workspaces", null, updatedWorkspace.toContentValues())
                if (!isRemoval) {
                    // The workspace counts as shared with the user when it was neither created by
                    // nor for the current user, and that raises the new-workspaces preference
                    // flag. Example: userId 7 and contactId 9 with account user 5 sets the flag.
                    val isShared =
                            !(updatedWorkspace.userId == account.getUserId() ||
                                    updatedWorkspace.contactId == account.getUserId())
                    if (isShared) {
                        if (Logger.instance.isLoggable(3, null)) {
                            Logger.instance.log(3, null, null, "put(): new workspaces in the database!")
                        }
                        AppComponents.prefs().hasNewWorkspaces().set(true)
                    }
                }
            // An existing row is only overwritten by a newer usn, unless the update is forced.
            } else if (updatedWorkspace.usn > oldUsn || flush) {
                // Example of the usn gate: an old usn of 5 with a new usn of 5 and flush false
                // skips all of this, although the relay below still fires.
                if (isRemoval) {
                    // The checks are tested in a fixed order: description, then name, then type.
                    // Each fails with a bare EvernoteException before anything is written, and
                    // only when the restricted field actually changed.
                    oldWorkspace.workspaceRestrictions.let { oldMetadata ->
                        when {
                            oldMetadata.isNoUpdateDescription
                                    && !TextUtils.equals(oldWorkspace.descriptionText, updatedWorkspace.descriptionText) -> {
                                if (Logger.instance.isLoggable(5, null)) {
                                    Logger.instance.log(5, null, null, "put(): Insufficient permissions to do update")
                                }
                                throw EvernoteException()
                            }
                            oldMetadata.isNoUpdateName
                                    && !TextUtils.equals(oldWorkspace.name, updatedWorkspace.name) -> {
                                if (Logger.instance.isLoggable(5, null)) {
                                    Logger.instance.log(5, null, null, "put(): Insufficient permissions to do update")
                                }
                                throw EvernoteException()
                            }
                            oldMetadata.isNoUpdateType
                                    && oldWorkspace.workspaceType != updatedWorkspace.workspaceType -> {
                                if (Logger.instance.isLoggable(5, null)) {
                                    Logger.instance.log(5, null, null, "put(): Insufficient permissions to do update")
                                }
                                throw EvernoteException()
                            }
                            else -> {}
                        }
                    }

                    // Field validation runs only on the isRemoval path and only for an existing
                    // row, after the permission checks.
                    val callBack = fireErrorOrCallBack()

                    if (callBack != WorkspaceError.NO_ERROR) {
                        if (Logger.instance.isLoggable(5, null)) {
                            Logger.instance.log(5, null, null, "put(): Invalid parameters")
                        }
                        throw WorkspaceException(callBack)
                    }
                }

                // The row is matched on the guid passed in, not on updatedWorkspace.guid.
                // A guid change therefore rewrites the existing row instead of adding a new one.
                db.update("workspaces", updatedWorkspace.toContentValues(), "guid=?", arrayOf(workspaceGuid))

                // When the guid changed, the link and membership rows are moved to the new guid,
                // so later joins on workspace_guid still find them.
                if (!TextUtils.equals(
                                workspaceGuid,
                                updatedWorkspace.guid
                        )) {
                    val contentInValue = ContentValues()
                    contentInValue.put("workspace_guid", updatedWorkspace.guid)
                    db.update("workspaces_to_notebook", contentInValue, "workspace_guid=?", arrayOf(workspaceGuid))

                    val contentMemberValue = ContentValues()
                    contentMemberValue.put("workspace_guid", updatedWorkspace.guid)
                    db.update("workspaces_membership", contentMemberValue, "workspace_guid=?", arrayOf(workspaceGuid))

                    val contentOutValue = ContentValues()
                    contentOutValue.put("new_guid", updatedWorkspace.guid)
                    contentOutValue.put("old_guid", workspaceGuid)
                    contentOutValue.put("usn", 0)
                    // Records the rename with usn 0 in guid_updates, next to the rewritten rows.
                    db.insert("guid_updates", null, contentOutValue)
                }
            }
            // Runs even when the usn gate skipped the write, so subscribers also see workspaces
            // that were not stored.
            updatesRelay.accept(workspace)
        }
                .subscribeOn(EvernoteSchedulers.db(inTransaction))
    }

    /**
     * Emits every workspace flagged needs_catch_up; unlinkWorkspace clears that flag.
     */
    override fun getCurrentWorkspace(): Observable<Workspace> {
        return ENQueryBuilder.db("workspaces")
                .whereEquals("needs_catch_up", "1")
                .executeAsync(account, CursorToWorkspaceCatchUp)
    }

    /**
     * Returns the guid column of the remote notebook that backs the workspace, not a share name.
     * It fails when the workspace or its remote notebook row is missing.
     */
    override fun getWorkspaceName(workspaceGuid: Guid): Single<String> =
        ENQueryBuilder.db("remote_notebooks")
            .select("guid")
            .where("notebook_guid = (SELECT backing_notebook_guid FROM workspaces WHERE guid = ?)")
            .whereArgs(workspaceGuid)
            .executeAsync(account, StringConverter.STRING_VALUE)
            .firstOrError()

    /**
     * Writes workspace_update_count, the column that findMemberCount reads back.
     */
    override fun setMemberCount(workspaceGuid: Guid?, memberCount: Int) {
        val writer = ContentWriter.create(account)
        writer.table("workspaces")
        writer.putInt("workspace_update_count", memberCount)
        writer.where("guid=?", workspaceGuid)
        writer.updateOrLog()
    }

    /**
     * With the flag set, the result is the workspace's notebooks passed through
     * BackingNotebookNameFilter, which is built from the backing_notebook_guid. An unknown
     * workspace gives an empty stream, because findGuid then completes empty.
     */
    override fun createBackingNotebook(
        workspaceGuid: Guid,
        includesWorkspaceRestriction: Boolean
    ): Observable<WorkspaceNotebook> =
        if (includesWorkspaceRestriction) {
            this.findGuid(workspaceGuid)
                .flatMapObservable { guid ->
                    this.createBackingNotebook(workspaceGuid, false)
                            .filter(BackingNotebookNameFilter<WorkspaceNotebook>(guid))
                }
        } else {
            // Every remote notebook linked to the workspace, most recently updated on the service
            // first.
            ENQueryBuilder.db("remote_notebooks rnb join workspaces_to_notebook wtn on rnb.notebook_guid=wtn.notebook_guid")
                .select("rnb.*")
                .where("wtn.workspace_guid=?")
                .whereArgs(workspaceGuid)
                .orderBy("rnb.service_updated DESC")
                .executeAsync(account, CursorToNotebook)
        }


    /**
     * Removes the workspace row, its notebook links and its memberships, each through a separate
     * writer.
     */
    override fun deleteWorkspace(workspaceGuid: Guid) {
        val wsWriter = ContentWriter.create(account)
        wsWriter.table("workspaces")
        wsWriter.where("guid=?", workspaceGuid)
        wsWriter.delete()

        val wtnWriter = ContentWriter.create(account)
        wtnWriter.table("workspaces_to_notebook")
        wtnWriter.where("workspace_guid=?", workspaceGuid)
        wtnWriter.delete()

        deleteMemberships(workspaceGuid)
    }

    /**
     * Despite its name, this replaces all membership rows of the workspace with the given members.
     * The delete and the inserts share one transaction, so a failure in any replace rolls back to
     * the previous members.
     */
    override fun setNotes(guid: Guid, members: List<WorkspaceMember>): Completable =
        Completable.fromAction {
            val db = requireNotNull(account.databaseHelper) { "no database" }.writableDatabase
            try {
                db.beginTransaction()
                deleteMemberships(guid)
                for (member in members) {
                    db.replace("workspaces_membership", null, member.toContentValues())
                }
                // Without this call, endTransaction in the finally block rolls back everything
                // written in the try block.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
                .subscribeOn(EvernoteSchedulers.db(false))

    /**
     * Only clears needs_catch_up, which takes the workspace out of getCurrentWorkspace. The row
     * itself stays.
     */
    override fun unlinkWorkspace(workspaceGuid: Guid) {
        val writer = ContentWriter.create(account)
        writer.table("workspaces")
        writer.putInt("needs_catch_up", 0)
        writer.where("guid=?", workspaceGuid)
        writer.updateOrLog()
    }

    /**
     * The inner join on remote_notebooks drops workspaces whose backing notebook has no remote
     * row. The results are sorted by name, ignoring case.
     */
    override fun listWorkspaceData(): Observable<WorkspaceDataObject> {
        val builder = ENQueryBuilder.db("workspaces w JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid JOIN remote_notebooks rnb ON rnb.notebook_guid=w.backing_notebook_guid")
            .select(
                "count(*)",
                "w.guid",
                "w.contact_id",
                "w.name",
                "w.backing_notebook_guid",
                "w.service_created",
                "w.service_updated",
                "w.user_id",
                "w.usn",
                "w.sharing_update_counter",
                "w.workspace_restrictions",
                "w.notebook_restrictions",
                "rnb.guid AS backing_notebook_remote_guid"
            )
        // One row per workspace, with count(*) counting that workspace's joined notebook link
        // rows.
        builder.groupBy("w.guid")
        return builder
            .orderBy("name COLLATE NOCASE")
            .executeAsync(account, object : StringConverter<WorkspaceDataObject> {

                override fun convert(cursor: Cursor): WorkspaceDataObject {
                    val workspace = cursorToWorkspace(cursor)
                    val backingNotebookRemoteGuid = cursor.getString(
                            cursor.getColumnIndex("backing_notebook_remote_guid")
                    )
                    // A failing note count is logged and replaced by 0, so one broken workspace
                    // does not end the whole stream.
                    val noteCount: Int = try {
                        countActiveNotes(backingNotebookRemoteGuid)
                    } catch (throwable: Throwable) {
                        if (Logger.instance.isLoggable(6, null)) {
                            Logger.instance.log(6, null, throwable, "error while getting note count")
                        }
                        0
                    }
                    // As in findWorkspaceDataObject: three joined rows give 2.
                    val memberCountWithOwner = cursor.getInt(0) - 1
                    val restrictions = cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))
                    val workspaceRestrictions = RestrictionsMapper.fromFlags(restrictions)

                    val restrictions2 = cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))
                    val notebookRestrictions = DimensionUtil.restrictionsFromFlags(restrictions2)
                    // memberCount is 0 at this point. The concatMap below fills it in with
                    // countMembers for each workspace, one at a time, which keeps the name order.
                    return WorkspaceDataObject(workspace,
                            memberCountWithOwner, noteCount, 0, workspaceRestrictions, notebookRestrictions)
                }
            })
            .concatMap { workspaceDataObject ->
                Single.zip(Single.just(workspaceDataObject),
                        countMembers(workspaceDataObject.workspace.guid),
                        io.reactivex.functions.BiFunction<WorkspaceDataObject, Int, WorkspaceDataObject> { wp, memberCount ->
                            wp.copy(memberCount = memberCount)
                        })
                        .toObservable()
            }
    }

    /**
     * Exposes the relay as a plain Observable, so callers can only subscribe to it.
     */
    override fun getUpdatesRelay(): Observable<Workspace> {
        return updatesRelay
    }

    /**
     * Reads the value that setMemberCount stores, and completes empty when the workspace row does
     * not exist.
     */
    override fun findMemberCount(workspaceGuid: Guid?): Maybe<Int> =
        ENQueryBuilder.db("workspaces")
            .select("workspace_update_count")
            .where("guid=?")
            .whereArgs(workspaceGuid)
            .executeAsync(account, StringConverter.INT_VALUE)
            .firstElement()


    /**
     * The intent carries the workspace guid as EXTRA_WORKSPACE_GUID and the account, and it
     * targets WorkspaceMembersActivity.
     */
    override fun getWorkspaceIntent(workspaceGuid: Guid?): Intent {
        val workspacesIntent = Intent()
        workspacesIntent.putExtra("EXTRA_WORKSPACE_GUID", workspaceGuid)
        AppComponents.accountManager().putAccountInIntent(workspacesIntent, account)
        val context = Evernote.getAppContext()
        workspacesIntent.setClass(
                context,
                WorkspaceMembersActivity::class.java
        )
        return workspacesIntent
    }

    /**
     * Returns the guid of the workspace whose backing notebook is backingNotebookGuid, and fails
     * when no workspace uses it.
     */
    override fun getNotebookGuid(backingNotebookGuid: String?): Single<String> = ENQueryBuilder.db("workspaces")
        .select("guid")
        .whereEquals("backing_notebook_guid", backingNotebookGuid)
        .executeAsync(account, StringConverter.STRING_VALUE)
        .firstOrError()

    /**
     * Creates the backing notebook first and then the workspace row, then links them and makes the
     * current user the only manager. Each step blocks on the IO scheduler, and any failure is
     * logged by WorkspaceCreateErrorLogger.
     */
    override fun createWorkspace(name: String,
                        description: String,
                        type: WorkspaceType
    ): Single<CreateWorkspaceResult> =
        Single.fromCallable {
            // The guid is generated locally, before any server contact, and is also passed to
            // createBusinessNotebook2.
            val workspaceGuid = Evernote.randomUuid()
            val nbManager = NotebookManager(account)
            val remoteNotebookGuid = nbManager.createBusinessNotebook2(name, null, false, workspaceGuid, true).blockingGet()
            // The new notebook must already be stored in remote_notebooks under its notebook_guid;
            // otherwise creation fails here.
            val notebook = findNotebook(remoteNotebookGuid)
                ?: throw IllegalStateException("backing notebook $remoteNotebookGuid not stored")
            val userId = account.getUserId()
            val workspace = Workspace(
                guid = workspaceGuid,
                contactId = null,
                name = name,
                backingNotebookGuid = notebook.guid,
                serviceCreatedTimestamp = null,
                serviceUpdatedTimestamp = null,
                userId = userId,
                usn = 0,
                sharingUpdateCounter = 0,
                workspaceRestrictions = WorkspaceRestrictions(),
                notebookRestrictions = NotebookRestrictions(),
                workspaceUpdateCount = 0,
                needsCatchUp = false,
                isDirty = true,
                descriptionText = description,
                workspaceType = type
            )
            // Stores the new row marked dirty with usn 0, through the same saveWorkspace path that
            // updates use.
            removeWorkspace(workspace).blockingAwait()
            // Ties the backing notebook to its workspace, now that the workspace row exists (the
            // notebook was made before it, so createBusinessNotebook2 found no workspace to tie).
            // The workspace's own upload brings the notebook to the service.
            account.notebooks().updateWorkspaceAssociation(remoteNotebookGuid, workspaceGuid, false).blockingAwait()

            val workspaceMember = WorkspaceMember(
                    workspace.guid,
                    RecipientType.USER,
                    userId.toLong(),
                    userId,
                    null,
                    null,
                    null,
                    WorkspacePrivilege.EDIT_AND_MANAGE)
            // The member rows of the new workspace are replaced with a single entry: the
            // current user with EDIT_AND_MANAGE.
            setNotes(workspace.guid, listOf(workspaceMember)).blockingAwait()
            // Returns the entity as built above, not as re-read from the database.
            CreateWorkspaceResult(workspace, notebook)
        }
                .doOnError(WorkspaceCreateErrorLogger)
                .subscribeOn(Schedulers.io())

    /**
     * Lists the workspace's notebooks, each with its active notes, sorted by notebook update time
     * in the direction given by order.
     */
    override fun listNotebookItems(guid: String,
                                   order: SortOrder
    ): Observable<NotebookWorkspaceItem> {
        return Single.fromCallable {
            var items: List<NotebookWorkspaceItem> =
                ENQueryBuilder.db("workspaces w JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid JOIN remote_notebooks r ON wtn.notebook_guid=r.notebook_guid")
                    .select("wtn.notebook_guid", "w.backing_notebook_guid", "r.guid", "r.share_name", "r.service_updated")
                    .whereEquals("w.guid", guid)
                    .execute(account)
                    .list { ItemInWorkspaceRow(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getLong(4)) }
                    .map { itrow ->
                        val notebookGuid = itrow.notebookGuid
                        val backingNotebookGuid = itrow.backingNotebookGuid
                        val linkedNotebookGuid = itrow.linkedNotebookGuid
                        val notebookName = itrow.notebookName
                        var notebookUpdated = itrow.notebookUpdated

                        // Notes are sorted by updated in the requested direction, and notes with
                        // the same time are sorted by title, ignoring case.
                        val notes = ENQueryBuilder.db("linked_notes")
                                .select("title", "guid", "updated")
                                .where("linked_notebook_guid=? AND is_active=1 ")
                                .whereArgs(linkedNotebookGuid)
                                .orderBy(
                                        when (order) {
                                            SortOrder.UPDATED_ASC -> "updated ASC, title COLLATE NOCASE"
                                            SortOrder.UPDATED_DESC -> "updated DESC, title COLLATE NOCASE"
                                        }
                                )
                                .execute(account)
                                .list(NoteWorkspaceItemConverter)
                        // A notebook takes the newest update time among its notes. Example: a
                        // service_updated of 100 with notes at 150 and 120 gives 150. With no
                        // notes, service_updated is kept.
                        if (notes.isNotEmpty()) {
                            notebookUpdated = notes.reduce { latest, note ->
                                if (latest.updatedOn < note.updatedOn) note else latest
                            }.updatedOn
                        }
                        // Marks the notebook that backs the workspace, by comparing the link's
                        // notebook_guid with the workspace's backing_notebook_guid.
                        val isBackingNb = notebookGuid == backingNotebookGuid
                        NotebookWorkspaceItem(notebookName ?: "", linkedNotebookGuid ?: "", notebookUpdated, notes, isBackingNb)
                    }
            // The notebooks are sorted after the map so that they can be ordered by the update
            // time derived from their notes.
            when (order) {
                SortOrder.UPDATED_ASC -> items = items.sortedWith(NotebookUpdatedAscComparator())
                SortOrder.UPDATED_DESC -> items = items.sortedWith(NotebookUpdatedDescComparator())
            }
            items
        }
                .flattenAsObservable(ListIdentity)
                .subscribeOn(try {
                    val dbHelper = requireNotNull(account.databaseHelper) { "no database" }
                    EvernoteSchedulers.forDatabase(dbHelper.writableDatabase)
                } catch (ignore: Exception) {
                    Schedulers.io()
                })
    }

    /**
     * flattenAsObservable needs a mapper to an Iterable; the list is already one, so it is
     * returned as is.
     */
    private object ListIdentity : Function<List<NotebookWorkspaceItem>, List<NotebookWorkspaceItem>> {
        override fun apply(it: List<NotebookWorkspaceItem>) = it
    }

    /**
     * Maps whatever columns the cursor holds; absent columns fall back to the defaults of
     * toWorkspaceEntity.
     */
    private fun cursorToWorkspace(cursor: Cursor): Workspace = cursor.toWorkspaceEntity()

    /** The linked notebook guid (remote_notebooks.guid) of a local notebook guid. */
    private fun linkedGuidOf(notebookGuid: String?): String? =
        ENQueryBuilder.db("remote_notebooks")
            .select("guid")
            .whereEquals("notebook_guid", notebookGuid)
            .execute(account)
            .first(StringConverter.STRING_VALUE)
            .orNull()

    /** The active notes of a linked notebook. */
    private fun countActiveNotes(linkedNotebookGuid: String?): Int {
        // A null guid gives 0 without running a query, and so does a guid with no matching active
        // notes.
        if (linkedNotebookGuid == null) return 0
        return ENQueryBuilder.db("linked_notes")
            .select("count(*)")
            .where("linked_notebook_guid=? AND is_active=1")
            .whereArgs(linkedNotebookGuid)
            .execute(account)
            .first(StringConverter.INT_VALUE)
            .orElse(0)
    }

    /** The remote notebook row whose notebook guid is [remoteNotebookGuid]. */
    private fun findNotebook(remoteNotebookGuid: String): WorkspaceNotebook? =
        ENQueryBuilder.db("remote_notebooks")
            .whereEquals("notebook_guid", remoteNotebookGuid)
            .execute(account)
            .first(CursorToNotebook)
            .orNull()

    /**
     * Fails when the notebook is linked to no workspace. When several workspaces link it, the
     * first row is used.
     */
    fun getNotebookRestrictionsGivenByWorkspace(notebookGuid: NotebookGuid?): Single<NotebookRestrictions> {
        return ENQueryBuilder.db("workspaces JOIN workspaces_to_notebook ON guid = workspace_guid")
                .select("notebook_restrictions")
                .where("notebook_guid = ?")
                .whereArgs(notebookGuid)
                .executeAsync(account, CursorToNotebookRestrictions)
                .firstOrError()
    }

    /**
     * Shared by deleteWorkspace and setNotes.
     */
    private fun deleteMemberships(workspaceGuid: Guid?) {
        val writer = ContentWriter.create(account)
        writer.table("workspaces_membership")
        writer.where("workspace_guid=?", workspaceGuid)
        writer.delete()
    }


    /**
     * The unchecked cast below makes this usable only with T equal to Avatar, as in listMembers.
     */
    class AvatarEmitter<T : Any>(
        val account: BaseAccount,
        val query: String,
        val dao: SqlWorkspaceDao
    ) : ObservableOnSubscribe<T> {

        /**
         * Emits one avatar per row and stops early when the subscriber disposes. Any failure in
         * the query is passed on through tryOnError.
         */
        override fun subscribe(emitter: ObservableEmitter<T>) {
            try {
                val dbHelper = requireNotNull(account.databaseHelper) { "no database" }
                // use closes the cursor even when emitting throws.
                dbHelper.writableDatabase.rawQuery(query, arrayOf<String>()).use { cursor ->
                    if (cursor != null && cursor.count != 0) {
                        // The fourth column, service_created, is not read; it is only used for
                        // ordering.
                        while (cursor.moveToNext() && !emitter.isDisposed) {
                            val avatar = Avatar()
                            avatar.userId = cursor.getInt(0)
                            avatar.photoUrl = cursor.getString(1)
                            avatar.privilege = cursor.getInt(2)

                            // A failed profile lookup is logged, and the avatar is still emitted
                            // without name or email.
                            try {
                                val userProfile = UserProfileManager.getInstance().getProfile(
                                        dao.account, avatar.userId)
                                if (userProfile != null) {
                                    avatar.userInfo = userProfile
                                    avatar.name = userProfile.name
                                    if (userProfile.isSetEmail) {
                                        avatar.email = userProfile.email
                                    }
                                }
                            } catch (exc: Exception) {
                                if (Logger.instance.isLoggable(6, null)) {
                                    Logger.instance.log(6, null, null, "error getting email info for " + avatar.userId)
                                }
                            }

                            // Safe only because T is Avatar in the one place this class is used.
                            @Suppress("UNCHECKED_CAST")
                            emitter.onNext(avatar as T)
                        }
                    }
                }
                // Skipped after disposal, because a disposed emitter should not receive further
                // events.
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            } catch (t: Throwable) {
                // tryOnError does not throw when the subscriber has already gone. The finally
                // block then completes the emitter only if it is still live.
                try {
                    emitter.tryOnError(t)
                } finally {
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
            }
        }
    }

    /**
     * Used both for the stream in createBackingNotebook and for the blocking lookup in
     * findNotebook.
     */
    private object CursorToNotebook : StringConverter<WorkspaceNotebook> {
        override fun convert(it: Cursor) = it.toWorkspaceNotebook()
    }

    private object CursorToWorkspace : StringConverter<Workspace> {
        override fun convert(it: Cursor) = it.toWorkspaceEntity()
    }

    /**
     * Identical to CursorToWorkspace; it is kept as its own converter for getCurrentWorkspace.
     */
    private object CursorToWorkspaceCatchUp : StringConverter<Workspace> {
        override fun convert(it: Cursor) = it.toWorkspaceEntity()
    }

    /**
     * Identical to CursorToWorkspace; it is kept as its own converter for listAllWorkspaces.
     */
    private object CursorToDirtyWorkspace : StringConverter<Workspace> {
        override fun convert(it: Cursor) = it.toWorkspaceEntity()
    }

    /**
     * Reads column 0, so it is only valid for queries whose first column is
     * workspace_restrictions, as in getRestrictions.
     */
    private object CursorToWorkspaceRestrictions : StringConverter<WorkspaceRestrictions> {
        override fun convert(it: Cursor) = RestrictionsMapper.fromFlags(it.getInt(0))
    }

    /**
     * Only logs; the error still reaches the subscriber of createWorkspace.
     */
    private object WorkspaceCreateErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (Logger.instance.isLoggable(6, null)) {
                Logger.instance.log(6, null, e, "Failed to create workspace")
            }
        }
    }

    /**
     * Reads column 0, which matches the single notebook_restrictions column of
     * getNotebookRestrictionsGivenByWorkspace.
     */
    private object CursorToNotebookRestrictions : StringConverter<NotebookRestrictions> {
        override fun convert(cursor: Cursor) =
                DimensionUtil.restrictionsFromFlags(cursor.getInt(0))
    }
}

/** A row of the notebooks-in-workspace query of [SqlWorkspaceDao.listNotebookItems]. */
internal data class ItemInWorkspaceRow(
    val notebookGuid: NotebookGuid?,
    val backingNotebookGuid: NotebookGuid?,
    val linkedNotebookGuid: NotebookGuid?,
    val notebookName: String?,
    val notebookUpdated: Timestamp)

/**
 * Returns null both for a column that is missing from the cursor (index -1) and for an SQL NULL,
 * which lets toWorkspaceEntity map queries that select only some columns.
 */
private fun Cursor.intOrNull(column: String): Int? {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getInt(i)
}

/**
 * Same rules as intOrNull; it gives the nullable service timestamps.
 */
private fun Cursor.longOrNull(column: String): Long? {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getLong(i)
}

/**
 * The null for a missing column also lets toWorkspaceNotebook fall back from notebook_guid to
 * guid, and from notebook_restrictions to permissions.
 */
private fun Cursor.stringOrNull(column: String): String? {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getString(i)
}

/** A workspaces row (all or some of its columns) as the entity. */
internal fun Cursor.toWorkspaceEntity(): Workspace = Workspace(
    guid = stringOrNull("guid") ?: "",
    contactId = intOrNull("contact_id"),
    name = stringOrNull("name"),
    backingNotebookGuid = stringOrNull("backing_notebook_guid") ?: "",
    serviceCreatedTimestamp = longOrNull("service_created"),
    serviceUpdatedTimestamp = longOrNull("service_updated"),
    userId = intOrNull("user_id"),
    usn = intOrNull("usn") ?: 0,
    sharingUpdateCounter = intOrNull("sharing_update_counter") ?: 0,
    workspaceRestrictions = RestrictionsMapper.fromFlags(intOrNull("workspace_restrictions") ?: 0),
    notebookRestrictions = DimensionUtil.restrictionsFromFlags(intOrNull("notebook_restrictions") ?: 0),
    workspaceUpdateCount = intOrNull("workspace_update_count") ?: 0,
    needsCatchUp = (intOrNull("needs_catch_up") ?: 0) != 0,
    isDirty = (intOrNull("is_dirty") ?: 0) != 0,
    descriptionText = stringOrNull("description_text"),
    workspaceType = WorkspaceType.findByValue(intOrNull("workspace_type") ?: 1) ?: WorkspaceType.INVITE_ONLY
)

/** The workspaces row of the entity. */
internal fun Workspace.toContentValues(): ContentValues = ContentValues().apply {
    // Writes every column that toWorkspaceEntity reads, so a row written here reads back as an
    // equal entity. For example, needsCatchUp true is stored as 1 and read back as true, because 1
    // != 0.
    put("guid", guid)
    put("contact_id", contactId)
    put("name", name)
    put("backing_notebook_guid", backingNotebookGuid)
    put("service_created", serviceCreatedTimestamp)
    put("service_updated", serviceUpdatedTimestamp)
    put("user_id", userId)
    put("usn", usn)
    put("sharing_update_counter", sharingUpdateCounter)
    // Restrictions are stored as integer flags; RestrictionsMapper and DimensionUtil decode them
    // again on read.
    put("workspace_restrictions", RestrictionsMapper.toFlags(workspaceRestrictions))
    put("notebook_restrictions", DimensionUtil.restrictionsToFlags(notebookRestrictions))
    put("workspace_update_count", workspaceUpdateCount)
    // Booleans are stored as 1 or 0, matching the is_dirty = 1 and needs_catch_up = 1 filters used
    // by the list queries.
    put("needs_catch_up", if (needsCatchUp) 1 else 0)
    put("is_dirty", if (isDirty) 1 else 0)
    put("description_text", descriptionText)
    // The type is stored as its numeric value. On read, a missing value becomes 1, and an unknown
    // value becomes INVITE_ONLY.
    put("workspace_type", workspaceType.value)
}

/** A remote_notebooks row as a workspace notebook. */
internal fun Cursor.toWorkspaceNotebook(): WorkspaceNotebook = WorkspaceNotebook(
    guid = stringOrNull("notebook_guid") ?: stringOrNull("guid") ?: "",
    name = stringOrNull("share_name"),
    isShared = intOrNull("shared_notebook_id")?.let { it != 0 },
    syncMode = intOrNull("sync_mode") ?: 0,
    restrictions = intOrNull("notebook_restrictions") ?: intOrNull("permissions")
)
