/*
 * Relays action-notification responses back to the editor. Each accepted item is turned into a
 * message by the fragment's event parser and sent as an action-notification command over the
 * fragment's bridge.
 */
package com.evernote.ui.templates.gallery

import app.bridge.EventTemplate
import com.evernote.android.ce.event.ActionNotificationResponse
import io.reactivex.functions.Consumer

internal class EventResponseConsumer<T : Any>(private val fragment: TemplateGalleryFragment) : Consumer<T> {
    override fun accept(t: T) {
        // Any item that is not an ActionNotificationResponse fails here with a ClassCastException,
        // whatever T is declared as.
        val response = t as ActionNotificationResponse
        // Calling subscribe() with no handlers starts the send, but its completion and errors are
        // not observed.
        fragment.bridge
            .sendCommand(
                EventTemplate.ActionNotificationTemplate, fragment.eventParser.toMessage(response)
            ).subscribe()
    }
}
