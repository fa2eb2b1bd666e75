/*
 * Reads and changes the co_space table and the co_space_note, co_space_notebook, co_space_member
 * and notes tables joined to it. Most lookups are cold Observables that run one query when
 * subscribed. Each opens a cursor inside an ObservableCreate block, maps the first row or every
 * row, and closes the cursor in finally or use before emitting one value and completing. Most of
 * them turn a missing row or an exception into a default such as an empty string, -1, false or an
 * empty list. Trash, restore and delete chain the space's own step with the notebook, member and
 * note DAOs through concatWith, so the steps run one after another.
 */
package app.velvitra

import android.content.ContentValues
import android.database.Cursor
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.SyncUsnStore
import com.evernote.publicinterface.ProviderContract
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableJust
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import io.reactivex.Observable
import app.share3.VelviTra
import app.share3.VelviTraRecord
import app.share3.ShareNoteInfo
import app.cydavo.SpaceSql
import model.VelviTra as CoSpace
import model.VelviTraInfo as CoSpaceInfo

/**
 *
 * Dao for co_space table
 *
 */
class VelviTraStore : BaseDao(ProviderContract.CoSpace.CONTENT_URI), AnkoLogger {

    /**
     * Rows are keyed by the guid column; idSelection further down matches on the same column.
     */
    override fun getIdColumn(): String {
        return "guid"
    }

    /**
     * A null guid emits an empty string straight away; otherwise a lookup that finds no row or fails emits an
     * empty string.
     */
    fun getShardIdForNote(guid: String?): Observable<String> {
        if (guid == null) {
            return Observable.just("")
        }
        // The query runs only when the Observable is subscribed, on the subscriber's thread;
        // onAssembly lets any installed RxJava assembly hook see the new Observable.
        return RxJavaPlugins.onAssembly(ObservableCreate<String> {
            var cursor: Cursor? = null
            var shardId: String? = null
            try {
                val dbh = account.databaseHelper
                // The note guid is looked up in co_space_note, and its space_id is joined to
                // co_space.guid; if several rows match, only the first row's shardId is read.
                val sql = "SELECT co_space.shardId FROM co_space " +
                        "JOIN co_space_note " +
                        "ON co_space.guid=co_space_note.space_id " +
                        "WHERE co_space_note.guid=?;"
                cursor = dbh.readableDatabase.rawQuery(sql, arrayOf(guid))
                if (cursor != null && cursor.moveToNext())
                    shardId = cursor.getString(cursor.getColumnIndex("shardId"))
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            // Emission comes after finally, so the cursor is already closed when subscribers run;
            // a null shardId column value is also emitted as an empty string.
            it.onNext(shardId ?: "")
            it.onComplete()
        })
    }

    /**
     * Same contract as getShardIdForNote, but keyed on the space guid itself, so no join is
     * needed: a null spaceId, a missing row or a query error gives an empty string.
     */
    fun getShardIdBySpaceId(spaceId: String?): Observable<String> {
        if (spaceId != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate<String> {
                var cursor: Cursor? = null
                var shardId: String? = null
                try {
                    cursor = account.noteQueryHelper.query(
                            uri,
                            arrayOf("shardId"),
                            "guid=?",
                            arrayOf(spaceId),
                            null
                    )
                    if (cursor != null && cursor.moveToNext()) {
                        // Index 0 works because the projection holds exactly one column, shardId.
                        shardId = cursor.getString(0)
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
                it.onNext(shardId ?: "")
                it.onComplete()
            })
        }
        // Builds the same single-value source that Observable.just builds, used when spaceId is
        // null.
        return RxJavaPlugins.onAssembly(ObservableJust(""))
    }

    /**
     * The empty ShareNoteInfo is replaced only when the join finds a row, so a null guid, a
     * missing note or a query error all emit an object whose fields were never set.
     */
    fun getShareNoteInfo(guid: String?): Observable<ShareNoteInfo> {
        var shareNoteInfo = ShareNoteInfo()
        if (guid != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate<ShareNoteInfo> {
                var cursor: Cursor? = null
                try {
                    val dbh = account.databaseHelper
                    // The note must exist in notes as well as in co_space_note, so a note linked
                    // to a space but absent from notes yields no row; the note_title and note_guid
                    // aliases keep the columns read below unambiguous.
                    val sql = "SELECT co_space.shardId, co_space.owner_user_id, " +
                            "notes.title AS note_title, " +
                            "notes.guid AS note_guid " +
                            "FROM co_space " +
                            "JOIN co_space_note " +
                            "ON co_space.guid=co_space_note.space_id " +
                            "JOIN notes " +
                            "ON co_space_note.guid=notes.guid " +
                            "WHERE co_space_note.guid=?;"
                    cursor = dbh.readableDatabase.rawQuery(sql, arrayOf(guid))
                    if (cursor != null && cursor.moveToNext()) {
                        shareNoteInfo = ShareNoteInfo().also {
                            it.setGuid(cursor.getString(cursor.getColumnIndex("note_guid")))
                            it.setOwnerUserId(cursor.getString(cursor.getColumnIndex("owner_user_id")))
                            it.setShardId(cursor.getString(cursor.getColumnIndex("shardId")))
                            it.setTitle(cursor.getString(cursor.getColumnIndex("note_title")))
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
                it.onNext(shareNoteInfo)
                it.onComplete()
            })
        }
        // With a null guid, the empty ShareNoteInfo made above is emitted at once.
        return Observable.just(shareNoteInfo)
    }

    /**
     * Emits the space's name column, or an empty string for a null spaceId, no row, a null name or
     * a query error.
     */
    fun getSpaceNameBySpaceId(spaceId: String?): Observable<String> {
        if (spaceId != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate<String> {
                var cursor: Cursor? = null
                var spaceName: String? = null
                try {
                    cursor = account.noteQueryHelper.query(
                            uri,
                            arrayOf("name"),
                            "guid=?",
                            arrayOf(spaceId),
                            null
                    )
                    if (cursor != null && cursor.moveToNext()) {
                        spaceName = cursor.getString(cursor.getColumnIndex("name"))
                    }
                } catch (e: Exception) {
                } finally {
                    if (cursor != null) {
                        cursor.close()
                    }
                }
                it.onNext(spaceName ?: "")
                it.onComplete()
            })
        }
        return Observable.just("")
    }

    /**
     * No selection is passed, so the guid of every co_space row, active or trashed, is listed; if
     * a read fails part-way, the guids read so far are still emitted.
     */
    fun listSpaceGuids(): Observable<List<String>> {
        return RxJavaPlugins.onAssembly(ObservableCreate<List<String>> {
            val result = ArrayList<String>()
            var cursor: Cursor? = null
            try {
                cursor = account.noteQueryHelper.query(uri, arrayOf("guid"), null, null, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        result.add(cursor.getString(cursor.getColumnIndex("guid")))
                    }
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            it.onNext(result)
            it.onComplete()
        })
    }

    /**
     * Builds one CoSpace per active space and then runs four more queries for each space, so n
     * spaces cost 1 + 4n queries; elapsed milliseconds are logged after the first query and after
     * the loop.
     */
    fun listVelviTraInfo(): Observable<List<CoSpace>> {
        return RxJavaPlugins.onAssembly(ObservableCreate<List<CoSpace>> {
            val result = ArrayList<CoSpace>()
            var cursor: Cursor? = null
            var cursorTmp1: Cursor? = null
            var cursorTmp2: Cursor? = null
            var cursorTmp3: Cursor? = null
            var cursorTmp4: Cursor? = null
            /*
             * Active spaces first, then per space:
             * notebook count, shared user count, owner and updater names.
             */
            try {
                val startTime = System.currentTimeMillis()
                // Putting co_space_note.is_active=1 in the ON clause rather than in WHERE keeps
                // spaces with no active notes, which get note_count 0. mapSpaceDetail reads
                // owner_user_name and update_user_name, which are later replaced by the per-space
                // name lookups, but it does not read notebook_count or space_user_count.
                val sql = "SELECT co_space.guid, co_space.name, co_space.join_permission, " +
                        "co_space.create_time, co_space.update_time, co_space.owner_user_id, co_space.update_user_id, " +
                        "co_space.owner_user_name AS owner_user_name, " +
                        "co_space.update_user_name AS update_user_name, " +
                        "co_space.notebook_count AS notebook_count, " +
                        "co_space.member_count AS space_user_count, " +
                        "COUNT(DISTINCT co_space_note.guid) AS note_count " +
                        "FROM co_space " +
                        "LEFT JOIN (co_space_note JOIN notes ON co_space_note.guid=notes.guid) " +
                        "ON co_space.guid=co_space_note.space_id AND co_space_note.is_active=1 " +
                        "WHERE co_space.is_active=1 " +
                        "GROUP BY co_space.guid;"

                cursor = account.databaseHelper.readableDatabase.rawQuery(sql, null)
                info { "listVelviTraInfo 1 - " + (System.currentTimeMillis() - startTime) }

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val co_space = mapSpaceDetail(cursor)
                        result.add(co_space)

                        val spaceId = co_space.guid
                        // notebook count
                        cursorTmp1?.close()
                        // The previous iteration's cursor in this slot is closed just before the
                        // slot is reassigned, and the last one is closed in finally, so at most
                        // one cursor per slot is open at a time.
                        cursorTmp1 = account.databaseHelper.readableDatabase.rawQuery(SpaceSql.countSpaceNotebooks(spaceId), null)
                        if (cursorTmp1 != null) {
                            cursorTmp1.moveToFirst()
                            // count is checked after moveToFirst, so an empty result gives 0
                            // instead of reading from a cursor that has no row.
                            co_space.notebookCount = if (cursorTmp1.count > 0) cursorTmp1.getInt(0) else 0
                        }

                        // shared user count
                        cursorTmp2?.close()
                        cursorTmp2 = account.databaseHelper.readableDatabase.rawQuery(SpaceSql.countSpaceMembers(spaceId), null)
                        if (cursorTmp2 != null) {
                            cursorTmp2.moveToFirst()
                            co_space.userCount = if (cursorTmp2.count > 0) cursorTmp2.getInt(0) else 0
                        }

                        // owner and updater names
                        cursorTmp3?.close()
                        // Uses the Int ownerUserId set by mapSpaceDetail; an empty result stores
                        // an empty name in place of the owner_user_name value from the main query.
                        cursorTmp3 = account.databaseHelper.readableDatabase.rawQuery(SpaceSql.userNameQuery(co_space.ownerUserId), null)
                        if (cursorTmp3 != null) {
                            cursorTmp3.moveToFirst()
                            co_space.ownerUserName = if (cursorTmp3.count > 0) cursorTmp3.getString(0) else ""
                        }
                        cursorTmp4?.close()
                        // Same pattern for the last updater, built with userNameQueryAlt from the
                        // Int updateUserId; an empty result also leaves an empty string.
                        cursorTmp4 = account.databaseHelper.readableDatabase.rawQuery(SpaceSql.userNameQueryAlt(co_space.updateUserId), null)
                        if (cursorTmp4 != null) {
                            cursorTmp4.moveToFirst()
                            co_space.updateUserName = if (cursorTmp4.count > 0) cursorTmp4.getString(0) else ""
                        }
                    }

                    info { "listVelviTraInfo 2 - " + (System.currentTimeMillis() - startTime) }
                }

            } catch (e: Exception) {
                // After an exception, the spaces mapped so far are still emitted; the space being
                // processed may keep some values from the main query.
                info { e.toString() }
            } finally {
                // All five cursors are closed here on every path; the closes inside the loop cover
                // only earlier iterations.
                if (cursor != null) cursor.close()
                if (cursorTmp1 != null) cursorTmp1.close()
                if (cursorTmp2 != null) cursorTmp2.close()
                if (cursorTmp3 != null) cursorTmp3.close()
                if (cursorTmp4 != null) cursorTmp4.close()
            }
            it.onNext(result)
            it.onComplete()
        })
    }

    fun listTrashedSpaces(): Observable<List<CoSpaceInfo>> {
        return RxJavaPlugins.onAssembly(ObservableCreate<List<CoSpaceInfo>> {
            /**
             * Note counts (distinct) per space come from co_space_note JOIN notes,
             * then they are mapped onto the trashed spaces.
             */
            val result = ArrayList<CoSpaceInfo>()
            // Maps each space guid to its distinct note count for every space, trashed or not, so
            // one grouped query serves all trashed spaces instead of one query per space.
            val map = HashMap<String, Int>()
            var cursor : Cursor? = null
            var cursorTmp : Cursor? = null
            try {
                cursorTmp = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space_note.space_id, COUNT(DISTINCT co_space_note.guid) AS note_count " +
                                "FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid " +
                                "GROUP BY co_space_note.space_id;",
                        null
                )
                var spaceId : String
                if (cursorTmp != null) {
                    while (cursorTmp.moveToNext()) {
                        spaceId = cursorTmp.getString(cursorTmp.getColumnIndex("space_id"))
                        map[spaceId] = cursorTmp.getInt(cursorTmp.getColumnIndex("note_count"))
                    }
                }

                // Only is_active=0 spaces are listed; the LEFT JOIN gives notebook_count 0 to a
                // space with no co_space_notebook rows, and notebook rows are counted whatever
                // their own state.
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT co_space.guid, co_space.name, co_space.owner_user_id, co_space.update_time, " +
                                "co_space.create_time, COUNT(DISTINCT co_space_notebook.guid) AS notebook_count " +
                                "FROM co_space LEFT JOIN co_space_notebook ON co_space.guid=co_space_notebook.space_id " +
                                "WHERE co_space.is_active=0 GROUP BY co_space.guid;",
                        null
                )
                // Comparing with true ends the loop both on a null cursor and after the last row.
                while (cursor?.moveToNext() == true) {
                    val spaceInfo = mapSpaceInfo(cursor)
                    // A trashed space missing from map gets noteCount 0; for example, map {A=3}
                    // with trashed spaces A and B gives 3 and 0.
                    spaceInfo.noteCount = map[spaceInfo.guid] ?: 0
                    result.add(spaceInfo)
                }
            }
            catch (e : Exception) {

            }
            finally {
                cursor?.close()
                cursorTmp?.close()
            }
            it.onNext(result)
            it.onComplete()
        })
    }

    /**
     * Subscription work goes to JobCreators with this DAO and false; listSpaceModelsWithTrash
     * differs only by passing true.
     */
    fun listSpaceModels(): Observable<List<VelviTraRecord>> {
        return RxJavaPlugins.onAssembly(ObservableCreate(JobCreators(this, false)))
    }

    fun listSpaceModelsWithTrash(): Observable<List<VelviTraRecord>> {
        return RxJavaPlugins.onAssembly(ObservableCreate(JobCreators(this, true)))
    }

    /**
     * concatWith subscribes each step only after the previous one completes, so the space row is
     * trashed first, then its notebooks, members and notes; an error stops the later steps. The
     * second argument names the column compared with spaceId: guid for co_space and space_id for
     * the child tables. Up to four Booleans are emitted.
     */
    fun moveToTrash(spaceId: String): Observable<Boolean> {
        // trash space
        return moveToTrashBySpaceId(spaceId, "guid")
                // trash notebooks
                .concatWith(SpaceNotebookDao().moveToTrashBySpaceId(spaceId, "space_id"))
                // trash space members
                .concatWith(VelviTraMemberRepository().moveToTrashBySpaceId(spaceId, "space_id"))
                // trash all notes
                .concatWith(VelviTraNoteStore().moveToTrashBySpaceId(spaceId, "space_id"))
    }

    /**
     * Runs on the calling thread, unlike the Observable variant; returns null when nothing
     * matches or on error, and the error is logged.
     */
    fun findShardIdByNote(guid: String?): String? {
        var shardId: String? = null
        try {
            // Same join as getShardIdForNote; use closes the cursor even when reading throws, and
            // the error is logged in the catch below.
            account.databaseHelper.readableDatabase.rawQuery(
                    "SELECT co_space.shardId FROM co_space " +
                            "JOIN co_space_note ON co_space.guid=co_space_note.space_id " +
                            "WHERE co_space_note.guid=?;",
                    arrayOf<String?>(guid)
            )?.use { cursor ->
                if (cursor.moveToNext())
                    shardId = cursor.getString(cursor.getColumnIndex("shardId"))
            }
        } catch (e: Exception) {
            error { e.toString() }
        }
        return shardId
    }

    /**
     * owner_user_id is compared as text with the account number. A null spaceId, a missing row or
     * a query error leaves ownerUserId null, and TextUtils.equals treats null as unequal to the
     * non-null account string, so false is emitted.
     */
    fun isSpaceOwner(spaceId: String?): Observable<Boolean> {
        if (spaceId != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate<Boolean> {
                var cursor : Cursor? = null
                var ownerUserId: String? = null
                try {
                    cursor = account.noteQueryHelper.query(
                            uri,
                            arrayOf("owner_user_id"),
                            "guid=?",
                            arrayOf(spaceId),
                            null
                    )
                    if (cursor != null && cursor.moveToNext()) {
                        ownerUserId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
                    }
                }
                catch (e : Exception) {}
                finally {
                    cursor?.close()
                }
                it.onNext(TextUtils.equals(ownerUserId,
                        account.info().accountNumber.toString()))
                it.onComplete()
            })
        }
        return Observable.just(false)
    }

    /**
     * The base delete runs first and cascadeDeletion is subscribed only after it completes, so
     * child rows go after the space row; each step's Booleans are emitted in turn.
     */
    override fun delete(entity: VelviTraRecord): Observable<Boolean> {
        return super.delete(entity)
                .concatWith(cascadeDeletion(entity))
    }

    /**
     * Deletes the space's notebooks, then its notes, then its members, each step starting after
     * the previous one completes.
     */
    override fun cascadeDeletion(entity: VelviTraRecord): Observable<Boolean> {
        return SpaceNotebookDao().deleteBySpaceId(entity.guid)
                .concatWith(VelviTraNoteStore().deleteBySpaceId(entity.guid))
                .concatWith(VelviTraMemberRepository().deleteBySpaceId(entity.guid))
    }

    /**
     * Stamps wall-clock milliseconds, the same unit the mappers read back with getLong.
     */
    override fun stampUpdateTime(cv: ContentValues) {
        cv.put("update_time", System.currentTimeMillis())
    }

    /**
     * Restores in the same order moveToTrash trashes: the space row, then notebooks, members and
     * notes.
     */
    override fun restoreBySpaceId(spaceId: String) = super.restoreBySpaceId(spaceId)
            .concatWith(SpaceNotebookDao().restoreBySpaceId(spaceId))
            .concatWith(VelviTraMemberRepository().restoreBySpaceId(spaceId))
            .concatWith(VelviTraNoteStore().restoreBySpaceId(spaceId))

    /**
     * Unlike the other lookups, a failure here reaches the subscriber through onError. Rows of any
     * state, trashed spaces included, are matched, and only a non-empty stored name counts, so
     * asking about an empty name emits false.
     */
    fun isNameTaken(name: String): Observable<Boolean> = RxJavaPlugins.onAssembly(ObservableCreate<Boolean> { emitter ->
        try {
            var taken = false
            val cursor = account.noteQueryHelper.query(
                    uri, arrayOf("name"),
                    "name=?", arrayOf(name),
                    null
            )
            cursor?.use {
                if (it.moveToNext()) {
                    val spaceName = it.getString(it.getColumnIndex("name"))
                    taken = !spaceName.isNullOrEmpty()
                }
            }
            emitter.onNext(taken)
            emitter.onComplete()
        } catch (t: Throwable) {
            emitter.onError(t)
        }
    })

    /**
     * GROUP BY returns one row per active space owned by the account that has at least one active
     * member, and each row holds that space's active member count.
     */
    fun countSharedSpaces(): Observable<Int> {
        return RxJavaPlugins.onAssembly(ObservableCreate<Int> {
            val list = ArrayList<Int>()
            var cursor: Cursor? = null
            try {
                val accountNumberString = account.info().accountNumber.toString()
                cursor = account.databaseHelper.readableDatabase.rawQuery(
                        "SELECT COUNT(co_space.guid) AS shared_space_count FROM co_space " +
                                "JOIN co_space_member ON co_space.guid=co_space_member.space_id AND co_space_member.is_active=1 " +
                                "WHERE co_space.owner_user_id=? AND co_space.is_active=1 GROUP BY co_space.guid;",
                        arrayOf(accountNumberString)
                )
                if (cursor != null) {
                    while (cursor.moveToNext())
                        list.add(cursor.getInt(cursor.getColumnIndex("shared_space_count")))
                }
            } catch (e: Exception) {
            } finally {
                cursor?.close()
            }
            // Counts only spaces with more than one active member; for example, rows 1, 3 and 2
            // emit 2.
            it.onNext(list.filter { it > 1 }.size)
            it.onComplete()
        })

    }


    /**
     * Emits the space's is_active value, or -1 for a null guid, a missing row or a query error.
     */
    fun getActiveFlag(guid: String?): Observable<Int> {
        if (guid != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate<Int> {
                var cursor: Cursor? = null
                var isActive = -1
                try {
                    cursor = account.noteQueryHelper.query(
                            uri,
                            arrayOf("is_active"),
                            "guid=?", arrayOf(guid),
                            null
                    )
                    if (cursor != null && cursor.moveToNext()) {
                        isActive = cursor.getInt(cursor.getColumnIndex("is_active"))
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
                it.onNext(isActive)
                it.onComplete()
            })
        }
        return Observable.just(-1)
    }

    /**
     * Emits the space's join_permission value as stored, or -1 when no value was read because of a
     * null guid, a missing row or an error.
     */
    fun getJoinPermission(guid: String?): Observable<Int> {
        if (guid != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate<Int> {
                var cursor: Cursor? = null
                var value = -1
                try {
                    cursor = account.noteQueryHelper.query(
                            uri,
                            arrayOf("join_permission"),
                            "guid=?", arrayOf(guid),
                            null
                    )
                    if (cursor != null && cursor.moveToNext()) {
                        value = cursor.getInt(cursor.getColumnIndex("join_permission"))
                    }
                } catch (e: Exception) {
                } finally {
                    cursor?.close()
                }
                it.onNext(value)
                it.onComplete()
            })
        }
        return Observable.just(-1)
    }

    /**
     * Expects a cursor on a row of the listVelviTraInfo query. getColumnIndex returns -1 for a
     * column that is not projected, so every alias read here must appear in that SELECT.
     */
    private fun mapSpaceDetail(cursor: Cursor) : CoSpace {
        val model = CoSpace()
        model.guid = cursor.getString(cursor.getColumnIndex("guid"))
        model.name = cursor.getString(cursor.getColumnIndex("name"))
        model.ownerUserName = cursor.getString(cursor.getColumnIndex("owner_user_name"))
        model.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
        model.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
        model.updateUserName = cursor.getString(cursor.getColumnIndex("update_user_name"))
        model.noteCount = cursor.getInt(cursor.getColumnIndex("note_count"))
        model.ownerUserId = cursor.getInt(cursor.getColumnIndex("owner_user_id"))
        model.updateUserId = cursor.getInt(cursor.getColumnIndex("update_user_id"))

        // owner_user_id is read again as text here, although ownerUserId holds it as an Int;
        // isOwner compares that text with account.userId.
        model.isOwner = TextUtils.equals(
                cursor.getString(cursor.getColumnIndex("owner_user_id")),
                account.userId.toString()
        )
        return model
    }

    /**
     * Fills only the columns the trashed-spaces query selects; the caller sets noteCount from its
     * per-space map.
     */
    private fun mapSpaceInfo(cursor: Cursor) : CoSpaceInfo {
        // A CoSpace is held as CoSpaceInfo, so CoSpace has to be a subtype of CoSpaceInfo for this
        // to compile.
        val model: CoSpaceInfo = CoSpace()

        model.guid = cursor.getString(cursor.getColumnIndex("guid"))
        model.name = cursor.getString(cursor.getColumnIndex("name"))
        model.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"))
        model.createTime = cursor.getLong(cursor.getColumnIndex("create_time"))
        model.notebookCount = cursor.getInt(cursor.getColumnIndex("notebook_count"))

        model.isOwner = TextUtils.equals(
                cursor.getString(cursor.getColumnIndex("owner_user_id")),
                account.userId.toString()
        )
        return model
    }

    /**
     * Matches rows on the same guid column that getIdColumn names.
     */
    override val idSelection: String
        get() = "guid=?"

    /** The user's active spaces (co_space rows with is_active = 1). */
    fun loadCoSpaces(): Observable<List<VelviTra>> = RxJavaPlugins.onAssembly(ObservableCreate<List<VelviTra>> {
        val spaces = ArrayList<VelviTra>()
        try {
            // A null projection requests every column, which VelviTra.fromCursor reads from;
            // is_active is bound as the string "1".
            account.noteQueryHelper.query(uri, null, "is_active=?", arrayOf("1"), null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    spaces.add(VelviTra.fromCursor(cursor))
                }
            }
        } catch (e: Exception) {
            // On an error, the spaces read before the failure are still emitted.
            error { e.toString() }
        }
        it.onNext(spaces)
        it.onComplete()
    })

    /** The stored is_active of space [spaceId] (1 active, 0 in the trash), -1 when there is no such row. */
    fun getActiveState(spaceId: String?): Observable<Int> = RxJavaPlugins.onAssembly(ObservableCreate<Int> {
        var state = -1
        try {
            // Index 0 is is_active, the only projected column; use closes the cursor whether or
            // not a row is found.
            account.noteQueryHelper.query(uri, arrayOf("is_active"), "guid=?", arrayOf(spaceId), null)?.use { cursor ->
                if (cursor.moveToNext()) {
                    state = cursor.getInt(0)
                }
            }
        } catch (e: Exception) {
            error { e.toString() }
        }
        it.onNext(state)
        it.onComplete()
    })

    /**
     * Rolls the stored sync USN back to [usn] and restarts sync when the emitted
     * co-space notebook guid is empty and the stored USN is still newer.
     * Emits false when [usn] is null, negative or above the stored USN.
     */
    fun upgradeSyncUsn(usn: Int?): Observable<Boolean> {
        if (usn != null) {
            val archiveUsn = usn!!
            val usnOfClient = SyncUsnStore.getUsn(account)
            // archiveUsn is checked against the stored USN once when the Observable is built and
            // again inside flatMap when a guid arrives, because the stored value can change in
            // between.
            if (archiveUsn >= 0 && usnOfClient >= archiveUsn) {
                // flatMap runs once for each guid that observeGuid emits, with delayErrors false
                // and unbounded concurrency, and maps each guid to one Boolean.
                return account.notebooks().observeGuid().flatMap({ velviTraNotebookGuid ->
                    if (TextUtils.isEmpty(velviTraNotebookGuid) && SyncUsnStore.getUsn(account) > archiveUsn) {
                        // The USN is written before requestSync is called. For example, with a
                        // stored USN of 120, usn 100 and an empty guid, the store becomes 100 and
                        // true is emitted.
                        SyncUsnStore.setUsn(account, archiveUsn)
                        SyncService.requestSync(Evernote.getAppContext(), null, "Upgrade USN and restartSync")
                    } else {
                        // A non-empty guid, or a stored USN no longer above archiveUsn (for
                        // example both 100), emits false and leaves the store unchanged.
                        return@flatMap Observable.just(false)
                    }
                    Observable.just(true)
                }, false, Int.MAX_VALUE)
            }
        }
        return Observable.just(false)
    }
}
