package app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import app.telmero.vocabulary.TelmeRoLogTag
import logging.Logger2
import com.evernote.client.AppAccountInfo
import com.evernote.client.BaseAccount
import com.evernote.util.AppComponents
import org.jetbrains.anko.info
import java.io.IOException

/**
 * One helper per call to newInstance; the database file lives in the account directory, and
 * newInstance throws IOException when that directory can't be found.
 */
open class PronunciationDatabaseHelper private constructor(context: Context, account: BaseAccount, file: String?) : SQLiteOpenHelper(context.applicationContext, file, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        Logger2.log("PronunciationDatabaseHelper pronunciationDBCreate")
        // Logs the full create statement under the scan pen tag before running it.
        TelmeRoLogTag.info { CREATE_TABLE_SQL }
        db.execSQL(CREATE_TABLE_SQL)
    }

    /**
     * Schema version is 1, so this never runs; raising the version without filling this in leaves
     * old tables as they are.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    companion object {

        private const val CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS vocabulary_data (guid VARCHAR (36) PRIMARY KEY NOT NULL,create_time INTEGER,update_time INTEGER,key VARCHAR,value VARCHAR,is_structure INTEGER,source_device INTEGER,language INTEGER,dirty INTEGER,active INTEGER,resource_hash VARCHAR,sync_time INTEGER);"

        /**
         * Returns null when the account directory can't be found or is empty; any exception is
         * swallowed and the path built so far is returned.
         */
        private fun buildDatabasePath(account: AppAccountInfo): String? {
            var path: String? = null
            try {
                path = AppComponents.file().getAccountDirectory(account.accountNumber, true)
                // An empty directory would give a path at the root, so it is treated as a failure.
                if (TextUtils.isEmpty(path)) {
                    path = null
                    throw IOException()
                }
                path += "/pronunciation.db"
            } catch (e2: Exception) {
            }
            return path
        }

        @JvmStatic
        @Synchronized
        @Throws(IOException::class)
        fun newInstance(context: Context, account: BaseAccount): PronunciationDatabaseHelper {
            Logger2.log("PronunciationDatabaseHelper newInstance")
            return PronunciationDatabaseHelper(context, account, buildDatabasePath(account.info()) ?: throw IOException("No account directory for the pronunciation database"))
        }
    }
}
