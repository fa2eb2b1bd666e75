/*
 * Reads and writes ActionDeniedCeEvent as a JSON object with the keys readOnly and version.
 * Parsing first collects each known key into a nullable local and skips unknown keys. It builds
 * the event only after the object closes, so both keys must appear and neither may be JSON null.
 * Writing emits both keys in a fixed order through the same per-type adapters.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionDeniedCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<ActionDeniedCeEvent>() {

    /**
     * Position in this list sets the branch numbers in fromJson: 0 is readOnly and 1 is version.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("readOnly", "version")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        java.lang.Boolean.TYPE, emptySet(),
        "readOnly"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),
        "version"
    )

    override fun fromJson(reader: JsonReader): ActionDeniedCeEvent {
        var readOnly: Boolean? = null
        var version: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a key not in options, and that name and its value are
            // skipped, so extra fields are ignored.
            when (reader.selectName(options)) {
                0 -> readOnly = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(
                        "readOnly",
                        "readOnly", reader
                    )
                1 -> version = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local null, which raises a missing-property error
        // here rather than an unexpected-null error.
        return ActionDeniedCeEvent(
            readOnly = readOnly
                ?: throw Util.missingProperty("readOnly", "readOnly", reader),
            version = version
                ?: throw Util.missingProperty("version", "version", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: ActionDeniedCeEvent?) {
        if (value == null) {
            throw NullPointerException(
                "value was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("readOnly")
        booleanAdapter.toJson(writer, value.readOnly)

        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(ActionDeniedCeEvent)"
}
