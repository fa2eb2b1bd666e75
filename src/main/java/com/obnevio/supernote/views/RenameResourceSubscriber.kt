/*
 * Persists a new attachment file name and emits the number of rows the update changed, then
 * completes. It targets either the linked-resources or the resources table. The row is found by
 * note GUID and by the resource hash compared as lowercase hex. Any exception from the update
 * reaches the subscriber as an error.
 */
package com.obnevio.supernote.views

import android.content.ContentValues
import com.evernote.android.edam.EdamClients
import com.evernote.note.composer.Attachment
import com.evernote.publicinterface.ProviderContract
import com.evernote.util.AppComponents
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class RenameResourceSubscriber(
    private val isNoteResource: Boolean,
    private val fileName: String,
    private val noteGuid: String,
    private val attachment: Attachment
) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val accountManager = AppComponents.accountManager()
        // The flag picks the table: linked resources for note resources, plain resources
        // otherwise. Both use the same values and selection.
        val updated = if (isNoteResource) {
            accountManager.account.writeHelper
                .update(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, ContentValues().apply {
                    put("filename", fileName)
                    // Marking the row dirty flags the rename as a pending local change.
                    put("dirty", true)
                }, "note_guid =? AND lower(hex(hash)) =?", arrayOf(noteGuid, EdamClients.bytesToHex(attachment.mResourceHash)))
        } else {
            accountManager.account.writeHelper
                .update(ProviderContract.ResourcesUris.RESOURCES_URI, ContentValues().apply {
                    put("filename", fileName)
                    put("dirty", true)
                }, "note_guid =? AND lower(hex(hash)) =?", arrayOf(noteGuid, EdamClients.bytesToHex(attachment.mResourceHash)))
        }
        // Zero is emitted when no row matched; the dialog still treats that as success.
        emitter.onNext(updated)
        emitter.onComplete()
    }
}
