/*
 * Opens the account's session, asks its note store for the sync state using the session token, and
 * emits the uploaded amount once. It never calls onComplete, so the stream delivers exactly one
 * value.
 */
package com.evernote.ui.note.history

import com.evernote.client.EvernoteService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class UploadedSizeSubscriber(private val fragment: VersionDetailFragment) : ObservableOnSubscribe<Long> {
    override fun subscribe(emitter: ObservableEmitter<Long>) {
        val session = EvernoteService.getSession2(fragment.context, fragment.account.info())
        val noteStore = session.syncConnection.client
        val syncState = noteStore.getSyncState(session.authenticationToken)
        emitter.onNext(syncState.uploaded)
    }
}
