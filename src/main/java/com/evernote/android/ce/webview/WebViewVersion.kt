/*
 * Holds a WebView version string with its parsed major number and decides whether the editor
 * supports it; equality and hash use both fields.
 */
package com.evernote.android.ce.webview

class WebViewVersion(private val version: String, private val majorVersion: Int) {
    fun getVersion() = version

    /**
     * A major of 0, as in the empty version, counts as supported; otherwise a major of 74 passes
     * and 45 fails.
     */
    fun isSupported() = majorVersion == 0 || majorVersion >= 46

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is WebViewVersion) return false

        if (version != other.version) return false
        if (majorVersion != other.majorVersion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = version.hashCode()
        result = 31 * result + majorVersion
        return result
    }

    override fun toString(): String = "WebViewVersion(version=$version, majorVersion=$majorVersion)"

    companion object {
        private val EMPTY =
                WebViewVersion("", 0)

        fun getEmpty(): WebViewVersion {
            return EMPTY
        }
    }
}
