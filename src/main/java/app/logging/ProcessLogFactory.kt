/*
 * Builds one process's FileTree from the log-file map. It returns null if that process has no
 * file, and passes a size of 10,000,000 for MAIN and 3,000,000 otherwise.
 */
package app.logging

import com.evernote.android.arch.appstart.ProcessType
import com.evernote.android.arch.log.FileTree
import java.io.File

class ProcessLogFactory(private val process: ProcessType, private val logFiles: Map<ProcessType, File?>) : FileTreeFactory {

    override fun createFileTree(): FileTree? {
        val logFile = logFiles[process] ?: return null
        val maxLogFileSize = if (process == ProcessType.MAIN) 10_000_000L else 3_000_000L
        return FileTree(logFile, maxLogFileSize)
    }
}
