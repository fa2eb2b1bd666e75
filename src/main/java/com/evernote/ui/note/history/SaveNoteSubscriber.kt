/*
 * Starts the save-as-note pipeline. On subscribe it pulls the editor's ENML and inline resources
 * into the two Ref holders. It then points each resource's uri at a content-provider URI built
 * from the user, note GUID, resource hash and tempGuid, and emits true. Both holders are written
 * before that emission, so an observer of it sees them filled.
 */
package com.evernote.ui.note.history

import android.util.Log
import com.evernote.Evernote
import com.evernote.android.edam.EdamClients
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AppComponents
import kotlin.jvm.internal.Ref
import logging.Logger2
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter

internal class SaveNoteSubscriber constructor(val fragment: VersionDetailFragment, val enmlRef: Ref.ObjectRef<String?>, val resourcesRef: Ref.ObjectRef<List<DraftResource>?>, val tempGuid: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        enmlRef.element = fragment.mEditTextContent.getContentFromCe(false).enml

        resourcesRef.element = fragment.mEditTextContent.inlineResources

        if (Logger2.isLoggable(Log.DEBUG, null)) {
            Logger2.log(Log.DEBUG, null, null, "##### VersionDetailFragment saveNote start")
        }

        // A null resource list skips the loop, and true is still emitted.
        resourcesRef.element?.forEach { resource ->
            val userId = AppComponents.accountManager().activeAccountOrDefault.userId
            // The raw hash bytes become a hex string so they can serve as a path segment.
            val resourceHash = EdamClients.bytesToHex(resource.mResourceHash)
            // Shape: the user URI, then notes/<note GUID>/hash/<hex hash>/resources/<tempGuid>.
            val resourceUri = ProviderContract.getUserUri(userId)
                    .appendPath("notes")
                    .appendPath(fragment.noteGuid)
                    .appendPath("hash")
                    .appendPath(resourceHash)
                    .appendPath("resources")
                    .appendPath(tempGuid)
                    .build()
            // opening the stream makes the provider fetch the resource
            Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(resourceUri)?.close()
            if (Logger2.isLoggable(Log.DEBUG, null)) {
                Logger2.log(Log.DEBUG, null, null, "##### VersionDetailFragment downloadResource resourceUri: ${resourceUri.path}")
            }

            // The resource objects held in resourcesRef are changed in place, so readers of that
            // holder see the provider URI.
            resource.uri = resourceUri
        }

        emitter.onNext(true)
    }
}
