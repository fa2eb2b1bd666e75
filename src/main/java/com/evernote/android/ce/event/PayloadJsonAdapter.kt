/*
 * Converts Payload to and from a JSON object holding an execCommand string and a value, which is
 * handled by Moshi's adapter for Value. Both fields are required: a JSON null throws
 * unexpectedNull while reading, and an absent name throws missingProperty after the object closes.
 * Unknown names are skipped.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "RedundantUnitReturnType")
internal class PayloadJsonAdapter(moshi: Moshi) : JsonAdapter<Payload>() {
    /**
     * Indices 0 and 1 correspond to the when branches in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("execCommand", "value")
  
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "execCommand")
  
    private val valueAdapter: JsonAdapter<Value> = moshi.adapter(Value::class.java, emptySet(),
            "value")
  
    override fun fromJson(reader: JsonReader): Payload {
        var execCommand: String? = null
        var value_: Value? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> execCommand = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("execCommand", "execCommand", reader)
                1 -> value_ = valueAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("value_", "value", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Because of the check order, a payload lacking both fields reports execCommand as the
        // missing one.
        return Payload(
            execCommand = execCommand ?: throw Util.missingProperty("execCommand", "execCommand",
                    reader),
            value = value_ ?: throw Util.missingProperty("value_", "value", reader)
        )
    }

    /**
     * A null Payload throws. The output is always {"execCommand":…,"value":…}, with the value
     * written by the Value adapter.
     */
    override fun toJson(writer: JsonWriter, value: Payload?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("execCommand")
        stringAdapter.toJson(writer, value.execCommand)
        writer.name("value")
        valueAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Payload)"
}
