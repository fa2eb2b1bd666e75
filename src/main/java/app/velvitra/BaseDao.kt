package app.velvitra

import android.content.ContentValues
import android.net.Uri
import app.share3.VelviTraRecord
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger

/**
 * Shared writes of the group-space tables (co_space, co_space_notebook, co_space_note,
 * co_space_member) through the account's content provider at [uri]. A row is found by
 * [idSelection] bound to the record's keys; trash and restore flip is_active on the rows whose
 * column matches a space id or key.
 */
abstract class BaseDao(
    val uri: Uri,
    private val fixedAccount: BaseAccount? = null,
    /** How many of the record's keys [idSelection] binds; -1 binds them all. */
    private val keyCount: Int = -1
) : AnkoLogger {

    /** Same as [uri]. */
    val contentUri: Uri
        get() = uri

    /** The account given at construction, else the signed-in account. */
    open val account: BaseAccount
        get() = fixedAccount ?: AppComponents.accountManager().account

    /** Selection that finds one record's row; its "?" take the record's keys in order. */
    abstract val idSelection: String

    /** The column that holds the space id of a row. */
    open val spaceIdColumn: String?
        get() = getIdColumn()

    open fun getIdColumn(): String = "guid"

    /** Hook for values written on insert and update (e.g. an update time). */
    open fun stampUpdateTime(cv: ContentValues) {}

    private fun keyArgs(record: VelviTraRecord): Array<String?> =
        if (keyCount < 0) record.keys else record.keys.copyOf(keyCount)

    /** Updates the record's row, or inserts it when there is none. */
    private fun write(record: VelviTraRecord): Boolean {
        val values = record.toContentValues()
        stampUpdateTime(values)
        val provider = account.provider()
        if (provider.update(uri, values, idSelection, keyArgs(record)) > 0) {
            return true
        }
        return provider.insert(uri, values) != null
    }

    /** Removes the record's row. */
    private fun remove(record: VelviTraRecord): Boolean =
        account.provider().delete(uri, idSelection, keyArgs(record)) > 0

    private fun setActive(column: String, value: String?, active: Boolean): Boolean {
        val values = ContentValues()
        values.put("is_active", if (active) 1 else 0)
        stampUpdateTime(values)
        return account.provider().update(uri, values, "$column=?", arrayOf(value)) > 0
    }

    /** Writes the record (a tombstone record removes its row); emits whether a row changed. */
    open fun update(record: VelviTraRecord): Observable<Boolean> = Observable.fromCallable {
        if (record.isTombstone == true) remove(record) else write(record)
    }

    /** Inserts the record, or updates its row when it exists. */
    open fun insert(record: VelviTraRecord): Observable<Boolean> = Observable.fromCallable { write(record) }

    /** Writes every record; emits true once all are written. */
    open fun insert(records: List<VelviTraRecord>): Observable<Boolean> = insertAll(records)

    open fun insertAll(records: List<VelviTraRecord>): Observable<Boolean> = Observable.fromCallable {
        records.forEach { write(it) }
        true
    }

    /** Removes the record's row (subclasses add their [cascadeDeletion]). */
    open fun delete(record: VelviTraRecord): Observable<Boolean> = Observable.fromCallable { remove(record) }

    /** Rows that depend on the record and go with it; none by default. */
    open fun cascadeDeletion(record: VelviTraRecord): Observable<Boolean> = Observable.empty()

    /** Removes every record's row; emits true once all are removed. */
    open fun deleteAll(records: List<VelviTraRecord>): Observable<Boolean> = Observable.fromCallable {
        records.forEach { remove(it) }
        true
    }

    /** Removes the rows of a space. */
    open fun deleteBySpaceId(spaceId: String?): Observable<Boolean> = Observable.fromCallable {
        account.provider().delete(uri, "$spaceIdColumn=?", arrayOf(spaceId)) > 0
    }

    /** Puts the rows whose [column] equals [key] in the trash (is_active = 0). */
    open fun moveToTrashByKey(key: String?, column: String): Observable<Boolean> =
        Observable.fromCallable { setActive(column, key, false) }

    open fun moveToTrashBySpaceId(spaceId: String?, column: String): Observable<Boolean> =
        moveToTrashByKey(spaceId, column)

    /** Takes the rows of a space out of the trash (is_active = 1). */
    open fun restoreBySpaceId(spaceId: String): Observable<Boolean> =
        Observable.fromCallable { setActive(spaceIdColumn ?: getIdColumn(), spaceId, true) }

    /** Number of rows whose [column] equals the first of [values]. */
    fun count(column: String, values: Array<String?>): Int {
        account.provider().query(uri, arrayOf(column), "$column=?", values.copyOf(1), null)?.use { cursor ->
            return cursor.count
        }
        return 0
    }
}
