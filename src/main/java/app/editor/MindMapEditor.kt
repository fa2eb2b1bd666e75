/*
 * Decides where the mind-map editor is loaded from and supplies its fixed archive, folder,
 * URL-file and entry-file names. load picks one of three cases and answers through the callback,
 * either directly with a URL or by handing itself to DynamicEditorManager.
 */
package app.editor

import android.text.TextUtils
import editor.EditorType
import editor.UrlCallback

class MindMapEditor(editorType: EditorType, dynamicData: EditorData) : BaseEditor(editorType, dynamicData) {

    override fun load(callback: EditorCallback) {
        //case1：如果没开启热更新 走默认的本地
        val forced = dynamicData.isForced()
        val url = dynamicData.url
        // The built-in URL is used unless the data is enabled, forced and holds a non-empty url;
        // any one of these failing falls back.
        if (!dynamicData.isEnabled() || !forced || TextUtils.isEmpty(url)) {
            val default = EditorType.urlFor(EditorType.MIND_MAP)
            (callback as UrlCallback).onSuccess(default)
        }
        //case2：判断url地址是否是网络地址
        else if (isIpAddressUrl(dynamicData.url!!)) {
            // An http URL with a numeric host is passed back unchanged, with no download step.
            val url1 = dynamicData.url!!
            (callback as UrlCallback).onSuccess(url1)
        } else {
            // Any other URL goes to DynamicEditorManager, which is given this editor and the same
            // callback.
            val dynamicEditorManager = DynamicEditorManager(dynamicData)
            dynamicEditorManager.loadEditor(this, callback)
        }
    }


    /**
     * Empty when the data has no url.
     */
    override val currentUrl: String
        get() = dynamicData.url ?: ""

    override val zipFileName: String
        get() = "mindMapEditor.zip"

    override val urlFileName: String
        get() = "CurrentMindMapEditorURL.txt"

    override val folderName: String
        get() = "mindMapEditor"

    override val entryFile: String = "index.html"

    override val defaultEditorFolder: String
        get() = "mindMapEditor"
}
