/*
 * Maps VocabularyPro objects to and from the vocabulary_data table. One binder fills the twelve
 * column parameters in a fixed order shared by the INSERT column list and the UPDATE SET list.
 * readVocabularies turns a query cursor into a list and closes it. Callers pass the database and
 * own the transaction around the writes.
 */
package app.telmero.vocabulary

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.text.TextUtils
import com.obnevio.everscan.bean.VocabularyPro

object VocabularyTable {
    /**
     * Parameter positions 1 to 12 follow the column order of both SQL statements. An empty id
     * returns before anything is bound and leaves every parameter unbound.
     */
    private fun bindVocabulary(statement: SQLiteStatement, vocabularyPro: VocabularyPro) {
        if (TextUtils.isEmpty(vocabularyPro.id)) {
            return
        }
        statement.bindString(1, vocabularyPro.id)
        if (vocabularyPro.key == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, vocabularyPro.key)
        }
        if (vocabularyPro.value == null) {
            statement.bindNull(3)
        } else {
            statement.bindString(3, vocabularyPro.value)
        }
        // A zero time is stored as NULL rather than 0; the same rule holds for update_time and
        // sync_time.
        if (vocabularyPro.create_time == 0L) {
            statement.bindNull(4)
        } else {
            statement.bindLong(4, vocabularyPro.create_time)
        }
        if (vocabularyPro.update_time == 0L) {
            statement.bindNull(5)
        } else {
            statement.bindLong(5, vocabularyPro.update_time)
        }
        statement.bindLong(6, vocabularyPro.is_structure.toLong())
        statement.bindLong(7, vocabularyPro.source_device.toLong())
        statement.bindLong(8, vocabularyPro.language.toLong())
        if (vocabularyPro.resource_hash == null) {
            statement.bindNull(9)
        } else {
            statement.bindString(9, vocabularyPro.resource_hash)
        }
        // Booleans are stored as 1 or 0.
        statement.bindLong(10, (if (vocabularyPro.dirty) 1 else 0).toLong())
        statement.bindLong(11, (if (vocabularyPro.active) 1 else 0).toLong())
        if (vocabularyPro.sync_time == 0L) {
            statement.bindNull(12)
        } else {
            statement.bindLong(12, vocabularyPro.sync_time)
        }
    }

    @JvmStatic
    fun insertVocabulary(database: SQLiteDatabase, vocabularyPro: VocabularyPro): Long {
        // With OR REPLACE, a row that conflicts on a unique constraint is replaced instead of
        // failing the insert.
        val statement = database.compileStatement(
            "INSERT OR REPLACE INTO vocabulary_data (guid, key, value, create_time, update_time, is_structure, source_device, language, resource_hash, dirty, active, sync_time)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"
        )
        try {
            bindVocabulary(statement, vocabularyPro)
            // executeInsert returns the new row id, or -1 on failure. syncInsert treats -1 as not
            // inserted.
            val insertedRowId = statement.executeInsert()
            statement.clearBindings()
            return insertedRowId
        } finally {
            statement.close()
        }
    }

    @JvmStatic
    fun updateVocabulary(database: SQLiteDatabase, vocabularyPro: VocabularyPro): Int {
        // The twelve SET parameters come first, and the WHERE guid is parameter 13.
        val statement = database.compileStatement(
            "UPDATE OR ABORT vocabulary_data SET guid = ?,key = ?,value = ?,create_time = ?,update_time = ?,is_structure = ?,source_device = ?,language = ?,resource_hash = ?,dirty = ?,active = ?,sync_time = ? WHERE guid = ?"
        )
        try {
            bindVocabulary(statement, vocabularyPro)
            bindVocabulary(statement, vocabularyPro)
            // A null id binds NULL, and guid = NULL matches no row in SQL, so the update then
            // changes 0 rows.
            if (vocabularyPro.id == null) {
                statement.bindNull(13)
            } else {
                statement.bindString(13, vocabularyPro.id)
            }
            // This is the number of rows changed; syncInsert counts only a value above 0 as
            // success.
            val updateCount = statement.executeUpdateDelete()
            statement.clearBindings()
            return updateCount
        } finally {
            statement.close()
        }
    }

    /**
     * Closes the cursor when done. moveToNext starts from the cursor's current position, which for
     * a fresh query is the first row. dirty and sync_time are not read into the objects.
     */
    @JvmStatic
    fun readVocabularies(cursor: Cursor): ArrayList<VocabularyPro> {
        val result = ArrayList<VocabularyPro>()
        cursor.use {
            // Column indexes are resolved once. A missing column throws before any row is read.
            val guidIndex = it.getColumnIndexOrThrow("guid")
            val createTimeIndex = it.getColumnIndexOrThrow("create_time")
            val updateTimeIndex = it.getColumnIndexOrThrow("update_time")
            val keyIndex = it.getColumnIndexOrThrow("key")
            val valueIndex = it.getColumnIndexOrThrow("value")
            val isStructureIndex = it.getColumnIndexOrThrow("is_structure")
            val sourceDeviceIndex = it.getColumnIndexOrThrow("source_device")
            val languageIndex = it.getColumnIndexOrThrow("language")
            val activeIndex = it.getColumnIndexOrThrow("active")
            val resourceHashIndex = it.getColumnIndexOrThrow("resource_hash")
            while (it.moveToNext()) {
                result.add(
                    VocabularyPro().also { vocabularyPro ->
                        vocabularyPro.id = it.getString(guidIndex)
                        vocabularyPro.create_time = it.getLong(createTimeIndex)
                        vocabularyPro.update_time = it.getLong(updateTimeIndex)
                        vocabularyPro.key = it.getString(keyIndex)
                        vocabularyPro.value = it.getString(valueIndex)
                        vocabularyPro.is_structure = it.getLong(isStructureIndex).toInt()
                        vocabularyPro.source_device = it.getLong(sourceDeviceIndex).toInt()
                        vocabularyPro.language = it.getLong(languageIndex).toInt()
                        // Only a stored 1 gives true; a stored 2, for example, gives false.
                        vocabularyPro.active = it.getLong(activeIndex).toInt() == 1
                        vocabularyPro.resource_hash = it.getString(resourceHashIndex)
                    }
                )
            }
        }
        return result
    }
}
