/*
 * Turns a toolbar status event into a map from field name to boolean and posts it to live data,
 * paired with the event's related url.
 */
package com.obnevio.mindmap

import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import either.Either
import extensions.getOrDefault

internal fun MindMapViewModel.updateToolbar(event: MindMapToolbarStatusEvent) {

    val relatedUrl: OpenNodeLinkEvent? =
        event.relatedUrl

    val both: Either<Throwable, Map<String, Boolean>> = try {
        // Round-trips the event through JSON so its fields can be read by name.
        val json = Moshi.Builder().build().adapter(MindMapToolbarStatusEvent::class.java).toJson(event)
        val eventMap = Gson().fromJson<HashMap<String, Any>>(json, HashMapTypeToken().type)
        // The related url is posted separately; the remaining fields are boolean toolbar states
        eventMap.remove("relatedUrl")
        Either.Right(eventMap.mapValues {
            it.value as Boolean
        })
    } catch (e: Throwable) {
        // A failure in serializing, parsing or casting is caught and kept as Left rather than
        // thrown.
        Either.Left(e)
    }
    linkEventLiveData.postValue(Pair(relatedUrl, both.getOrDefault(null)))
}
