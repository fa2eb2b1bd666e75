/*
 * Maps Material objects to and from rows of library_data. insertMaterial and updateMaterial each
 * compile a statement whose columns follow one fixed order, then hand it to bindMaterial to fill
 * positions 1 to 22. The update also binds the guid at position 23 for its WHERE clause.
 * readMaterials turns a query cursor into a list, converting 0/1 integers to booleans and parsing
 * the marks column from JSON. The text and LOCAL_TYPE columns are only read here, never written.
 */
package library.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.davemorrissey.labs.subscaleview.c_2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.bean.Material

object MaterialDao {

    /**
     * Fills parameters 1 to 22 in the exact order of the column lists in insertMaterial and
     * updateMaterial, so changing either list means renumbering here. Nullable strings get
     * bindNull and booleans become 1 or 0. A null or empty materialId returns before anything is
     * bound, leaving every parameter unset.
     */
    private fun bindMaterial(insertBinding: SQLiteStatement, material: Material) {
        if (material.materialId.isNullOrEmpty()) return
        insertBinding.bindString(1, material.materialId)
        if (material.name == null) {
            insertBinding.bindNull(2)
        } else {
            insertBinding.bindString(2, material.name)
        }

        if (material.resourceHash == null) {
            insertBinding.bindNull(3)
        } else {
            insertBinding.bindString(3, material.resourceHash)
        }

        insertBinding.bindLong(4, material.resourceSize)

        if (material.localFilePath == null) {
            insertBinding.bindNull(5)
        } else {
            insertBinding.bindString(5, material.localFilePath)
        }

        insertBinding.bindLong(6, if (material.hasLocalFile) 1L else 0L)
        insertBinding.bindLong(7, material.audioLength)

        if (material.mime == null) {
            insertBinding.bindNull(8)
        } else {
            insertBinding.bindString(8, material.mime)
        }

        if (material.extension == null) {
            insertBinding.bindNull(9)
        } else {
            insertBinding.bindString(9, material.extension)
        }

        insertBinding.bindLong(10, material.createTime)
        insertBinding.bindLong(11, material.updateTime)
        insertBinding.bindLong(12, if (material.dirty) 1L else 0L)
        insertBinding.bindLong(13, if (material.hasDirtyFile) 1L else 0L)
        insertBinding.bindLong(14, material.syncTime)
        insertBinding.bindLong(15, material.syncState.toLong())
        insertBinding.bindLong(16, if (material.active) 1L else 0L)

        if (material.accountId == null) {
            insertBinding.bindNull(17)
        } else {
            insertBinding.bindString(17, material.accountId)
        }
        insertBinding.bindLong(18, material.translateState.toLong())
        insertBinding.bindLong(19, material.source.toLong())
        insertBinding.bindLong(20, material.transferType.toLong())
        if (material.mark == null) {
            insertBinding.bindNull(21)
        } else {
            // Marks are stored as a Gson JSON array; a list holding 3 and 7 is written as [3,7],
            // which readMaterials parses back into a list of longs.
            val aLongs = material.mark
            val s = Gson().toJson(aLongs)
            insertBinding.bindString(21, s)
        }
        if (material.localCoverImagePath == null) {
            insertBinding.bindNull(22)
        } else {
            insertBinding.bindString(22, material.localCoverImagePath)
        }
    }

    @JvmStatic
    fun readMaterials(cursor: Cursor): ArrayList<Material> {
        // The cursor count only sizes the list up front. Rows with no guid are dropped later, so
        // the result can be shorter than the count.
        val materials = ArrayList<Material>(cursor.count)
        // use closes the cursor when reading ends, even if an exception is thrown, so callers must
        // not reuse it afterwards.
        cursor.use {
            // Column indexes are looked up once, before any row is read. A missing name, including
            // any of the columns added in upgrade, makes getColumnIndexOrThrow throw.
            val cursorGuid = cursor.getColumnIndexOrThrow("guid")
            val cursorName = cursor.getColumnIndexOrThrow("name")
            val cursorResourceHash = cursor.getColumnIndexOrThrow("resource_hash")
            val cursorResourceSize = cursor.getColumnIndexOrThrow("resource_size")
            val cursorLocalFilePath = cursor.getColumnIndexOrThrow("local_file_path")
            val cursorHasLocalFile = cursor.getColumnIndexOrThrow("has_local_file")
            val cursorAudioLength = cursor.getColumnIndexOrThrow("audio_length")
            val cursorMime = cursor.getColumnIndexOrThrow("mime")
            val cursorExtension = cursor.getColumnIndexOrThrow("extension")
            val cursorCreateTime = cursor.getColumnIndexOrThrow("create_time")
            val cursorUpdateTime = cursor.getColumnIndexOrThrow("update_time")
            val cursorDirty = cursor.getColumnIndexOrThrow("dirty")
            val cursorHasDirtyFile = cursor.getColumnIndexOrThrow("has_dirty_file")
            val cursorSyncTime = cursor.getColumnIndexOrThrow("sync_time")
            val cursorSyncState = cursor.getColumnIndexOrThrow("sync_state")
            val cursorActive = cursor.getColumnIndexOrThrow("active")
            val cursorAccountId = cursor.getColumnIndexOrThrow("account_id")
            val cursorText = cursor.getColumnIndexOrThrow("text")
            val cursorMark = cursor.getColumnIndexOrThrow("marks")
            val cursorSource = cursor.getColumnIndexOrThrow("from_")
            val cursorTransferType = cursor.getColumnIndexOrThrow("TRANSFER_TYPE")
            val cursorTranslateState = cursor.getColumnIndexOrThrow("translate_state")
            val cursorLocalStorageType = cursor.getColumnIndexOrThrow("LOCAL_TYPE")
            val cursorLocalCoverImage = cursor.getColumnIndexOrThrow("local_cover_image")

            while (cursor.moveToNext()) {
                val material = Material()
                material.materialId = cursor.getString(cursorGuid)
                material.name = cursor.getString(cursorName)
                material.resourceHash = cursor.getString(cursorResourceHash)
                material.resourceSize = cursor.getLong(cursorResourceSize)
                material.localFilePath = cursor.getString(cursorLocalFilePath)
                // Only exactly 1 counts as true; any other stored number gives false. The same
                // rule applies to dirty, has_dirty_file and active.
                material.hasLocalFile = cursor.getInt(cursorHasLocalFile) == 1
                material.audioLength = cursor.getLong(cursorAudioLength)
                material.mime = cursor.getString(cursorMime)
                material.extension = cursor.getString(cursorExtension)
                material.createTime = cursor.getLong(cursorCreateTime)
                material.updateTime = cursor.getLong(cursorUpdateTime)
                material.dirty = cursor.getInt(cursorDirty) == 1
                material.hasDirtyFile = cursor.getInt(cursorHasDirtyFile) == 1
                // clientUpdateTime has no column of its own and always starts equal to the stored
                // update_time.
                material.clientUpdateTime = material.updateTime
                material.syncTime = cursor.getLong(cursorSyncTime)
                material.syncState = cursor.getInt(cursorSyncState)
                material.active = cursor.getInt(cursorActive) == 1
                material.accountId = cursor.getString(cursorAccountId)
                // A failure reading text is swallowed, leaving content at whatever the new
                // Material holds by default.
                try {
                    material.content = cursor.getString(cursorText)
                } catch (ignored: Exception) {
                }
                material.source = cursor.getInt(cursorSource)
                try {
                    // Declaring markStr as a non-null String makes a NULL marks column throw here.
                    // So a NULL column, like malformed JSON, lands in the catch and yields an
                    // empty list rather than null.
                    val markStr: String = cursor.getString(cursorMark)
                    material.mark = Gson().fromJson(markStr, object : TypeToken<ArrayList<Long>>() {

                    }.type)
                } catch (ignored: Exception) {
                    material.mark = ArrayList()
                }
                material.translateState = cursor.getInt(cursorTranslateState)
                material.transferType = cursor.getInt(cursorTransferType)
                material.localType = cursor.getInt(cursorLocalStorageType)
                // The mime read from the column is replaced by the result of c_2.mimeType given
                // the extension and that mime, so the returned value may differ from what is
                // stored.
                material.mime = c_2.mimeType(material.extension, material.mime)
                material.localCoverImagePath = cursor.getString(cursorLocalCoverImage)
                // Rows whose guid is null or empty are fully read but never returned.
                if (!material.materialId.isNullOrEmpty()) {
                    materials.add(material)
                }
            }
        }

        return materials
    }

    @JvmStatic
    fun insertMaterial(database: SQLiteDatabase, material: Material): Long {
        // INSERT OR REPLACE deletes any existing row with the same guid and inserts a new one.
        // Because text and LOCAL_TYPE are not in the column list, the new row gets their defaults,
        // NULL and 0, even if the old row had values.
        val insertBinding = database
                .compileStatement("INSERT OR REPLACE INTO library_data (guid, name, " +
                        "resource_hash, resource_size, local_file_path, has_local_file, " +
                        "audio_length, mime, extension, create_time, update_time, dirty, " +
                        "has_dirty_file, sync_time, sync_state, active, account_id, " +
                        "translate_state, from_, TRANSFER_TYPE, marks, local_cover_image) " +
                        " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
        try {
            bindMaterial(insertBinding, material)
            // executeInsert returns the new row id, or -1 when no row was inserted.
            val rowId = insertBinding.executeInsert()
            insertBinding.clearBindings()
            return rowId
        } finally {
            // The compiled statement is closed in finally on every path, including when binding or
            // executing throws.
            insertBinding.close()
        }
    }

    @JvmStatic
    fun updateMaterial(database: SQLiteDatabase, material: Material): Int {
        // The 22 SET assignments follow the insert's column order so that bindMaterial's positions
        // match, and guid is set to the same id used in WHERE. text and LOCAL_TYPE are left as
        // they are.
        val updateBinding = database
                .compileStatement("UPDATE OR ABORT library_data SET " +
                        "`guid` = ?," +
                        "`name` = ?," +
                        "`resource_hash` = ?," +
                        "`resource_size` = ?," +
                        "`local_file_path` = ?," +
                        "`has_local_file` = ?," +
                        "`audio_length` = ?," +
                        "`mime` = ?," +
                        "`extension` = ?," +
                        "`create_time` = ?," +
                        "`update_time` = ?," +
                        "`dirty` = ?," +
                        "`has_dirty_file` = ?," +
                        "`sync_time` = ?," +
                        "`sync_state` = ?," +
                        "`active` = ?," +
                        "`account_id` = ? " +
                        ", `translate_state` =?" +
                        ", `from_` =?," +
                        "`TRANSFER_TYPE` = ?" +
                        ", `marks` = ? " +
                        ",`local_cover_image` = ? " +
                        "WHERE `guid` = ?")
        try {
            bindMaterial(updateBinding, material)
            // Position 23 is the WHERE guid. With a null id it binds NULL, and because guid = NULL
            // never matches in SQL, the update then changes zero rows.
            if (material.materialId == null) {
                updateBinding.bindNull(23)
            } else {
                updateBinding.bindString(23, material.materialId)
            }
            // Returns the number of rows changed, which is 0 when no row has this guid. With OR
            // ABORT, a constraint violation undoes this statement's changes and throws.
            val rows = updateBinding.executeUpdateDelete()
            updateBinding.clearBindings()
            return rows
        } finally {
            updateBinding.close()
        }
    }

}
