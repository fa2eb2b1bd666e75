/*
 * Maps every ProcessType to a file named log_<lowercased process name>.txt in a logs directory
 * under the app files dir. The directory is created on first need. The existence check is repeated
 * under a lock on the Process companion object, so concurrent callers do not both create it. If
 * mkdirs fails, that process's entry is null.
 */
package app.logging

import android.content.Context
import com.evernote.android.arch.appstart.ProcessType
import dagger.internal.Factory
import java.io.File
import java.util.Locale
import javax.inject.Provider

class LogFilesProvider(private val contextProvider: Provider<Context>) : Factory<Map<ProcessType, File?>> {

    override fun get(): Map<ProcessType, File?> {
        val context = contextProvider.get()

        return ProcessType.values().associate { processType ->
            processType to createLogFile(context, processType)
        }
    }

    private fun createLogFile(context: Context, processType: ProcessType): File? {
        val dir = File(context.filesDir, "logs")

        if (!dir.exists()) {
            synchronized(Process) {
                if (!dir.exists() && !dir.mkdirs()) {
                    // failed to create the directory
                    return null
                }
            }
        }

        val fileName = StringBuilder().run {
            append("log_")
            // Locale.US keeps the lowercased name the same whatever the device language is.
            append(processType.name.toLowerCase(Locale.US))
            append(".txt")
            toString()
        }

        return File(dir, fileName)
    }
}
