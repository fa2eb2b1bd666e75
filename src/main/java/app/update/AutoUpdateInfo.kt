/*
 * A read-only result of an update check: whether an update was found, plus an optional download
 * Uri.
 */
package app.update

import android.net.Uri

data class AutoUpdateInfo(private val isUpdateFound: Boolean, private val downloadUri: Uri?) {
    fun getDownloadUri(): Uri? {
        return downloadUri
    }

    fun isUpdateFound(): Boolean {
        return isUpdateFound
    }
}
