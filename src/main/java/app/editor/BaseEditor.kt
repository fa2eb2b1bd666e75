/*
 * Defines the abstract editor contract: each subclass supplies archive, folder, URL-file and
 * entry-file names plus a load routine that reports a location through an EditorCallback. Shared
 * helpers build the external editor path from the EditorData local file and test whether a link is
 * an http URL whose host is a dotted numeric address.
 */
package app.editor

import android.text.TextUtils
import logging.Logger2
import editor.EditorType
import java.io.FileNotFoundException
import java.net.URI

abstract class BaseEditor(val editorType: EditorType, val dynamicData: EditorData) {

    abstract val zipFileName: String
    abstract fun load(callback: EditorCallback)
    abstract val currentUrl: String
    abstract val urlFileName: String
    abstract val folderName: String
    abstract val defaultEditorFolder: String
    abstract val entryFile: String
    @Throws(FileNotFoundException::class)
    open fun externalEditorPath(): String {
        return dynamicData.getLocalFile() + "/externalEditor"
    }

    // 判断是否为以 IP 地址为主机的 http 链接
    protected fun isIpAddressUrl(urlString: String): Boolean {
        if (TextUtils.isEmpty(urlString)) {
            return false
        }
        return try {
            val regex = Regex("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$",RegexOption.IGNORE_CASE)
            val uri = URI(urlString)
            // The case-insensitive "http" prefix also accepts "https" and "HTTP".
            urlString.startsWith("http", true) && regex.containsMatchIn(uri.host)
        } catch (e: Exception) {
            // Malformed strings make URI throw, and a URI without a host gives a null host that
            // fails the regex call; both end up logged here and return false.
            Logger2.log(6, null, e, null)
            return false
        }
    }
}
