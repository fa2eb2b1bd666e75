/*
 * Resolves where the super-template editor is loaded from, after first loading a shared editor
 * through TalroLinProvider. load returns the built-in URL when the data is disabled, lacks HTML or
 * has no folder. Otherwise the provider runs first, and whether it reports an error or success,
 * deliverOrDownload then returns the folder directly when it is an http URL with a numeric host,
 * or hands it to DynamicEditorManager. The external editor path sits one folder deeper than the
 * base default.
 */
package app.editor

import android.text.TextUtils
import android.widget.Toast
import com.evernote.Evernote
import editor.EditorType
import editor.UrlCallback
import java.io.FileNotFoundException

class SuperTemplateEditor(editorType: EditorType, dynamicData: EditorData) :
    BaseEditor(editorType, dynamicData) {

    override fun load(callback: EditorCallback) {
        //case0：如果html为空 或 没开启热更新 走默认的
        val htmlAvailable = dynamicData.isHtmlAvailable()
        val folder: String = dynamicData.getFolder() ?: ""
        // Any of the three checks failing sends the built-in URL and returns, so the provider is
        // never created.
        if (!dynamicData.isEnabled() || !htmlAvailable || TextUtils.isEmpty(folder)) {
            //走默认
            val default = EditorType.urlFor(EditorType.SUPERNOTE_TEMPLATE)
            (callback as UrlCallback).onSuccess(default)
            return
        }
        //先加载公共编辑器，无论成功与否再处理超级模板
        val talroLinProvider = TalroLinProvider(editorType, dynamicData)
        talroLinProvider.load(object : EditorCallback {

            override fun onError() {
                // A provider error does not stop the template step; the same delivery runs as on
                // success.
                deliverOrDownload(this@SuperTemplateEditor, callback)
            }

            override fun onSuccess(ceFileUrl: String) {
                val editor: BaseEditor = this@SuperTemplateEditor
                val editorData = dynamicData
                // A toast naming the type and path appears only for a non-empty URL that differs
                // from this type's built-in URL.
                if (!TextUtils.isEmpty(ceFileUrl)) {
                    val default = EditorType.urlFor(editor.editorType)
                    if (ceFileUrl != default) {
                        Toast.makeText(
                            Evernote.getAppContext(),
                            editor.editorType.toString() + "=" + editorData.getPath() + ", 下载成功",
                            Toast.LENGTH_SHORT
                        ).show();
                    }
                }
                //CE解压完成 接下来是超级笔记的解压下载
                deliverOrDownload(this@SuperTemplateEditor, callback)
            }

        })
    }

    @Throws(FileNotFoundException::class)
    override fun externalEditorPath(): String {
        return dynamicData.getLocalFile() + "/externalEditor/talroLin"
    }

    /**
     * Here the current URL is the folder value, not a url field.
     */
    override val currentUrl: String
        get() = dynamicData.getFolder() ?: ""

    override val zipFileName: String
        get() = "superTemplate.zip"

    override val urlFileName: String
        get() = "CurrentSuperTemplateEditorURL.txt"


    override val folderName: String
        get() = "superTemplate"

    override val entryFile: String = "index.html"

    override val defaultEditorFolder: String
        get() = "superTemplate"

    companion object {
        @JvmStatic
        fun deliverOrDownload(editor: SuperTemplateEditor, callback: EditorCallback) {
            val folder = editor.dynamicData.getFolder() ?: ""
            // An empty or missing folder is not a numeric-host URL, so it goes to
            // DynamicEditorManager.
            if (editor.isIpAddressUrl(folder)) {
                callback.onSuccess(folder)
            } else {
                val dynamicEditorManager = DynamicEditorManager(editor.dynamicData)
                dynamicEditorManager.loadEditor(editor, callback)
            }
        }
    }

}
