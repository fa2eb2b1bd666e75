/*
 * RxJava error mapper that resets the service's sync state for any throwable and turns the error
 * into a false result.
 */
package com.obnevio.vocabulary.service

import io.reactivex.functions.Function

internal class SyncFailureHandler(private val syncService: VocabularySyncService) : Function<Throwable, Boolean> {
    override fun apply(throwable: Throwable): Boolean {
        syncService.resetSyncState()
        return false
    }
}
