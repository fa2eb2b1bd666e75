/*
 * Completion action that starts a sync with a newly constructed SyncOptions and a reason string
 * naming space expunge.
 */
package com.obnevio.velvitra.request

import com.evernote.client.SyncService
import io.reactivex.functions.Action as a_2

internal object ExpungeSpaceRunnable : a_2 {
    override fun run() {
        SyncService.startSync(SyncService.SyncOptions(), "From expunge space.")
    }
}
