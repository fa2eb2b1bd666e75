/*
 * Reads and updates rows that tie a note guid to a co-space, and answers questions about that tie:
 * the note's space and notebook, its active flag, the user's role, ownership, user count and title
 * search. Most reads are built from ObservableCreate passed through RxJavaPlugins.onAssembly,
 * which is what Observable.create does, so no query runs until subscription, and each then emits
 * one value and completes. Single-table lookups go through the account's content provider on this
 * store's uri, while joins run raw SQL on the account's readable database. Null guids and caught
 * exceptions become fixed fallbacks, such as an empty list, ("", ""), 0, -1 or false, instead of
 * an error.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import app.share3.VelviTraNote
import app.share3.NoteSearchInfo
import app.share3.SearchInfo
import app.cydavo.SpaceSql
import app.util.CommonUtils
import com.evernote.publicinterface.ProviderContract
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.internal.operators.observable.ObservableJust
import model.NoteItem
import io.reactivex.plugins.RxJavaPlugins as ErrorHandlers
import io.reactivex.ObservableOnSubscribe as EmitterSource
import io.reactivex.Observable as Observable2
import kotlin.Pair as Pair2
import java.util.Collections

/**
 * The uri and account used by every method come from BaseDao; the provider rows read here carry
 * guid, space_id, space_notebook_guid and is_active columns.
 */
class VelviTraNoteStore : BaseDao(ProviderContract.VelviTraNote.CONTENT_URI, null, 2) {
    companion object {
        /**
         * flags 的 0x2 位被设置时以当前账户的用户 id 查询，否则 userId 为 null。
         */
        fun getRoleAndSpaceIdByNote(store: VelviTraNoteStore, noteGuid: String?, userId: String?, flags: Int): Observable2<Pair2<Int, String>> {
            // With flags 3, 3 and 0x2 is 2, so the current account's user id, turned into a
            // string, is matched; with flags 1 the result is 0 and null is passed on as the user
            // id.
            return store.queryRoleAndSpaceId(noteGuid, flags.and(0x2).takeIf { it != 0 }?.let { store.account.getUserId().toString() })
        }
    }

    /**
     * 查询指定 noteGuid 与 userId 对应的 (role, spaceId)。
     * @param noteGuid 笔记 GUID
     * @param userId 用于匹配 user_id
     * @return Pair2(role, spaceId) 的 Observable2
     */
    fun queryRoleAndSpaceId(noteGuid: String?, userId: String?): Observable2<Pair2<Int, String>> {
        // (0, "") is the answer for a null guid, for no matching member row and for a failed
        // query, so getRoleInSpaceByNote sees role 0 in all those cases.
        val default = Pair2(0, "")
        var result = default
        if (noteGuid == null) {
            return Observable2.just(default)
        }
        // The emitter body runs on whichever thread subscribes, so callers pick the thread with
        // subscribeOn, and the query is run again for every subscription.
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var cursor: Cursor? = null
            try {
                val accountDb = account.databaseHelper.readableDatabase
                // Follows the note to its space and then to that space's member row for the given
                // user, so a row exists only when that user is a member of the space holding the
                // note.
                val sql = "SELECT co_space_member.role, co_space_member.space_id FROM co_space_member JOIN co_space ON co_space_member.space_id=co_space.guid JOIN co_space_note ON co_space.guid=co_space_note.space_id WHERE co_space_note.guid=? AND co_space_member.user_id=?;"
                val args = arrayOf(noteGuid, userId)
                cursor = accountDb.rawQuery(sql, args)
                // Only the first row is used; the query has no ORDER BY, so with several matches
                // the chosen one follows SQLite's row order.
                if (cursor != null && cursor.moveToNext()) {
                    val role = cursor.getInt(cursor.getColumnIndex("role"))
                    val spaceId = cursor.getString(cursor.getColumnIndex("space_id"))
                    result = Pair2(role, spaceId)
                }
            } catch (ignore: Exception) {
            } finally {
                cursor?.close()
            }
            // Reached after success, after no row and after a caught exception alike, so the
            // subscriber always gets one pair rather than an error from the query.
            emitter.onNext(result)
            emitter.onComplete()
        }))
    }

    /**
     * 列出所有有效笔记的 guid 列表
     */
    fun listAllNoteGuids(): Observable2<List<String>> {
        // Passing 1 lists only rows with is_active=1; GuidListMapper then drops the space ids and
        // keeps the cursor's guid order.
        return CommonUtils.withEmptyListFallback(
            listNoteGuidAndSpaceIds(1).map { GuidListMapper.apply(it) },
            "listAllNoteGuidsInCoSpac\u2026(Collections.emptyList())"
        )
    }

    /**
     * 查询笔记 guid 与空间 id 的映射列表（可按激活状态过滤）
     */
    fun listNoteGuidAndSpaceIds(active: Int?): Observable2<List<Pair2<String, String>>> {
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            val outList = ArrayList<Pair2<String, String>>()
            var cursorLocal: Cursor? = null
            try {
                // With a null active the selection stays empty and adds no is_active condition;
                // with active 1 it becomes is_active=? bound to "1".
                var selection = ""
                var args = arrayOf("")
                if (active != null) {
                    selection = "is_active=?"
                    args = arrayOf(active.toString())
                }
                // Goes through the account's content provider on this store's uri, reading only
                // guid and space_id, with no sort order.
                cursorLocal = account.provider().query(
                    uri,
                    arrayOf("guid", "space_id"),
                    selection,
                    args,
                    null
                )
                // Each row becomes a (guid, space_id) pair in cursor order; a guid with rows in
                // two spaces yields two pairs.
                cursorLocal?.let { c ->
                    while (c.moveToNext()) {
                        val guidStr = c.getString(c.getColumnIndex("guid"))
                        val spaceStr = c.getString(c.getColumnIndex("space_id"))
                        outList.add(Pair2(guidStr, spaceStr))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            // outList is not cleared in the catch, so rows read before an exception are still
            // emitted.
            emitter.onNext(outList)
            emitter.onComplete()
        }))
    }

    /**
     * 列出指定 spaceGuid 下所有笔记（非激活过滤的查询）
     */
    fun listNotesInSpace(spaceGuid: String?): Observable2<List<NoteItem>> = queryNotesBySpaceId(spaceGuid, false)

    /**
     * 根据 spaceGuid 查询笔记，支持按激活状态过滤
     */
    fun listNotesInSpaceWithActive(spaceGuid: String?, active: Boolean): Observable2<List<NoteItem>> = queryNotesBySpaceIdFiltered(spaceGuid, false, active)

    /**
     * 列出 space 回收站（已删除）笔记 guid 列表
     */
    fun listTrashSpaceNoteGuids(spaceGuid: String?): Observable2<List<String>> {
        val list = ArrayList<VelviTraNote>()
        // A null space skips SpaceNoteSubscriber and emits the still empty list, which maps to an
        // empty guid list.
        if (spaceGuid == null) return ErrorHandlers.onAssembly(ObservableJust<List<VelviTraNote>>(list)).map(NoteGuidMapper)
        // SpaceNoteSubscriber receives this store, false, the space guid and the list; what it
        // emits is turned into guids by NoteGuidMapper, which skips notes whose guid is null.
        return ErrorHandlers.onAssembly(ObservableCreate(SpaceNoteSubscriber(this, false, spaceGuid, list))).map(NoteGuidMapper)
    }

    /**
     * 查询指定空间下激活笔记的 guid 及 state_mask 列表
     */
    fun listNoteGuidAndStateMasks(spaceGuid: String?): Observable2<List<Pair2<String, Int>>> {
        // The list is created inside the emitter, so every subscription starts from an empty
        // list.
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            val outList = ArrayList<Pair2<String, Int>>()
            // TextUtils.isEmpty treats both null and "" as empty, so either one emits an empty
            // list without opening the database.
            if (!TextUtils.isEmpty(spaceGuid)) {
                var cursorLocal: Cursor? = null
                try {
                    val accountDb = account.databaseHelper.readableDatabase
                    // Joins each space note with its notes row by guid and keeps only rows of this
                    // space whose is_active is "1"; a space note with no notes row is dropped by
                    // the inner join.
                    val sql = "SELECT co_space_note.guid, notes.state_mask FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE co_space_note.space_id=? AND co_space_note.is_active=?;"
                    cursorLocal = accountDb.rawQuery(sql, arrayOf(spaceGuid, "1"))
                    cursorLocal?.let { c ->
                        while (c.moveToNext()) {
                            val noteGuid = c.getString(c.getColumnIndex("guid"))
                            val mask = c.getInt(c.getColumnIndex("state_mask"))
                            outList.add(Pair2(noteGuid, mask))
                        }
                    }
                } catch (ignore: Exception) {
                } finally {
                    cursorLocal?.close()
                }
            }
            emitter.onNext(outList)
            emitter.onComplete()
        }))
    }

    /**
     * 列出指定 space 下激活的笔记（完整 NoteItem 列表）
     */
    fun listActiveNotesInSpace(spaceGuid: String?): Observable2<List<NoteItem>> = queryNotesBySpaceId(spaceGuid, true)

    /**
     * 列出包含状态信息的激活笔记
     */
    fun listActiveNotesInSpaceWithState(spaceGuid: String?): Observable2<List<NoteItem>> = queryNotesBySpaceIdFiltered(spaceGuid, true, true)

    /**
     * 在笔记本内按关键字搜索笔记
     */
    fun searchNotesInNotebook(noteBookGuid: String?, keyword: String?): Observable2<List<SearchInfo>> {
        // A null notebook or keyword returns an empty list at once; an empty keyword is not caught
        // here and becomes the pattern %%, which matches every non-null title.
        if (noteBookGuid == null || keyword == null) return Observable2.just(Collections.emptyList())
        var cursorLocal: Cursor? = null
        val outList = ArrayList<NoteSearchInfo>()
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            try {
                val sql = "SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_notebook_guid=?;"
                // The keyword is wrapped in % on both sides, so it matches anywhere in the title:
                // "plan" matches "Travel plans", and SQLite's LIKE ignores ASCII case by default.
                // Only active rows of the given space notebook are searched, each giving a (guid,
                // title) result.
                cursorLocal = account.databaseHelper.readableDatabase.rawQuery(sql, arrayOf("%$keyword%", "1", noteBookGuid))
                cursorLocal?.let { c ->
                    while (c.moveToNext()) {
                        val guidStr = c.getString(c.getColumnIndex("guid"))
                        val titleStr = c.getString(c.getColumnIndex("title"))
                        outList.add(NoteSearchInfo(guidStr, titleStr))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(outList)
            emitter.onComplete()
        }))
    }

    /**
     * 在空间内按关键字搜索笔记
     */
    fun searchNotesInSpace(spaceGuid: String?, keyword: String?): Observable2<List<NoteSearchInfo>> {
        if (spaceGuid == null || keyword == null) return Observable2.just(Collections.emptyList())
        var cursorLocal: Cursor? = null
        val outList = ArrayList<NoteSearchInfo>()
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            try {
                val sql = "SELECT co_space_note.guid, notes.title FROM co_space_note JOIN notes ON co_space_note.guid=notes.guid WHERE notes.title LIKE ? AND co_space_note.is_active=? AND co_space_note.space_id=?;"
                // Same search as searchNotesInNotebook, but the rows are filtered by the note's
                // space_id instead of its space notebook.
                cursorLocal = account.databaseHelper.readableDatabase.rawQuery(sql, arrayOf("%$keyword%", "1", spaceGuid))
                cursorLocal?.let { c ->
                    while (c.moveToNext()) {
                        val guidStr = c.getString(c.getColumnIndex("guid"))
                        val titleStr = c.getString(c.getColumnIndex("title"))
                        outList.add(NoteSearchInfo(guidStr, titleStr))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(outList)
            emitter.onComplete()
        }))
    }

    /**
     * 判断当前用户是否为笔记所在空间的所有者
     */
    fun isNoteOwnedByCurrentUser(noteGuid: String?): Observable2<Boolean> {
        // A null guid answers false at once.
        if (noteGuid == null) return Observable2.just(false)
        var cursorLocal: Cursor? = null
        var spaceCreatorId: String? = null
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            try {
                val accountDb = account.databaseHelper.readableDatabase
                // Looks up the owner_user_id of the space that holds the note.
                val sql = "SELECT co_space.owner_user_id FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?;"
                cursorLocal = accountDb.rawQuery(sql, arrayOf(noteGuid))
                cursorLocal?.let { cursor ->
                    while (cursor.moveToNext()) {
                        // If several rows match, the loop keeps the owner read last.
                        spaceCreatorId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            // TextUtils.equals is null-safe: with no row, spaceCreatorId stays null and the result
            // is false; a match needs the stored owner id to equal the account number as text, for
            // example "1234" against 1234.
            val isSame = TextUtils.equals(spaceCreatorId, account.info().getAccountNumber().toString())
            emitter.onNext(isSame)
            emitter.onComplete()
        }))
    }

    /**
     * 获取笔记所在笔记本信息
     */
    fun getNotebookOfNote(noteGuid: String?): Observable2<Pair2<String, String>> {
        // The null check sits inside the emitter, so even a null guid gets ("", "") only on
        // subscription, not at once.
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var notebook: Pair2<String, String> = Pair2("", "")
            if (noteGuid != null) {
                var cursorLocal: Cursor? = null
                try {
                    // Finds the space notebook whose guid equals the note's space_notebook_guid; a
                    // note without one gives no row and keeps ("", "").
                    val sql = "SELECT co_space_notebook.guid, co_space_notebook.name FROM co_space_notebook JOIN co_space_note ON co_space_notebook.guid=co_space_note.space_notebook_guid WHERE co_space_note.guid=?;"
                    cursorLocal = account.databaseHelper.readableDatabase.rawQuery(sql, arrayOf(noteGuid))
                    cursorLocal?.let { c ->
                        if (c.moveToNext()) {
                            val guidStr = c.getString(c.getColumnIndex("guid"))
                            val nameStr = c.getString(c.getColumnIndex("name"))
                            // The pair is (notebook guid, notebook name), taken from the first row
                            // only.
                            notebook = Pair2(guidStr, nameStr)
                        }
                    }
                } catch (ignore: Exception) {
                } finally {
                    cursorLocal?.close()
                }
            }
            emitter.onNext(notebook)
            emitter.onComplete()
        }))
    }

    /**
     * 获取当前用户在指定笔记所属空间的角色
     * @param noteGuid 笔记 guid
     * @return Observable2<Int> 角色，失败回退 0
     */
    fun getRoleInSpaceByNote(noteGuid: String?): Observable2<Int> {
        // Flags 0x2 makes the lookup use the current account's user id; FirstIntMapper keeps only
        // the role, so no membership or a failed query gives 0.
        return getRoleAndSpaceIdByNote(this, noteGuid, null, 0x2).map(FirstIntMapper)
    }

    /**
     * 获取空间 guid（根据笔记）
     * @param noteGuid 笔记 guid
     * @return Observable2<String> space guid
     */
    fun getSpaceIdByNote(noteGuid: String?): Observable2<String> {
        // A null guid emits "" without a query.
        if (noteGuid == null) return ErrorHandlers.onAssembly(ObservableJust(""))
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var result = ""
            var cursorLocal: Cursor? = null
            try {
                cursorLocal = account.provider().query(
                    uri,
                    arrayOf("space_id"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
                cursorLocal?.let { c ->
                    if (c.moveToNext()) {
                        // Only the first provider row for the guid is read; with no row, "" is
                        // emitted.
                        result = c.getString(c.getColumnIndex("space_id"))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(result)
            emitter.onComplete()
        }))
    }

    /**
     * 根据笔记 guid 获取所属 Space (guid, name)
     */
    fun getSpaceOfNote(noteGuid: String?): Observable2<Pair2<String, String>> {
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var spaceInfo: Pair2<String, String> = Pair2("", "")
            if (noteGuid != null) {
                var cursorLocal: Cursor? = null
                try {
                    val accountDb = account.databaseHelper.readableDatabase
                    // Maps the note's space_id to that space's guid and name; as in
                    // getNotebookOfNote, a null guid or no row keeps ("", "").
                    val sql = "SELECT co_space.guid, co_space.name FROM co_space_note JOIN co_space ON co_space_note.space_id=co_space.guid WHERE co_space_note.guid=?"
                    cursorLocal = accountDb.rawQuery(sql, arrayOf(noteGuid))
                    cursorLocal?.let { c ->
                        if (c.moveToNext()) {
                            val guidStr = c.getString(c.getColumnIndex("guid"))
                            val nameStr = c.getString(c.getColumnIndex("name"))
                            spaceInfo = Pair2(guidStr, nameStr)
                        }
                    }
                } catch (ignore: Exception) {
                } finally {
                    cursorLocal?.close()
                }
            }
            emitter.onNext(spaceInfo)
            emitter.onComplete()
        }))
    }

    /**
     * 根据笔记 guid 获取所属 Space 与 SpaceNotebook guid
     */
    fun getSpaceAndNotebookOfNote(noteGuid: String?): Observable2<Pair2<String, String>> {
        // A null guid emits ("", "") without a query.
        if (noteGuid == null) return ErrorHandlers.onAssembly(ObservableJust(Pair2("", "")))
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var spaceAndNotebook: Pair2<String, String> = Pair2("", "")
            var cursorLocal: Cursor? = null
            try {
                cursorLocal = account.provider().query(
                    uri,
                    arrayOf("space_id", "space_notebook_guid"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
                cursorLocal?.let { c ->
                    if (c.moveToNext()) {
                        val spaceId = c.getString(c.getColumnIndex("space_id"))
                        val notebookId = c.getString(c.getColumnIndex("space_notebook_guid"))
                        // Space id and notebook guid come from the same row, so the pair always
                        // belongs to one space entry.
                        spaceAndNotebook = Pair2(spaceId, notebookId)
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(spaceAndNotebook)
            emitter.onComplete()
        }))
    }

    /**
     * 获取笔记的 is_active 值，查询不到时为 -1
     */
    fun getNoteActiveState(noteGuid: String?): Observable2<Int> {
        if (noteGuid == null) return Observable2.just(-1)
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var state = -1
            var cursorLocal: Cursor? = null
            try {
                cursorLocal = account.provider().query(
                    uri,
                    arrayOf("space_id", "is_active"),
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
                cursorLocal?.let { c ->
                    if (c.moveToNext()) {
                        val idx = c.getColumnIndex("is_active")
                        // getColumnIndex returns -1 for a column that is not in the cursor, and
                        // the state stays -1 then.
                        if (idx != -1) {
                            state = c.getInt(c.getColumnIndex("is_active"))
                        }
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(state)
            emitter.onComplete()
        }))
    }

    /**
     * 获取用户总数（若不存在返回 -1）
     * @param noteGuid 笔记 guid
     */
    fun getTotalUserCount(noteGuid: String?): Observable2<Int> {
        var total = -1
        if (noteGuid == null) return Observable2.just(-1)
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var cursorLocal: Cursor? = null
            try {
                val accountDb = account.databaseHelper.readableDatabase
                // Adds outer_user_count to the number of member rows of the note's space. The LEFT
                // JOIN keeps a space with no members, where COUNT gives 0 and the total is
                // outer_user_count alone. Example: outer_user_count 2 and three members give 5.
                // GROUP BY turns the aggregate into one row per guid.
                val sql = "SELECT co_space_note.outer_user_count+COUNT(co_space_member.user_id) AS total_user_count FROM co_space_note LEFT JOIN co_space_member ON co_space_note.space_id=co_space_member.space_id WHERE co_space_note.guid=? GROUP BY co_space_note.guid;"
                cursorLocal = accountDb.rawQuery(sql, arrayOf(noteGuid))
                cursorLocal?.let { c ->
                    if (c.moveToNext()) {
                        // With no row for the guid, total stays -1.
                        total = c.getInt(c.getColumnIndex("total_user_count"))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(total)
            emitter.onComplete()
        }))
    }

    /**
     * 判断数据库中是否存在指定笔记 guid
     */
    fun hasNote(noteGuid: String?): Observable2<Boolean> {
        if (noteGuid == null) return Observable2.just(false)
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var exists = false
            var cursorLocal: Cursor? = null
            try {
                // A null projection asks for every column, but only the row count is used.
                cursorLocal = account.provider().query(
                    uri,
                    null,
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
                // Any matching row, in any space, counts as present.
                if (cursorLocal != null && cursorLocal.count > 0) {
                    exists = true
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(exists)
            emitter.onComplete()
        }))
    }

    /**
     * 判断笔记是否处于激活（有效）状态
     */
    fun isNoteActive(noteGuid: String?): Observable2<Boolean> {
        if (noteGuid == null) return Observable2.just(false)
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            var active = false
            var cursorLocal: Cursor? = null
            try {
                cursorLocal = account.provider().query(
                    uri,
                    null,
                    "guid=?",
                    arrayOf(noteGuid),
                    null
                )
                cursorLocal?.let { c ->
                    if (c.moveToNext()) {
                        // The first row's is_active is passed to flagToBoolean; no row or a failed
                        // query leaves false.
                        active = com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(c.getInt(c.getColumnIndex("is_active")))
                    }
                }
            } catch (ignore: Exception) {
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(active)
            emitter.onComplete()
        }))
    }

    /**
     * Rows are matched by note guid and space id together, in that placeholder order, not by guid
     * alone.
     */
    override val idSelection: String get() = "guid=? AND space_id=?"

    /** Stores the note's space row (inserted, or updated when it exists); emits whether it was stored. */
    fun save(note: VelviTraNote): Observable2<Boolean> = insert(note)

    /**
     * The server no longer has these notes in their space: their space rows are removed here too.
     * Emits true once done.
     */
    fun handleLocalNotes(noteGuids: List<String>): Observable2<Boolean> = Observable2.fromCallable {
        // Deletes by guid only, so every space row of each listed guid is removed; an empty list
        // deletes nothing and still emits true.
        for (guid in noteGuids) {
            account.provider().delete(uri, "guid=?", arrayOf(guid))
        }
        // fromCallable runs this on subscription, and an exception from delete is not caught here:
        // it reaches the subscriber as onError, unlike in the read methods.
        true
    }

    /** Whether every one of these notes has a space row here (so a move of them can be applied locally). */
    fun queryNotes(noteGuids: List<String>): Observable2<Boolean> = Observable2.fromCallable {
        // all stops at the first guid whose count is not above zero and returns true for an empty
        // list; exceptions from count reach onError.
        noteGuids.all { guid -> count("guid", arrayOf(guid)) > 0 }
    }

    /**
     * Column name of the space id in this store's rows.
     */
    override val spaceIdColumn: String get() = "space_id"

    /**
     * 查询笔记信息（按 spaceGuid 过滤）
     * @param isActive 是否按 is_active 过滤
     */

    private fun queryNotesBySpaceId(
        spaceGuid: String?,
        isActive: Boolean
    ): Observable2<List<NoteItem>> {
        // A null space emits an empty list at once.
        if (spaceGuid == null) return Observable2.just(Collections.emptyList())
        var cursorLocal: Cursor? = null
        val outList = ArrayList<NoteItem>()
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            try {
                // The active branch binds the guid and "1" to notebookNotesActiveQuery, and the
                // other branch binds only the guid to notebookNotesQuery, so the two SQL strings
                // are expected to take two placeholders and one.
                cursorLocal = if (isActive) {
                    account.databaseHelper.readableDatabase.rawQuery(
                        SpaceSql.notebookNotesActiveQuery(),
                        arrayOf(spaceGuid, if (isActive) "1" else "0")
                    )
                } else {
                    account.databaseHelper.readableDatabase.rawQuery(
                        SpaceSql.notebookNotesQuery(),
                        arrayOf(spaceGuid)
                    )
                }
                cursorLocal?.let {
                    while (it.moveToNext()) {
                        // Each row becomes a NoteItem through fromNoteCursor, so both queries must
                        // return the columns it reads.
                        outList.add(NoteItem.fromNoteCursor(it))
                    }
                }
            } catch (e: Exception) {
                // On failure, a single empty list is emitted.
                outList.clear()
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(outList)
            emitter.onComplete()
        }))
    }

    /**
     * 按 spaceGuid 与 isActive 查询笔记信息，withState 决定使用的查询语句
     */
    private fun queryNotesBySpaceIdFiltered(
        spaceGuid: String?,
        isActive: Boolean,
        withState: Boolean
    ): Observable2<List<NoteItem>> {
        // A null space emits an empty list at once.
        if (spaceGuid == null) return Observable2.just(Collections.emptyList())
        var cursorLocal: Cursor? = null
        val outList = ArrayList<NoteItem>()
        return ErrorHandlers.onAssembly(ObservableCreate(EmitterSource { emitter ->
            try {
                val sql: String
                val args: Array<String>
                // withState picks spaceNotesActiveQuery with the guid and then the flag twice;
                // otherwise spaceNotesQuery gets the guid and the flag, which is "1" for isActive
                // and "0" otherwise. listActiveNotesInSpaceWithState binds [guid, "1", "1"];
                // listNotesInSpaceWithActive passes isActive false, so it binds [guid, "0"] to
                // spaceNotesQuery, or [guid, "0", "0"] to spaceNotesActiveQuery when its active is
                // true.
                if (withState) {
                    sql = SpaceSql.spaceNotesActiveQuery()
                    args = arrayOf(spaceGuid, if (isActive) "1" else "0", if (isActive) "1" else "0")
                } else {
                    sql = SpaceSql.spaceNotesQuery()
                    args = arrayOf(spaceGuid, if (isActive) "1" else "0")
                }
                // Both branches run on the account's readable database, and the rows are read in
                // cursor order.
                cursorLocal = account.databaseHelper.readableDatabase.rawQuery(sql, args)
                cursorLocal?.let {
                    while (it.moveToNext()) {
                        outList.add(NoteItem.fromNoteCursor(it))
                    }
                }
            } catch (e: Exception) {
                // On failure, a single empty list is emitted.
                outList.clear()
            } finally {
                cursorLocal?.close()
            }
            emitter.onNext(outList)
            emitter.onComplete()
        }))
    }
}
