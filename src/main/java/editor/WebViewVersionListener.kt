package editor

import android.util.Log
import com.evernote.android.ce.webview.WebViewVersion
import enumutils.next
import io.reactivex.functions.Consumer
import logging.Logger2
class WebViewVersionListener(
    private val manager: EditorManager
) : Consumer<WebViewVersion> {
    override fun accept(version: WebViewVersion) {
        // The three UNO-based entries follow WebView support; SUPERNOTE_TEMPLATE keeps its flag.
        manager.enabledByEditor[EditorType.CE_UNO] = version.isSupported()
        manager.enabledByEditor[EditorType.MIND_MAP] = version.isSupported()
        manager.enabledByEditor[EditorType.CE_UNO_DOWNLOAD_LATEST] = version.isSupported()

        // If the current editor is Uno, but it's not supported, we need to ban
        // it and reset it right now.
        if (!manager.isEnabled(EditorType.CE_UNO) && manager.currentEditor === EditorType.CE_UNO) {
            // setEditor walks on with next() until it reaches an enabled type.
            manager.setEditor(manager.currentEditor.next())
        }

        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.logWithoutTag(Log.INFO, null, null, "WebView version loaded $version")
        }
    }
}
