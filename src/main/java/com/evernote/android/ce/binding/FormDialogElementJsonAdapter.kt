/*
 * Handles the sealed FormDialogElement by its type string. Reading loads the whole JSON value into
 * a map and dispatches on its type entry to the subclass adapter. Writing picks the subclass
 * adapter from the runtime class.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class FormDialogElementJsonAdapter(private val moshi: Moshi) : JsonAdapter<FormDialogElement>() {

    /**
     * Non-object input, or a missing or unrecognised type, yields null instead of an error.
     */
    override fun fromJson(reader: JsonReader): FormDialogElement? =
        (reader.readJsonValue() as? Map<*, *>)?.getElement(moshi)

    override fun toJson(writer: JsonWriter, element: FormDialogElement?) {
        @Suppress("UNCHECKED_CAST")
        (when (element) {
            is FormDialogElementTextInput -> moshi.adapter(FormDialogElementTextInput::class.java)
            is FormDialogElementInfoText -> moshi.adapter(FormDialogElementInfoText::class.java)
            is FormDialogElementWarningText -> moshi.adapter(FormDialogElementWarningText::class.java)
            is FormDialogElementRadioInput -> moshi.adapter(FormDialogElementRadioInput::class.java)
            // A null element writes nothing, because the safe call skips toJson.
            null -> null
        } as JsonAdapter<FormDialogElement>?)?.toJson(writer, element)
    }

    /**
     * The map goes back through fromJsonValue, so each subclass adapter still applies its own
     * required-field checks.
     */
    private fun Map<*, *>.getElement(
        moshi: Moshi
    ): FormDialogElement? =
        when (this["type"] as? String) {
            "textInput" -> moshi.adapter(FormDialogElementTextInput::class.java).fromJsonValue(this)
            "infoText" -> moshi.adapter(FormDialogElementInfoText::class.java).fromJsonValue(this)
            "warningText" -> moshi.adapter(FormDialogElementWarningText::class.java).fromJsonValue(this)
            "radioInput" -> moshi.adapter(FormDialogElementRadioInput::class.java).fromJsonValue(this)
            else -> null
        }
}
