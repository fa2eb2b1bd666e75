/*
 * Fills in the download flow for one editor type: the URL comes from the dynamic data's path, and
 * the marker, folder, zip and entry names are fixed. load returns the built-in CE_UNO URL when the
 * dynamic editor is disabled, not ready or has an empty path; returns the path itself when
 * isIpAddressUrl accepts it; and otherwise hands off to DynamicEditorManager.
 */
package app.editor

import android.text.TextUtils
import editor.EditorType

class TalroLinProvider(editor: EditorType, dynamicEditorData: EditorData) :
    BaseEditor(editor, dynamicEditorData) {

    override val currentUrl: String
        get() = dynamicData.getPath()

    override val urlFileName: String
        get() = "CurrentTalroLinURL.txt"

    /**
     * Equal to defaultEditorFolder, so the folder loadEditor checks is the one the zip is
     * extracted into.
     */
    override val folderName: String
        get() = "talroLin"

    override val entryFile: String
        get() = "android.html"

    override val defaultEditorFolder: String
        get() = "talroLin"

    override val zipFileName: String
        get() = "talroLin.zip"

    override fun load(callback: EditorCallback) {
        val isReady: Boolean = dynamicData.isReady()
        val path: String = dynamicData.getPath()
        if (!dynamicData.isEnabled()
            || !isReady || TextUtils.isEmpty(path)
        ) {
            callback.onSuccess(EditorType.urlFor(EditorType.CE_UNO))
        } else if (isIpAddressUrl(dynamicData.getPath())) {
            callback.onSuccess(dynamicData.getPath())
        } else {
            DynamicEditorManager(dynamicData).loadEditor(this, callback)
        }
    }
}
