package com.obnevio.task.util

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import java.util.concurrent.atomic.AtomicReference

/**
 * Runs one suspending task at a time: a caller either joins the run that is still active
 * ([joinPreviousOrRun]) or cancels it and starts its own ([cancelPreviousThenRun]).
 */
class ObservableData<T> {

    private val activeTask = AtomicReference<Deferred<T>?>(null)

    /** Whether a run is active. */
    fun isRunning(): Boolean = activeTask.get()?.isActive == true

    /** Awaits the active run's result if there is one, else runs [block]. */
    suspend fun joinPreviousOrRun(block: suspend () -> T): T {
        activeTask.get()?.let { return it.await() }
        return coroutineScope {
            val newTask = async(start = CoroutineStart.LAZY) { block() }
            newTask.invokeOnCompletion { activeTask.compareAndSet(newTask, null) }
            var other: Deferred<T>? = null
            while (!activeTask.compareAndSet(null, newTask)) {
                other = activeTask.get()
                if (other != null) {
                    break
                }
            }
            val running = other
            if (running != null) {
                newTask.cancel()
                running.await()
            } else {
                newTask.await()
            }
        }
    }

    /** Cancels the active run (if any) and waits for it to end, then runs [block]. */
    suspend fun cancelPreviousThenRun(block: suspend () -> T): T {
        activeTask.get()?.cancelAndJoin()
        return coroutineScope {
            val newTask = async(start = CoroutineStart.LAZY) { block() }
            newTask.invokeOnCompletion { activeTask.compareAndSet(newTask, null) }
            while (true) {
                val current = activeTask.get()
                if (activeTask.compareAndSet(current, newTask)) {
                    current?.cancelAndJoin()
                    break
                }
            }
            newTask.await()
        }
    }
}
