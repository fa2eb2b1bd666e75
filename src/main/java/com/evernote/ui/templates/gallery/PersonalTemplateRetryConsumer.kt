/*
 * Continues a space-backed personal template apply once the placeholder insert emits, by calling
 * applyTemplate with the captured arguments. The emitted Boolean is ignored, so a false result
 * still proceeds. applyTemplate is internal, which lets this class reach it.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.net.Uri
import com.evernote.android.ce.event.ApplyPersonalTemplateEvent
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.ui.templates.gallery.PersonalTemplateApplier.ApplyResultCallback
import io.reactivex.functions.Consumer

internal class PersonalTemplateRetryConsumer constructor(private val applier: PersonalTemplateApplier, private val contentUri: Uri, private val context: Context?, private val spaceId: String, private val data: NoteData, private val event: ApplyPersonalTemplateEvent, private val callback: ApplyResultCallback) : Consumer<kotlin.Boolean> {
    @Throws(Exception::class)
    public override fun accept(created: kotlin.Boolean) {
        applier.applyTemplate(context, spaceId, data, contentUri, event, callback)
    }
}
