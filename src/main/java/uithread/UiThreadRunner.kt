package uithread

import android.os.Handler
import android.os.Looper

/** Runs work on the main (UI) thread. */
object UiThreadRunner {
    private val handler = Handler(Looper.getMainLooper())

    /** Queues task to run on the main thread, even when called from it. */
    @JvmStatic
    fun post(task: Runnable) {
        handler.post(task)
    }

    /** Queues task to run on the main thread after delayMillis. */
    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }

    /** Runs task now when already on the main thread, else queues it there. */
    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            handler.post(task)
        }
    }
}
