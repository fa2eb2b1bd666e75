/*
 * Logs at info level, without a tag, each editor type that EditorManager's relay emits after
 * filtering out repeats.
 */
package editor

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger2
/**
 * Logs editor changes.
 */
object EditorChangeLogger : Consumer<EditorType> {
    override fun accept(editor: EditorType?) {
        // The check comes first so the message string is built only when info logging is enabled.
        if (Logger2.isLoggable(Log.INFO, null)) {
            Logger2.logWithoutTag(Log.INFO, null, null, "Editor changed to $editor")
        }
    }
}
