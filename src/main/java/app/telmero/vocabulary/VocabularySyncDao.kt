/*
 * Syncs vocabulary rows in the pronunciation database. getDirtyVocabularies emits the rows flagged
 * dirty. syncInsert merges one incoming entry by guid and sync time, and updateDirtyState clears
 * the dirty flag and stamps the sync time on the rows for a list of guids. Each is a cold
 * Observable whose work runs when it is subscribed. getDirtyVocabularies and syncInsert catch
 * exceptions and emit an empty list or false instead of failing.
 */
package app.telmero.vocabulary

import android.database.Cursor
import android.text.TextUtils
import android.util.Log
import com.evernote.util.AppComponents
import com.obnevio.everscan.bean.VocabularyPro
import activation.ActivationResult
import logging.Logger2 as Logger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

object VocabularySyncDao {

    /**
     * Reads every row with dirty = 1 through VocabularyTable.readVocabularies, which consumes and
     * closes the cursor. It emits the whole list once, or an empty list if anything throws.
     */
    private object DirtyVocabularySubscriber : ObservableOnSubscribe<List<VocabularyPro>> {
        override fun subscribe(e: ObservableEmitter<List<VocabularyPro>>) {
            var vocabularyCursor: Cursor? = null
            try {
                val db = AppComponents.accountManager().account.pronunciationDatabaseHelper.readableDatabase
                // updateDirtyState sets dirty back to 0, so rows drop out of this query once they
                // have been stamped.
                vocabularyCursor = db.rawQuery("SELECT * FROM vocabulary_data WHERE dirty = 1", null)
                val vocabularyList = VocabularyTable.readVocabularies(vocabularyCursor)
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - sync-dirty list.size = ${vocabularyList.size}")
                }
                e.onNext(vocabularyList)
                e.onComplete()
            } catch (ex: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - sync-dirty catch ex = $ex")
                }
                e.onNext(ArrayList())
                e.onComplete()
            } finally {
                vocabularyCursor?.close()
            }
        }
    }

    @JvmStatic
    fun getDirtyVocabularies(): Observable<List<VocabularyPro>> {
        return Observable.create(DirtyVocabularySubscriber).onErrorReturnItem(ArrayList())
    }

    /**
     * Emits true only when a new row's insert returned a row id above -1 or an update changed at
     * least one row. A matching local row whose sync_time is not older than the incoming one emits
     * false and writes nothing.
     */
    @JvmStatic
    fun syncInsert(vocabularyPro: VocabularyPro): Observable<Boolean> {
        return Observable.create(ObservableOnSubscribe<Boolean> { e ->
            var cursor: Cursor? = null
            try {
                // An empty localId after the lookup means no local row has this guid, which
                // selects the insert branch.
                var localId = ""
                var localSyncTime = 0L
                val insertedRowId: Long
                val rowsUpdated: Int
                val db = AppComponents.accountManager().account.pronunciationDatabaseHelper
                    .readableDatabase
                // The lookup uses the readable database before the write transaction starts on the
                // writable one.
                cursor = db.rawQuery("SELECT * FROM vocabulary_data WHERE guid = ?", arrayOf(vocabularyPro.id))
                cursor?.use {
                    if (it.moveToFirst()) {
                        localId = it.getString(it.getColumnIndexOrThrow("guid"))
                        localSyncTime = it.getLong(it.getColumnIndexOrThrow("sync_time"))
                    }
                }
                if (Logger.isLoggable(Log.DEBUG, null)) {
                    Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - sync-insert localId = $localId")
                }
                val database = AppComponents.accountManager().account.pronunciationDatabaseHelper.writableDatabase
                database.beginTransaction()
                // Example: if the local sync_time is 100, an incoming 150 updates the row, while
                // an incoming 100 returns false. The transaction is still marked successful and
                // ended in that case.
                val blockResult = try { if (TextUtils.isEmpty(localId)) {
                    insertedRowId = VocabularyTable.insertVocabulary(database, vocabularyPro)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - sync-insert vocabularyId = ${vocabularyPro.id}, insertedRowId = $insertedRowId")
                    }
                    insertedRowId > -1
                } else if (vocabularyPro.sync_time > localSyncTime) {
                    vocabularyPro.dirty = com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(ActivationResult.of(0b00000001))
                    rowsUpdated = VocabularyTable.updateVocabulary(database, vocabularyPro)
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - sync-insert vocabularyId = ${vocabularyPro.id}, updateCount = $rowsUpdated")
                    }
                    rowsUpdated > 0
                } else {
                    false
                } } catch (t: Throwable) {
                    database.endTransaction()
                    throw t
                }
                // setTransactionSuccessful must come before endTransaction, or the insert or
                // update is rolled back.
                database.setTransactionSuccessful()
                database.endTransaction()
                e.onNext(blockResult)
                e.onComplete()
            } catch (ex: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - syncInsert catch ex = $ex")
                }
                e.onNext(false)
                e.onComplete()
            } finally {
                cursor?.close()
            }
        }).onErrorReturnItem(false)
    }

    @JvmStatic
    fun updateDirtyState(ids: List<String>, syncTime: Long): Observable<Boolean> {
        return Observable.create { e ->
            val db = AppComponents.accountManager().account.pronunciationDatabaseHelper
                .writableDatabase
            try {
                db.beginTransaction()
                for (id in ids) {
                    // A new statement is compiled and closed for each id, so nothing is left open
                    // if a later id throws.
                    val programFragment = db.compileStatement(
                        "UPDATE vocabulary_data SET dirty = 0,sync_time = ? WHERE guid = ?"
                    )
                    programFragment.bindLong(1, syncTime)
                    programFragment.bindString(2, id)
                    val rowsUpdated = programFragment.executeUpdateDelete()
                    programFragment.clearBindings()
                    programFragment.close()
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.log(Log.DEBUG, null, null, "[SCAN_PEN] - updateDirtyState id = $id -reflectCount = $rowsUpdated")
                    }
                }
                // If any update throws, this line is skipped and endTransaction in the finally
                // block rolls back every id in the batch.
                db.setTransactionSuccessful()
                e.onNext(true)
                e.onComplete()
            } catch (ex: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "[SCAN_PEN] - insertVocabulary ex = $ex")
                }
                e.onNext(false)
                e.onComplete()
            } finally {
                db.endTransaction()
            }
        }
    }
}
