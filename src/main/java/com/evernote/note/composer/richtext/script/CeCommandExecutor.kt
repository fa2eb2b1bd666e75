package com.evernote.note.composer.richtext.script

import app.contract.ResultCallback

/**
 * Runs one editor command in the web editor and hands its answer (the value the script reports
 * back, converted to Boolean/Integer/String) to the callback on the main thread.
 */
interface CeCommandExecutor {
    fun execute(
        builder: CeJavascriptCommand.CommandBuilder,
        addErrorCallback: Boolean,
        callback: ResultCallback<in Nothing>?
    )
}

/**
 * Runs the command with the raw parameter text and waits (at most a second) for the editor's answer.
 */
suspend fun ComposerCeCallback.exec(command: CeJavascriptCommand.CeCommand, params: String? = null): Int =
    exec(this, command, {}, params)
