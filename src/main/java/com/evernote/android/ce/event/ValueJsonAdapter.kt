/*
 * Converts a Value to and from a JSON object with a single string field, guid, using Moshi's
 * reader and writer. Names are matched by index against a prepared options table, and the string
 * itself is handled by Moshi's String adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ValueJsonAdapter constructor(moshi: Moshi) : JsonAdapter<Value>() {
    private val options: JsonReader.Options = JsonReader.Options.of("guid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet<Annotation>(), "guid")

    override fun fromJson(reader: JsonReader): Value {
        var guid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is guid. -1 is any name not in options, and both its name and value are
            // skipped, so {"guid":"a","x":1} still yields Value("a").
            when (reader.selectName(this.options)) {
                0 -> guid = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guid", "guid", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // An absent guid fails here; an explicit null fails earlier, inside the loop.
        return Value(guid ?: throw Util.missingProperty("guid", "guid", reader))
    }

    override fun toJson(writer: JsonWriter, value: Value?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("guid")
        this.stringAdapter.toJson(writer, value.guid)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(Value)"
    }
}
