package executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The app's shared executors. */
object AppExecutors {
    private val backgroundExecutor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "app-background").apply { isDaemon = true }
    }

    /** One background thread for short ordered work (e.g. preference change notifications). */
    @JvmStatic
    fun background(): Executor = backgroundExecutor
}
