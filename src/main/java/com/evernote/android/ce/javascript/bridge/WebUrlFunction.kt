/*
 * Chooses where the editor page comes from: fetched content when a web URL is configured,
 * otherwise the current editor's local file URL.
 */
package com.evernote.android.ce.javascript.bridge

import editor.EditorType as SuperEditorType
import io.reactivex.Single
import io.reactivex.functions.Function
import logging.logi
import app.editor2.EditorType

internal class WebUrlFunction(private val adapter: CeJsBridgeAdapter) : Function<Boolean, Single<WebViewSource>> {
    override fun apply(isWebUrlConfigured: Boolean): Single<WebViewSource> {
        // This must run before fileUrl is read, so that a supernote template picks the template
        // editor's file.
        if (adapter.editorUrlBuilder.templateType == EditorType.SUPERNOTE) {
            adapter.editor.setEditor(SuperEditorType.SUPERNOTE_TEMPLATE)
        }
        val fileUrl = adapter.editor.currentEditor.fileUrl
        logi { "current editor is ${adapter.editor.currentEditor}, url is $fileUrl" }

        // Falls back to the local file when the configured web url cannot be fetched
        return if (isWebUrlConfigured) {
            // Errors from fetching and from HtmlLoadMapper both trigger the fallback.
            adapter.webUrlRepository.loadCeContent()
                    .map(HtmlLoadMapper(fileUrl))
                    .onErrorReturnItem(WebViewSource.WebViewFromLocal(fileUrl))
        } else {
            Single.just<WebViewSource>(WebViewSource.WebViewFromLocal(fileUrl))
        }
    }
}
