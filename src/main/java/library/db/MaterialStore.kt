/*
 * Keeps the library_data table of the current account's database in step with Material objects.
 * Each public function returns an Observable whose subscribe body does the database work only when
 * subscribed. Every subscription emits a single value and then completes, and caught exceptions
 * become a fallback value (UploadResult.UNKNOWN, -1, false or an empty list) instead of onError.
 * Writes run inside a transaction on the writable database and hand column mapping to MaterialDao,
 * while reads use rawQuery on the readable one. The database is fetched through AppComponents on
 * each subscription, so a null databaseHelper at that moment ends in the fallback value.
 */
package library.db

import activation.ActivationResult
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils
import com.evernote.util.AppComponents
import com.evernote.util.NullSafeStrings
import com.evernote.util.SqlLikeEscaper
import com.obnevio.library.bean.MatchType
import com.obnevio.library.bean.Material
import com.obnevio.library.bean.MaterialInfoBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import app.attachments.SyncStatus
import app.attachments.UploadResult

// 资料库在本地数据库中的数据管理
object MaterialStore {

/**
 * 插入数据表
 * @param material Material 资料
 * @return Observable<UploadResult> 插入数据库的结果，成功SUCCESS，资料已存在MATERIAL_EXISTS，失败UNKNOWN
 */
fun insertMaterial(material: Material): Observable<UploadResult> {
    // The work runs once per subscription, so subscribing twice repeats the lookup and may write
    // twice. The subscribeOn(Schedulers.io()) below moves it off the caller's thread.
    return Observable.create(object : ObservableOnSubscribe<UploadResult> {
        override fun subscribe(emitter: ObservableEmitter<UploadResult>) {
            try {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "material.name = ${material.name}, material.resourceHash = ${material.resourceHash}"
                    )
                }
                val readableDatabase = AppComponents.accountManager().account.databaseHelper!!.readableDatabase
                val selection = "`resource_hash` = ?"
                val selectionArgs = arrayOf(material.resourceHash)
                //resource_hash,name 一致是同份资料，但是资料库资料已删除，自动更新状态
                var active = true
                // Set only when a row matches both name and resource_hash. A row with the same
                // hash but another name does not count, so that case falls through to a fresh
                // insert.
                var isBeenOrigin = false
                // Because the loop breaks on the first full match, localMaterialId and active hold
                // that row's values when isBeenOrigin is true. Otherwise they hold the last row
                // read and are not used.
                var localMaterialId = ""
                //查询是否为新的资料，选中条件为资料的 resource_hash
                readableDatabase.rawQuery(
                    "SELECT * FROM library_data" + " WHERE " + selection,
                    selectionArgs
                )?.use { cursor ->
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "cursor count = " + cursor.count)
                    }
                    // With no rows, active stays true and isBeenOrigin stays false, so the code
                    // goes straight to the insert below.
                    while (cursor.moveToNext()) {
                        localMaterialId =
                            cursor.getString(cursor.getColumnIndexOrThrow("guid"))
                        val localFileName =
                            cursor.getString(cursor.getColumnIndexOrThrow("name"))
                        val localResourceHash =
                            cursor.getString(cursor.getColumnIndexOrThrow("resource_hash"))
                        active =
                            cursor.getInt(cursor.getColumnIndexOrThrow("active")) == 1

                        if (Logger.isLoggable(4, null)) {
                            Logger.log(
                                4, null, null,
                                "localMaterialId = " + localMaterialId
                                    .toString() + ", localFileName = " + localFileName.toString() +
                                        ", localResourceHash = " + localResourceHash.toString() +
                                        ", active = " + active
                            )
                        }
                        if (NullSafeStrings.areEqual(material.name, localFileName) &&
                            NullSafeStrings.areEqual(material.resourceHash, localResourceHash)
                        ) {
                            isBeenOrigin = true
                            break
                        }

                    }
                }
                // There are three outcomes. A matching active row gives MATERIAL_EXISTS with no
                // write, a matching inactive row is revived by updating it in place, and no match
                // inserts a new row.
                if (isBeenOrigin) {
                    if (active) {
                        emitter.onNext(UploadResult.MATERIAL_EXISTS)
                        emitter.onComplete()
                        return
                    } else {
                        // The revived row keeps its old guid through materialId so that the update
                        // targets it. Its timestamps are reset as if it were newly created, and
                        // clientUpdateTime copies updateTime so both carry one value.
                        material.createTime = System.currentTimeMillis()
                        material.updateTime = System.currentTimeMillis()
                        material.clientUpdateTime = material.updateTime
                        material.materialId = localMaterialId
                        // The active and dirty flags are both set from the same expression.
                        material.active = com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(ActivationResult.codeOf(2))
                        material.dirty = com.davemorrissey.labs.subscaleview.c_2.flagToBoolean(ActivationResult.codeOf(2))
                        try {
                            val materialDb = AppComponents.accountManager().account.databaseHelper!!.writableDatabase
                            // If MaterialDao.updateMaterial throws, endTransaction runs without
                            // setTransactionSuccessful, which rolls the update back. The rethrow
                            // then reaches the catch below, which emits UNKNOWN.
                            materialDb.beginTransaction()
                            val rowsAffected = try {
                                MaterialDao.updateMaterial(materialDb, material)
                            } catch (ue: java.lang.Exception) {
                                materialDb.endTransaction()
                                throw ue
                            }
                            if (Logger.isLoggable(4, null)) {
                                Logger.log(4, null, null, "updateMaterial rowsAffected = $rowsAffected")
                            }


                            // Any count from 0 up counts as SUCCESS, so an update that touched no
                            // row still reports SUCCESS. Only a negative count gives UNKNOWN.
                            val isSuccess = if (rowsAffected > -1) {
                                UploadResult.SUCCESS
                            } else {
                                UploadResult.UNKNOWN
                            }
                            // The transaction is committed for either result, since
                            // setTransactionSuccessful runs before the result is emitted.
                            materialDb.setTransactionSuccessful()
                            materialDb.endTransaction()
                            emitter.onNext(isSuccess)
                            emitter.onComplete()
                            return
                        } catch (re: java.lang.Exception) {
                            Logger.logThrowable(6, null, re, null)
                            emitter.onNext(UploadResult.UNKNOWN)
                            emitter.onComplete()
                            return
                        }
                    }
                }
                // Reached only when no row matched both name and resource_hash, because both
                // branches above return.
                val writableDatabase = AppComponents.accountManager().account.databaseHelper!!.writableDatabase
                writableDatabase.beginTransaction()
                // On an insert failure the transaction is ended without being marked successful,
                // which rolls it back. The exception is rethrown to the outer catch, which emits
                // UNKNOWN.
                val rowId = try {
                    MaterialDao.insertMaterial(writableDatabase, material)
                } catch (ie: java.lang.Exception) {
                    writableDatabase.endTransaction()
                    throw ie
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        "insert materialId = " + material.materialId.toString() +
                                ", insertedRowId = $rowId"
                    )
                }
                // A returned row id of 0 or 12 maps to SUCCESS, and -1 maps to UNKNOWN.
                val result = if (rowId > -1) {
                    UploadResult.SUCCESS
                } else {
                    UploadResult.UNKNOWN
                }
                writableDatabase.setTransactionSuccessful()
                writableDatabase.endTransaction()
                emitter.onNext(result)
                emitter.onComplete()
            } catch (e: java.lang.Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "insertMaterial ex = $e")
                }
                // Any exception during the lookup or the insert ends up here, so subscribers get
                // UNKNOWN rather than an error.
                emitter.onNext(UploadResult.UNKNOWN)
                emitter.onComplete()
            }
        }
    })
        .subscribeOn(Schedulers.io())
}

/**
 * 查找一份资料
 * @param materialId String 资料 id
 * @return Observable<ArrayList<Material>> 查找到的资料
 */
fun loadMaterial(materialId: String): Observable<ArrayList<Material>> {
    // Matches by guid regardless of the active column, so a row flagged inactive is still
    // returned, unlike in loadAllMaterials.
    return Observable.create(object : ObservableOnSubscribe<ArrayList<Material>> {
        override fun subscribe(it: ObservableEmitter<ArrayList<Material>>) {
            try {
                val cursor = AppComponents.accountManager().account
                    .databaseHelper!!.readableDatabase.rawQuery(
                        "SELECT * FROM library_data WHERE `guid` = ?",
                        arrayOf(materialId)
                    )
                // MaterialDao.readMaterials turns the cursor rows into Material objects, and the
                // result is emitted as one list.
                val materialList = MaterialDao.readMaterials(cursor)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "loadMaterial materialList.size ${materialList.size}")
                }
                it.onNext(materialList)
                it.onComplete()
            } catch (e: Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "loadMaterial catch ex = $e")
                }
                // A failure emits an empty list, which a subscriber cannot tell apart from a guid
                // with no row.
                it.onNext(ArrayList())
                it.onComplete()
            }
        }
    })
        .subscribeOn(Schedulers.io())
}

/**
 * 查找所有资料
 * @return Observable<ArrayList<Material>> 查找到的所有 active=1 (沒有被删除) 的资料
 */
fun loadAllMaterials(): Observable<ArrayList<Material>> {
    // AllMaterialsSource is one shared instance that keeps no state between calls, so each
    // subscription runs its own query.
    return Observable.create(AllMaterialsSource)
        .subscribeOn(Schedulers.io())
}

/**
 * 根据关键字搜索资料库
 * @return Observable<ArrayList<MaterialInfoBean>>
 */
fun searchLibraryByKeyword(keyword: String): Observable<ArrayList<MaterialInfoBean>> {
    // The result list is created inside subscribe, so each subscription starts from an empty
    // list. The finally block emits it even when the query throws, and then it
    // holds whatever was added before the failure.
    // Unlike the other functions, no subscribeOn is applied here, so the query runs on the
    // subscribing thread.
    return Observable.create(object : ObservableOnSubscribe<ArrayList<MaterialInfoBean>> {
        override fun subscribe(emitter: ObservableEmitter<ArrayList<MaterialInfoBean>>) {
            val resultMaterials = arrayListOf<MaterialInfoBean>()
            try {
                // The keyword is escaped by SqlLikeEscaper before being wrapped in % wildcards,
                // and the query declares backslash as its ESCAPE character to match. A keyword
                // "ab" thus becomes "%ab%" and finds any active row whose name contains "ab".
                val finalKeyword = "%${SqlLikeEscaper.escapeLike(keyword)}%"
                val database = AppComponents.accountManager().account
                    .databaseHelper!!.readableDatabase
                val cursorSearch = database.rawQuery(
                    "SELECT guid FROM library_data " +
                            "WHERE active = 1 " +
                            "AND name LIKE ? " +
                            "ESCAPE '\\'",
                    arrayOf(finalKeyword)
                )
                val libraryInfoList = arrayListOf<MaterialInfoBean>()
                cursorSearch.use { cursor ->
                    val materialIndex = cursor.getColumnIndexOrThrow("guid")
                    while (cursor.moveToNext()) {
                        val materialId = cursor.getString(materialIndex)
                        // Rows whose guid is null or empty are skipped.
                        if (!TextUtils.isEmpty(materialId)) {
                            // Each hit gets score 0f and TITLE as its only match type, since the
                            // query checks only name.
                            val materialInfoBean = MaterialInfoBean(
                                    materialId, 0f, listOf(MatchType.TITLE.getValue())
                            )
                            libraryInfoList.add(materialInfoBean)
                        }
                    }
                }
                // Hits are copied into resultMaterials only after the whole cursor has been read.
                // An exception while reading therefore leaves the emitted list empty.
                resultMaterials.addAll(libraryInfoList)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "searchLibraryByKeyword:: materialList.size = ${resultMaterials.size}")
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "searchLibraryByKeyword:: catch exception = $e")
                }
            } finally {
                emitter.onNext(resultMaterials)
                emitter.onComplete()
            }
        }
    })
}


/**
 * 删除一份资料
 * @param material Material 要删除的资料
 * @return Observable<Int> -1为失败，正数为成功删除的资料条数
 */
fun deleteMaterial(material: Material): Observable<Int> {
    return Observable.create(object : ObservableOnSubscribe<Int> {
        override fun subscribe(emitter: ObservableEmitter<Int>) {
            // Stays 0 if the statement matches no row.
            var rowsAffected = 0
            try {
                AppComponents.accountManager().account
                    .databaseHelper!!.writableDatabase.run {
                        // The endTransaction call in the finally block runs on both paths.
                        // setTransactionSuccessful is reached only after executeUpdateDelete
                        // returns, so a failure rolls the delete back and the outer catch emits
                        // -1.
                        beginTransaction()
                        try {
                        val query = "DELETE FROM library_data " +
                                "WHERE `guid` = ?"
                        val delete: SQLiteStatement = compileStatement(query)
                        // A null materialId binds SQL NULL. Because `guid` = NULL is never true in
                        // SQL, no row is deleted and 0 is emitted.
                        if (material.materialId == null) {
                            delete.bindNull(1)
                        } else {
                            delete.bindString(1, material.materialId)
                        }
                        // executeUpdateDelete returns the number of rows removed, and every row
                        // carrying this guid is deleted.
                        rowsAffected = delete.executeUpdateDelete()
                        delete.clearBindings()
                        delete.close()
                        setTransactionSuccessful()
                        } finally {
                            endTransaction()
                        }
                    }
                // Emitted after the transaction has ended, so both 0 for no match and positive
                // counts come through here. The value -1 comes only from the catch.
                emitter.onNext(rowsAffected)
                emitter.onComplete()
            } catch (e: Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "deleteMaterial catch ex = $e")
                }
                emitter.onNext(-1)
                emitter.onComplete()
            }
        }
    })
        .subscribeOn(Schedulers.io())
}

/**
 * 更新一份资料
 * @param material Material 要更新的资料
 * @return Observable<Int> -1为失败，正数为成功更新的资料条数
 */
fun updateMaterial(material: Material): Observable<Int> {
    // Emits the raw count from MaterialDao.updateMaterial, or -1 when an exception is caught. Both
    // subscribeOn and observeOn use Schedulers.io(), so the work and the emission both happen on
    // io threads.
    return Observable.create(object : ObservableOnSubscribe<Int> {
        override fun subscribe(it: ObservableEmitter<Int>) {
            try {
                val writableDatabase =
                    AppComponents.accountManager().account
                        .databaseHelper!!.writableDatabase
                // If MaterialDao.updateMaterial throws, the transaction is ended without being
                // marked successful, which rolls it back. The rethrow then lands in the catch that
                // emits -1.
                writableDatabase.beginTransaction()
                val rowsAffected = try {
                    MaterialDao.updateMaterial(writableDatabase, material)
                } catch (ue: Exception) {
                    writableDatabase.endTransaction()
                    throw ue
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "updateMaterial rowsAffected = $rowsAffected")
                }
                // The commit happens for any returned count, including 0.
                writableDatabase.setTransactionSuccessful()
                writableDatabase.endTransaction()
                it.onNext(rowsAffected)
                it.onComplete()
            } catch (e: Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "updateMaterial catch ex = $e")
                }
                it.onNext(-1)
                it.onComplete()
            }
        }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
}

/**
 * 获取资料是否处于未同步状态
 * @param material Material 要查询的资料
 * @return Observable<Boolean> true未同步，false已同步或查询失败
 */
fun getSyncState(material: Material): Observable<Boolean> {
    return Observable.create(object : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            try {
                // Stays false when no row has this guid.
                var isSyncState = false
                val database = AppComponents.accountManager().account
                    .databaseHelper!!.readableDatabase
                val selection = "`guid` = ?"
                val selectionArgs = arrayOf(material.materialId)
                database.rawQuery(
                    "SELECT * FROM library_data" + " WHERE " + selection,
                    selectionArgs
                )?.use { cursor ->
                    isSyncState = if (cursor.moveToFirst()) {
                        // Only the first row with this guid is read. The result is true only when
                        // its sync_state equals SyncStatus.UN_SYNC.id.
                        cursor.getInt(cursor.getColumnIndexOrThrow("sync_state")) ==
                                SyncStatus.UN_SYNC.id
                    } else {
                        false
                    }
                }
                emitter.onNext(isSyncState)
                emitter.onComplete()
            } catch (e: java.lang.Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "getSyncState catch ex = $e")
                }
                // A failed query gives false, the same value as a synced or missing material.
                emitter.onNext(false)
                emitter.onComplete()
            }

        }
    })
        .subscribeOn(Schedulers.io())
}

/**
 * Shared by every loadAllMaterials subscription. It reads only rows with active = 1, so rows
 * marked inactive are left out.
 */
private val AllMaterialsSource = object : ObservableOnSubscribe<ArrayList<Material>> {
    override fun subscribe(it: ObservableEmitter<ArrayList<Material>>) {
        try {

            // The query has no bind arguments, so null is passed as selectionArgs.
            val cursor = AppComponents.accountManager().account
                .databaseHelper!!.readableDatabase.rawQuery(
                    "SELECT * FROM library_data  WHERE `active` = 1",
                    null
                )
            val materialList = MaterialDao.readMaterials(cursor)
            it.onNext(materialList)
            it.onComplete()
        } catch (e: Exception) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "loadAllMaterials catch ex = $e")
            }
            // A failure emits an empty list, the same as a table with no active rows.
            it.onNext(ArrayList())
            it.onComplete()
        }
    }
}
}
