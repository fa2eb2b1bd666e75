/*
 * Reports the outcome of one summary request back to AbstractGenerator. Each callback is bound to
 * one generator, account and clip task. It logs at INFO only when that tag is loggable, then
 * passes a success flag to handleResult.
 */
package com.obnevio.clipper

import android.util.Log
import com.evernote.client.BaseAccount
import com.evernote.clipper.ClipTask

class AbstractCallback(
    private val generator: AbstractGenerator,
    private val account: BaseAccount,
    private val clipInfo: ClipTask
) : SummaryTemplateHolder.SummaryCallback {
    override fun onSuccess() {
        if (Log.isLoggable(generator.loggerTag, Log.INFO)) {
            Log.i(
                generator.loggerTag,
                "Generate abstract for note " + clipInfo.noteGuid + " successfully!"
            )
        }
        AbstractGenerator.handleResult(
            generator,
            true,
            account,
            clipInfo
        )
    }

    /**
     * A failure passes false, so handleResult keeps the guid pending and resaves the note through
     * AbstractTask instead of freeing the guid here.
     */
    override fun onFailure(reason: String) {
        if (Log.isLoggable(generator.loggerTag, Log.INFO)) {
            Log.i(
                generator.loggerTag,
                "Failed to generate abstract for note " + clipInfo.noteGuid + ", reason: " + reason
            )
        }
        AbstractGenerator.handleResult(
            generator,
            false,
            account,
            clipInfo
        )
    }

}
