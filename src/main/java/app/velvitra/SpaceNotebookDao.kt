/*
 * Reads and deletes the notebooks of a space, and each read runs when its Observable is subscribed
 * to, then emits one result and completes. Reads that take a space id and find it null return a
 * fixed empty list or false without touching storage. Some reads go through the account's content
 * provider at this class's URI, while the richer listing runs raw SQL on the account's readable
 * database. Most reads swallow query failures and emit what they collected; findNotebookGuid alone
 * passes errors on through onError.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import app.share3.VelviTraNotebook
import app.share3.VelviTraRecord
import app.share3.NotebookSearchInfo
import app.cydavo.SpaceSql
import com.evernote.publicinterface.ProviderContract
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.internal.operators.observable.ObservableCreate
import model.NoteItem
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable

/**
 * The content URI given to BaseDao is the same uri that the provider queries below read from.
 */
class SpaceNotebookDao : BaseDao(ProviderContract.VelviTraNotebook.CONTENT_URI) {

    override val spaceIdColumn: String
        get() = "space_id"

    /**
     * Binds a single argument, the notebook's guid, in place of the ?.
     */
    override val idSelection: String
        get() = "guid=?"

    /**
     * Emits active rows (is_active bound to "1"), newest update_time first; a null spaceId lists
     * active rows from every space, and rows that fromCursor turns into null are skipped.
     */
    fun listSpaces(spaceId: String?): Observable<List<VelviTraNotebook>> {
        return RxJavaPlugins.onAssembly(ObservableCreate(object : ObservableOnSubscribe<List<VelviTraNotebook>> {
            override fun subscribe(emitter: ObservableEmitter<List<VelviTraNotebook>>) {
                val notebooks = ArrayList<VelviTraNotebook>()
                var cursor: Cursor? = null
                try {
                    var selectionArgs = arrayOf("1")
                    val selection: String
                    if (spaceId != null) {
                        // Keeps "1" first so the arguments line up with the placeholder order in
                        // the selection below.
                        selectionArgs = arrayOf(selectionArgs[0], spaceId)
                        selection = "is_active=? AND space_id=?"
                    } else {
                        selection = "is_active=?"
                    }
                    cursor = account.provider().query(uri, null, selection, selectionArgs, "update_time DESC")
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            val notebook = VelviTraNotebook.fromCursor(cursor)
                            if (notebook != null) {
                                notebooks.add(notebook)
                            }
                        }
                    }
                } catch (ignored: Exception) {
                    // A failed query emits whatever was read so far
                } finally {
                    cursor?.close()
                }
                emitter.onNext(notebooks)
                emitter.onComplete()
            }
        }))
    }

    /**
     * Passes false, so when activeOnly is true the is_active argument bound in queryNotebooks is
     * "0"; loadNotebooks passes true and binds "1".
     */
    fun listNotebooks(spaceId: String?, activeOnly: Boolean): Observable<List<NoteItem>> {
        return queryNotebooks(false, spaceId, activeOnly)
    }

    /**
     * Runs three reads in order: note counts per notebook, then member names for the space, then
     * the notebook rows, which are filled in from the first two maps. The maps must be full before
     * the row loop, because each item's count and names are looked up as it is built.
     */
    private fun queryNotebooks(isActive: Boolean, spaceId: String?, activeOnly: Boolean): Observable<List<NoteItem>> {
        if (spaceId != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate(object : ObservableOnSubscribe<List<NoteItem>> {
                override fun subscribe(emitter: ObservableEmitter<List<NoteItem>>) {
                    var query: String
                    val items = ArrayList<NoteItem>()
                    val notebookNoteCountMap = HashMap<String, Int>()
                    val userNameMap = HashMap<String, String>()
                    var selectionArgs: Array<String>
                    var countCursor: Cursor? = null
                    var userCursor: Cursor? = null
                    var cursor: Cursor? = null
                    try {
                        // Only bound when activeOnly is true; the other queries take spaceId
                        // alone.
                        val guidIsActive = (if (isActive) 1 else 0).toString()
                        if (activeOnly) {
                            query = SpaceSql.activeNotebookQuery()
                            selectionArgs = arrayOf(spaceId, guidIsActive)
                        } else {
                            query = SpaceSql.notebookQuery()
                            selectionArgs = arrayOf(spaceId)
                        }
                        if (activeOnly) {
                            countCursor = account.databaseHelper.readableDatabase
                                .rawQuery(SpaceSql.activeNotebookNoteCountQuery(), arrayOf(spaceId, guidIsActive))
                        } else {
                            countCursor = account.databaseHelper.readableDatabase
                                .rawQuery(SpaceSql.notebookNoteCountQuery(), arrayOf(spaceId))
                        }
                        if (countCursor != null) {
                            while (countCursor.moveToNext()) {
                                val notebookGuid = countCursor.getString(countCursor.getColumnIndex("space_notebook_guid"))
                                // Rows with a null or empty notebook guid are dropped, so such
                                // notebooks fall back to a count of 0 below.
                                if (!TextUtils.isEmpty(notebookGuid)) {
                                    notebookNoteCountMap[notebookGuid] = countCursor.getInt(countCursor.getColumnIndex("notebook_note_count"))
                                }
                            }
                        }

                        var userQuery = "SELECT co_space_member.user_id, co_space_member.user_name FROM co_space_member WHERE co_space_member.space_id=?;"
                        userCursor = account.databaseHelper.readableDatabase
                            .rawQuery(userQuery, arrayOf(spaceId))
                        if (userCursor != null) {
                            while (userCursor.moveToNext()) {
                                val userId = userCursor.getString(userCursor.getColumnIndex("user_id"))
                                if (!TextUtils.isEmpty(userId)) {
                                    val userName = userCursor.getString(userCursor.getColumnIndex("user_name"))
                                    // If a user_id shows up twice, the later row's name wins.
                                    userNameMap[userId] = userName
                                }
                            }
                        }
                        cursor = account.databaseHelper.readableDatabase
                            .rawQuery(query, selectionArgs)
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                val item = NoteItem.fromCursor(cursor)
                                // A notebook with no row in the count query gets 0, and an unknown
                                // creator or updater id gets an empty name.
                                item.notebookNoteCount = notebookNoteCountMap.get(item.guid) ?: 0
                                item.createUserName = userNameMap.get(item.createUserId) ?: ""
                                item.updateUserName = userNameMap.get(item.updateUserId) ?: ""
                                items.add(item)
                            }
                        }
                    } catch (e: Exception) {
                        // A failed query emits whatever was read so far
                    } finally {
                        // All three cursors are closed here, whichever step threw, and any of them
                        // may still be null if a failure came before it was opened.
                        if (cursor != null) {
                            cursor.close()
                        }
                        if (countCursor != null) {
                            countCursor.close()
                        }
                        if (userCursor != null) {
                            userCursor.close()
                        }
                    }
                    emitter.onNext(items)
                    emitter.onComplete()
                }
            }))
        }
        return Observable.just(emptyList())
    }

    fun searchNotebooks(spaceId: String?, name: String?): Observable<List<NotebookSearchInfo>> {
        // Both arguments are needed; if either is null the result is an empty list at once.
        if (spaceId != null && name != null) {
            // Created once per call, outside subscribe, so every subscription to this Observable
            // adds to the same list.
            val items = ArrayList<NotebookSearchInfo>()
            return RxJavaPlugins.onAssembly(ObservableCreate(object : ObservableOnSubscribe<List<NotebookSearchInfo>> {
                override fun subscribe(emitter: ObservableEmitter<List<NotebookSearchInfo>>) {
                    var cursor: Cursor? = null
                    try {
                        // The name is wrapped as %name% for LIKE, so it matches anywhere in the
                        // notebook name, and any % or _ inside it act as wildcards. Only active
                        // notebooks of the space are searched.
                        cursor = account.provider().query(uri, arrayOf<String>("guid", "name"), "space_id=? AND is_active=? AND name LIKE ?", arrayOf<String>(spaceId, "1", "%$name%"), null)
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                val notebookSearchInfo = NotebookSearchInfo(cursor.getString(cursor.getColumnIndex("guid")), cursor.getString(cursor.getColumnIndex("name")))
                                items.add(notebookSearchInfo)
                            }
                        }
                    } catch (ignored: Exception) {
                    } finally {
                        cursor?.close()
                    }
                    emitter.onNext(items)
                    emitter.onComplete()
                }
            }))
        }
        return Observable.just(emptyList())
    }

    /**
     * Emits the guid of the first row with this exact space and name, whether or not it is active,
     * or an empty string when no row matches.
     */
    fun findNotebookGuid(name: String, spaceId: String): Observable<String> {
        return RxJavaPlugins.onAssembly(ObservableCreate(object : ObservableOnSubscribe<String> {
            override fun subscribe(emitter: ObservableEmitter<String>) {
                try {
                    var guid = ""
                    // use closes the cursor even if reading it throws; that throw then reaches the
                    // catch and becomes onError.
                    account.provider().query(uri, arrayOf<String>("guid"), "space_id = ? AND name = ?", arrayOf<String>(spaceId, name), null)?.use { cursor ->
                        if (cursor.moveToNext()) {
                            guid = cursor.getString(cursor.getColumnIndex("guid"))
                        }
                    }
                    emitter.onNext(guid)
                    emitter.onComplete()
                } catch (e: Throwable) {
                    emitter.onError(e)
                }
            }
        }))
    }

    /**
     * concatWith subscribes to cascadeDeletion only after super.delete completes, so the removal
     * of the notebook comes first, and an error in it means the cascade is never subscribed. The
     * Observable emits the Booleans of both steps in that order.
     */
    override fun delete(model: VelviTraRecord): Observable<Boolean> {
        return super.delete(model as VelviTraNotebook)
            .concatWith(cascadeDeletion(model as VelviTraNotebook))
    }

    /**
     * A notebook with no guid yields a single false; otherwise the work is handed to
     * SpaceNotebookExistsSubscriber together with a new VelviTraNoteStore made for this call.
     */
    fun deleteByGuid(model: VelviTraRecord): Observable<Boolean> {
        val notebook = model as VelviTraNotebook
        val noteStore = VelviTraNoteStore()
        val guid = notebook.guidValue
        return if (guid != null) {
            val spaceNoteboookExistsSubscriber =
                SpaceNotebookExistsSubscriber(guid, noteStore)
            RxJavaPlugins.onAssembly(ObservableCreate(spaceNoteboookExistsSubscriber))
        } else {
            Observable.just(false)
        }
    }

    fun isNotebookOwner(notebookGuid: String?): Observable<Boolean> {
        if (notebookGuid != null) {
            return RxJavaPlugins.onAssembly(ObservableCreate(object : ObservableOnSubscribe<Boolean> {
                override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                    var cursor: Cursor? = null
                    var isActive: String? = null
                    try {
                        // Finds the owner of the space that holds the notebook by joining the
                        // notebook's space_id to the space's guid.
                        cursor = account.databaseHelper.readableDatabase
                            .rawQuery("SELECT co_space.owner_user_id FROM co_space_notebook JOIN co_space ON co_space_notebook.space_id=co_space.guid WHERE co_space_notebook.guid=?;", arrayOf(notebookGuid))
                        if (cursor != null && cursor.moveToNext()) {
                            // Holds the owner's user id, despite its name.
                            isActive = cursor.getString(cursor.getColumnIndex("owner_user_id"))
                        }
                    } catch (e: Exception) {
                    } finally {
                        if (cursor != null) {
                            cursor.close()
                        }
                    }
                    // Compares text, not numbers: owner "12345" and account number 12345 give
                    // true. If no row was found, or the query failed, the value is still null and
                    // the result is false.
                    emitter.onNext(TextUtils.equals(isActive, account.info().accountNumber.toString()))
                    emitter.onComplete()
                }
            }))
        }
        return Observable.just(false)
    }

    /**
     * With the default null spaceId, queryNotebooks returns an empty list without querying.
     */
    fun loadNotebooks(spaceId: String? = null, activeOnly: Boolean = true): Observable<List<NoteItem>> {
        return queryNotebooks(true, spaceId, activeOnly)
    }

    /** The space's own notebook, the one it was made with (its oldest); null when it has none. */
    fun loadOwnNotebookGuid(spaceId: String): String? =
        loadNotebooks(spaceId, true).blockingFirst().minByOrNull { it.createTime }?.guid
}
