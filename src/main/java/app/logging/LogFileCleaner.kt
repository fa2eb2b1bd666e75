package app.logging

import io.reactivex.functions.Action
import java.io.File

/**
 * Deletes the ".logs" directory on a background thread.
 */
internal class LogFileCleaner(private val manager: LogManager) : Action {

    override fun run() {
        // Resolves to the ".logs" path, not the "logs" directory that LogFilesProvider writes to.
        val logDir = File(manager.context.filesDir, ".logs")

        // remove the directory with all of its content, the result is ignored
        logDir.deleteRecursively()
    }
}
