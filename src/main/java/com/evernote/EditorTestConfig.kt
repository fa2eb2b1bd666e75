/*
 * Answers the editor configuration queries from test preferences and app components, reading each
 * value when the method is called; nullable URL preferences come back as an empty string instead
 * of null.
 */
package com.evernote

import com.evernote.util.AppComponents
import app.editor.EditorData
import java.io.FileNotFoundException

class EditorTestConfig internal constructor() : EditorData {
    /**
     * Declared with FileNotFoundException for Java callers; the path itself comes from the app's
     * file component.
     */
    @Throws(FileNotFoundException::class)
    override fun getLocalFile(): String =
        AppComponents.file().evernoteExternalPath

    override fun isEnabled(): Boolean =
        AppComponents.features().isFeatureEnabled()

    override fun isForced(): Boolean =
        AppPreferences.Test.KEY_USE_EXTERNAL_MINDMAP_EDITOR.value

    /**
     * A missing URL preference yields an empty string, never null, even though the url property
     * below is typed nullable.
     */
    override fun getPath(): String =
        AppPreferences.Test.EXTERNAL_COMMON_EDITOR_URL.value ?: ""

    override fun isReady(): Boolean =
        AppPreferences.Test.KEY_USE_EXTERNAL_COMMON_EDITOR.value

    override val url: String?
        get() = AppPreferences.Test.EXTERNAL_MINDMAP_EDITOR_URL.value ?: ""

    override fun isNewVersion(): Boolean =
        AppPreferences.Test.FORCE_REPORT_SPACY_CLIENT.value

    override fun isHtmlAvailable(): Boolean =
        AppPreferences.Test.KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR.value

    override fun getFolder(): String =
        AppPreferences.Test.EXTERNAL_SUPER_TEMPLATE_EDITOR_URL.value ?: ""
}
