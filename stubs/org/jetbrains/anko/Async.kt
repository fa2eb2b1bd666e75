// Stand-in for Anko Commons (org.jetbrains.anko) threading: doAsync runs a block on a background
// pool, uiThread and Context.runOnUiThread hand work to the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync block runs in: a weak reference to the receiver it was started on. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val crashLogger = { throwable: Throwable -> throwable.printStackTrace() }

/**
 * Runs [task] on a background thread. A throwable escaping the task goes to [exceptionHandler]
 * (by default its stack trace is printed).
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = crashLogger,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr)
        }
        Unit
    }
}

/**
 * Runs [f] with the receiver on the main thread: at once when already there, otherwise posted.
 * Returns false, running nothing, when the receiver has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        f(ref)
    } else {
        Handler(Looper.getMainLooper()).post { f(ref) }
    }
    return true
}

/** Runs [f] on the main thread: at once when already there, otherwise posted. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper().thread == Thread.currentThread()) {
        f()
    } else {
        Handler(Looper.getMainLooper()).post { f() }
    }
}

private object BackgroundExecutor {
    private val executor: ExecutorService =
        Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors()) { runnable ->
            Thread(runnable, "anko-async").apply { isDaemon = true }
        }

    fun <T> submit(task: () -> T): Future<T> = executor.submit(Callable { task() })
}
