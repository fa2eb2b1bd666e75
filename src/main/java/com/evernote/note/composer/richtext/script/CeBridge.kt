/*
 * Wraps the callback-based CeCommandExecutor in a suspend call: exec builds the command, runs it
 * on the main thread and waits for the result callback or the timeout.
 */
package com.evernote.note.composer.richtext.script

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger2

suspend fun exec(
    executor: CeCommandExecutor,
    command: CeJavascriptCommand.CeCommand,
    callback: (t: Int?) -> Unit,
    rawString: String? = null
) = withContext(Dispatchers.Main) {
    val builder = CeJavascriptCommand.CommandBuilder(command).apply {
        if (rawString != null) setRawString(rawString)
    }
    // Waits at most one second for the editor to answer; a missing answer counts as 0
    val res = withTimeoutOrNull(1000) {
        // The executor's callback resumes this coroutine with the editor's value, which may be
        // null.
        suspendCancellableCoroutine<Int?> { continuation ->
            executor.execute(
                builder,
                addErrorCallback = false
            ) { result: Int? ->
                if (Logger2.isLoggable(Log.DEBUG, null)) {
                    Logger2.log(Log.DEBUG, null, null, "[SCAN_PEN] - ${"queryCommandValue $command - $result"}")
                }
                continuation.resume(result)
            }
        }
    }
    // A null answer and a timeout both become 0, so a genuine 0 cannot be told apart from either.
    return@withContext res ?: 0
}
