/*
 * Action that TrimMapper runs to trim the owner's log file.
 */
package com.evernote.android.arch.log

import io.reactivex.functions.Action

internal class FileTrimTask(private val owner: FileLogTree) : Action {
    override fun run() {
        owner.trimFile()
    }
}
