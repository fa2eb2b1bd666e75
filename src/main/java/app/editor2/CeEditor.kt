/*
 * Declares an editor that exposes its JavaScript bridge adapter. Its fluent builder takes a web
 * view, a URL builder and a setup object before build() creates the editor.
 */
package app.editor2

import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.EditorUrlBuilder
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.webview.CeWebView

interface CeEditor {

    fun getJsBridgeAdapter(): CeJsBridgeAdapter

    interface CeEditorBuilder {

        fun setWebView(webView: CeWebView): CeEditorBuilder

        fun setBridge(bridge: EditorUrlBuilder): CeEditorBuilder

        fun setSetup(setup: TalroLinSetup): CeEditorBuilder

        fun build(): CeEditor
    }
}
