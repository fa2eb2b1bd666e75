/*
 * Reads and writes OptionsPopupResponse as a JSON object with correlationId and result, both
 * handled by one shared string adapter. Unknown names are skipped, and a JSON null for either
 * known name throws.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "RedundantUnitReturnType")
internal class OptionsPopupResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<OptionsPopupResponse>() {
    /**
     * Indices 0 and 1 here match the when branches in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("correlationId", "result")
  
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "correlationId")
  
    override fun fromJson(reader: JsonReader): OptionsPopupResponse {
        var correlationId: String? = null
        var result: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> correlationId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> result = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("result", "result", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // When result is absent, the second constructor call leaves it out, so the default
        // applies; for example, {"correlationId":"a"} yields result "cancelled". correlationId is
        // required in both branches and throws missingProperty if it is absent.
        return if (result != null) {
            OptionsPopupResponse(
                correlationId = correlationId ?: throw
                        Util.missingProperty("correlationId", "correlationId", reader),
                result = result
            )
                  } else {
            OptionsPopupResponse(
                correlationId = correlationId ?: throw
                        Util.missingProperty("correlationId", "correlationId", reader)
                )
        }
    }

    /**
     * Both names are always written, so a response read without result is written back with
     * "result":"cancelled". A null value throws unless the adapter is wrapped with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: OptionsPopupResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("result")
        stringAdapter.toJson(writer, value.result)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OptionsPopupResponse)"
}
