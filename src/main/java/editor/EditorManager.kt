package editor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.widget.Toast
import appcontext.ApplicationHolder
import app.buildinfo.BuildChannel
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.evertask.R
import app.editor.BaseEditor
import app.editor.TalroLinProvider
import app.editor.EditorData
import app.editor.MindMapEditor
import app.editor.SuccessCallback
import app.editor.SuperTemplateEditor
import editor.EditorType.CE_CLASSIC
import editor.EditorType.CE_UNO
import editor.EditorType.MIND_MAP
import editor.EditorType.NATIVE
import editor.EditorType.SUPERNOTE_TEMPLATE
import enumutils.next
import io.reactivex.internal.functions.Functions
import logging.Logger2
/**
 * The Disposables returned by the subscribes in init are not kept.
 */
@SuppressLint("CheckResult")
class EditorManager(
    private val context: Context,
    webViewVersionResolver: WebViewVersionChecker,
    releaseType: BuildChannel,
    internal val dynamicEditorData: EditorData
) {

    /**
     * Holds the latest editor; value is null until the first accept.
     */
    private val editorRelay = BehaviorRelay.create<EditorType>()
    /**
     * Assigned only in loadEditor; reading it earlier throws.
     */
    internal lateinit var editorWrapper: BaseEditor

    /**
     * A map of editor type to whether or not we should allow this editor to
     * be used.
     */
    internal val enabledByEditor = EditorType.values()
        .associate { it to false }
        .toMutableMap()
        .apply {
            // The remaining types stay false here; init below enables CE_CLASSIC and
            // CE_UNO_DOWNLOAD_LATEST, so every type starts enabled.
            put(CE_UNO, true)
            put(NATIVE, true)
            put(MIND_MAP, true)
            put(SUPERNOTE_TEMPLATE, true)
        }

    init {
        enabledByEditor[CE_CLASSIC] = true

        val uno = EditorType.CE_UNO_DOWNLOAD_LATEST
        enabledByEditor[uno] = true
        // RTL layouts start on the native editor.
        val defaultEditor: EditorType = if (context.getResources().getBoolean(R.bool.ce_is_rtl)) {
            NATIVE
        } else {
            EditorType.defaultEditor
        }
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.logWithoutTag(
                Log.INFO,
                null,
                null,
                "Initial editor is $defaultEditor, RTL " + context.getResources().getBoolean(R.bool.ce_is_rtl)
            )
        }
        // setEditor reads enabledByEditor and editorRelay, which are declared above this block and
        // so are already initialized.
        setEditor(defaultEditor)

        // Errors go to RxJava's global error handler.
        webViewVersionResolver.getVersionSingle().subscribe(
            WebViewVersionListener(this),
            Functions.ON_ERROR_MISSING)

        // BehaviorRelay replays its latest value, so the initial editor is logged too; repeats of
        // the same editor are dropped.
        editorRelay
            .distinctUntilChanged()
            .subscribe(
                EditorChangeLogger,
                Functions.ON_ERROR_MISSING,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }


    /**
     * The current editor, or the default editor if none is set yet.
     */
    val currentEditor: EditorType
        get() = editorRelay.value ?: EditorType.defaultEditor

    /**
     * Whether or not the provided editor was enabled in this configuration.
     */
    internal fun isEnabled(editor: EditorType): Boolean = enabledByEditor[editor]!!


    fun loadEditor(editor: EditorType, webView: WebView, suffix: String) {
        // When dynamic data is off nothing loads and editorWrapper keeps its previous value.
        if (!dynamicEditorData.isEnabled()) return;
        // Loads the editor's URL with the suffix into the web view once the
        // editor is ready.
        val callback = UrlLoader(editor, webView, suffix)
        // Pick the editor wrapper by editor type.
        editorWrapper = when (editor) {
            EditorType.MIND_MAP -> MindMapEditor(editor, dynamicEditorData)
            EditorType.SUPERNOTE_TEMPLATE -> SuperTemplateEditor(
                editor,
                dynamicEditorData
            )
            else -> TalroLinProvider(editor, dynamicEditorData)
        }
        val editorCallback = UrlCallback(this, editor, callback)
        // And at the last, load the editor with given UrlCallback
        editorWrapper.load(editorCallback)
    }

    /**
     * Sets the current editor and returns the editor actually set.
     */
    fun setEditor(editor: EditorType): EditorType {
        // The loop has no bound of its own; it relies on next() reaching an enabled type.
        var editor = editor
        // While the requested editor is not enabled,
        // pick the next editor.
        while (!isEnabled(editor)) {
            editor = editor.next()
        }
        editorRelay.accept(editor)
        return editor
    }

    /**
     * Switches to the fallback editor and returns it.
     */
    fun chooseFallbackEditor(): EditorType {
        // Toggles between CE and native without consulting enabledByEditor for NATIVE: CE_UNO
        // gives NATIVE, NATIVE with UNO disabled gives CE_CLASSIC.
        val result = if (currentEditor.isCe) {
            // The current editor is a CE editor, so use native.
            NATIVE
        } else if (isEnabled(CE_UNO)) {
            CE_UNO
        } else if (isEnabled(CE_CLASSIC)) {
            CE_CLASSIC
        } else {
            // Uno and classic are both disabled. Use native.
            NATIVE
        }
        // Bypasses setEditor, so the result is published as is.
        editorRelay.accept(result)
        return result
    }

    internal fun showSwitchToast(editor: EditorType, editorWrapper: BaseEditor, editorData: EditorData, fileUrl: String, message: String) {
        // Only a downloaded URL, not empty and not the built-in one, shows a toast.
        if (TextUtils.isEmpty(fileUrl) || fileUrl == EditorType.urlFor(editor)) {
            return
        }
        // Which EditorData field is shown depends on the editor type.
        val editorUrl = when (editor) {
            EditorType.MIND_MAP -> editorData.url
            EditorType.SUPERNOTE_TEMPLATE -> editorData.getFolder()
            else -> editorData.getPath()
        }
        Toast.makeText(ApplicationHolder.getContext(), "$editor=$editorUrl, 下载$message", Toast.LENGTH_SHORT).show()
    }

    class UrlLoader constructor(
        private val editor: EditorType, private val webView: WebView,
        private val paramString: String
    ) : SuccessCallback {
        override fun onSuccess(url: String) {
            var url: String? = url
            // A null or empty URL falls back to fileUrl, which onError has already reset to the
            // built-in URL.
            if (TextUtils.isEmpty(url)) {
                url = editor.fileUrl
            }
            // The suffix is appended as is, with no separator added.
            webView.loadUrl(
                "$url$paramString"
            )
        }

    }
}
