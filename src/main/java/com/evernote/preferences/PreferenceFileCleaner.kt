package com.evernote.preferences

import com.evernote.client.AccountManager
import android.content.Context
import java.io.File

/**
 * Use this class to remove unused shared/preference files.
 */
class PreferenceFileCleaner(private val context: Context, private val accountManager: AccountManager) {

    /**
     * Search for unused preference files and remove them if necessary.
     * Cleaning is done in case of an [OutOfMemoryError] only.
     *
     * @param throwable   A throwable to decide if cleaning should be done
     */
    fun cleanUpPrefFiles(throwable: Throwable) {
        if (throwable !is OutOfMemoryError) return

        val prefDir = File(context.filesDir.parentFile, "shared_prefs")
        if (!prefDir.exists()) return

        val filename = context.packageName + "_preferences.xml"
        val accountFiles = accountManager.getAccounts(false).map { "${it.getUserId()}$FILE_EXT" }

        // Large files that belong neither to the default preferences nor to an account are deleted.
        (prefDir.listFiles() ?: emptyArray())
            .asSequence()
            .filter(LargeFileFilter)
            .filterNot(AccountPrefFileFilter(filename, accountFiles))
            .forEach {
                it.delete()
            }
    }

    private object LargeFileFilter : (File) -> Boolean {
        override fun invoke(file: File) = file.isFile && file.length() > 1_000_000
    }

    private class AccountPrefFileFilter(private val defaultPreferencesName: String, private val accountPrefNames: List<String>) : (File) -> Boolean {
        override fun invoke(file: File) = file.name == defaultPreferencesName || file.name in accountPrefNames
    }

    companion object {
        private const val FILE_EXT = ".pref.xml"
    }
}
