/*
 * Bridges an (Int) -> Unit callback to a coroutine, resuming it with whichever option is passed.
 */
package com.obnevio.task.calendar.helper

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class DeleteOptionCallback(private val cont: CancellableContinuation<Int>) : (Int) -> Unit {
    override fun invoke(option: Int) {
        cont.resume(option)
    }
}
