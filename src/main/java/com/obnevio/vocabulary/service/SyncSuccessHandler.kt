/*
 * RxJava success consumer that resets the service's sync state whatever Boolean arrives.
 */
package com.obnevio.vocabulary.service

import io.reactivex.functions.Consumer

internal class SyncSuccessHandler(private val syncService: VocabularySyncService) : Consumer<Boolean> {
    override fun accept(success: Boolean) {
        syncService.resetSyncState()
    }
}
