package com.evernote.android.ce.event

import java.util.Locale

/**
 * An event the editor's JavaScript sends to the app (or a response the app sends back), parsed from
 * JSON by [CeJavascriptEventParser].
 */
abstract class CeEvent

/**
 * The message id of an event class on the JavaScript bridge: the simple class name without its
 * "CeEvent"/"Event" ending, in lower case (e.g. CreateTemplateCeEvent -> "createtemplate").
 */
fun messageId(eventClass: Class<*>): String {
    val name = eventClass.simpleName
    val base = when {
        name.endsWith("CeEvent") && name.length > "CeEvent".length -> name.removeSuffix("CeEvent")
        name.endsWith("Event") && name.length > "Event".length -> name.removeSuffix("Event")
        else -> name
    }
    return base.lowercase(Locale.US)
}

@JvmName("messageIdOf")
fun Class<*>.messageId(): String = messageId(this)
