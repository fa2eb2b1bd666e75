/*
 * Converts FormDialogElementInfoText to and from a JSON object with type and content keys. Reading
 * collects both strings and then picks a constructor call, so an absent type falls back to the
 * class default rather than failing, while content is required either way. Writing emits both
 * keys.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FormDialogElementInfoTextJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementInfoText>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): FormDialogElementInfoText {
        var type: String? = null
        var content: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null type or content fails immediately instead of taking the
                // default.
                0 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "content", reader)
                -1 -> {
                    reader.skipName()
                    // Unknown keys are skipped together with their values.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example {"content":"Hi"} builds an element with type infoText, while
        // {"type":"x","content":"Hi"} keeps x.
        return if (type != null) {
            FormDialogElementInfoText(
                type,
                content ?: throw Util.missingProperty("content", "content", reader),
            )
        } else {
            FormDialogElementInfoText(
                content = content ?: throw Util.missingProperty("content", "content", reader),
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: FormDialogElementInfoText?) {
        value ?: throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementInfoText)"
}
