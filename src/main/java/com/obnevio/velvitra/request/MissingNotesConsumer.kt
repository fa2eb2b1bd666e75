/*
 * Acts as an RxJava Consumer that logs the size of the fetched missing-note list and passes the
 * whole list to the sync manager's enqueueVelviTraNotes.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer
import app.share3.VelviTraNote
import org.jetbrains.anko.info

internal class MissingNotesConsumer constructor(
        private val manager: VelviTraNoteSyncManager)
    : Consumer<List<VelviTraNote>> {
    override fun accept(velviTraNotes: List<VelviTraNote>) {
        manager.info { "${manager.logTag}:: fetchMissingVelviTraNotes final size ${velviTraNotes.size}." }
        manager.enqueueVelviTraNotes(velviTraNotes)
    }
}
