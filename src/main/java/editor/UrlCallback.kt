package editor

import app.editor.EditorCallback
import app.editor.SuccessCallback

/**
 * An [EditorCallback] that shows the download result and passes the URL on to
 * the wrapped [SuccessCallback].
 *
 * In the event of an error, this returns an empty string to the wrapped
 * SuccessCallback and restores the editor's fileUrl field to the built-in
 * URL. In the success case, this sets the fileUrl to the string passed by
 * the caller.
 */
class UrlCallback(private val manager: EditorManager, private val editor: EditorType, private val callback: SuccessCallback) : EditorCallback {
    override fun onError() {
        // With an empty URL showSwitchToast returns without showing anything.
        manager.showSwitchToast(editor, manager.editorWrapper, manager.dynamicEditorData, "", "失败")
        // Must come before the callback: UrlLoader falls back to fileUrl when given an empty
        // string.
        editor.fileUrl = EditorType.urlFor(editor)
        callback.onSuccess("")
    }

    override fun onSuccess(fileUrl: String) {
        manager.showSwitchToast(editor, manager.editorWrapper, manager.dynamicEditorData, fileUrl, "成功")
        // Set before the callback so fileUrl already holds the downloaded URL when it runs.
        editor.fileUrl = fileUrl
        callback.onSuccess(fileUrl)
    }
}
