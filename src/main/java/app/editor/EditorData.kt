/*
 * Supplies editor settings; in this code getPath gives the download URL, isEnabled and isReady
 * gate loading, and isNewVersion picks the feature version.
 */
package app.editor

import java.io.FileNotFoundException

interface EditorData {
    fun isEnabled(): Boolean

    val url: String?

    fun getPath(): String

    fun getFolder(): String?

    @Throws(FileNotFoundException::class)
    fun getLocalFile(): String?

    fun isForced(): Boolean

    fun isReady(): Boolean

    fun isNewVersion(): Boolean

    fun isHtmlAvailable(): Boolean
}
