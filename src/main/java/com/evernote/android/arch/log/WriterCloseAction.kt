/*
 * Closes the owner's writer when the message stream completes, as it does on shutdown.
 */
package com.evernote.android.arch.log

import io.reactivex.functions.Action

internal class WriterCloseAction(private val owner: FileLogTree) : Action {
    override fun run() {
        owner.writer.close()
    }
}
