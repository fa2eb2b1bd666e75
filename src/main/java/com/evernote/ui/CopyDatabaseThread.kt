/*
 * Copies the account's database file into the app's external files directory under a new name,
 * EvernoteDatabase_<current millis>.sqlite. If the database file does not exist, nothing happens.
 * Any exception is caught and logged instead of ending the thread with an error.
 */
package com.evernote.ui

import support.AppSupportHelper as SupportHelper
import com.evernote.provider.EvernoteDatabaseHelper
import com.evernote.util.FileUtils2
import java.io.File
import java.io.IOException

class CopyDatabaseThread(private val clickListener: TestPreferenceClickListener) : Thread() {

    override fun run() {
        try {
            val file = File(EvernoteDatabaseHelper.getDbFilePath(
                    clickListener.activity, clickListener.activity.account.info))
            if (file.exists()) {
                SupportHelper.getInstance()
                // target is the app's external files directory
                val externalFilesDir = clickListener.activity.getExternalFilesDir(null)
                        ?: throw IOException("External files directory unavailable")
                // getExternalFilesDir can return null; the copy is then abandoned and logged.
                val toFilePath = externalFilesDir.path
                // The millisecond timestamp in the name keeps copies made at different times from
                // overwriting one another.
                val toFile = File(toFilePath, "EvernoteDatabase_" + System.currentTimeMillis() + ".sqlite")
                FileUtils2.copyFile(file, toFile)
                TestPreferenceActivity.LOGGER.info("db file copied to: $toFile", null)
            }
        } catch (t: Exception) {
            // Failures from the path lookup, the missing directory or the copy itself all end up
            // here.
            TestPreferenceActivity.LOGGER.error("Couldn't move DB", t)
        }

    }
}
