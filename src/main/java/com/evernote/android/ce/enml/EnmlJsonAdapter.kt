/*
 * Converts an Enml to and from a JSON object with the keys success, cryptInfo and value. Only
 * success is required: a null or missing success throws. cryptInfo and value stay null when they
 * are absent or null. cryptInfo is read as a List of CryptInfo through Moshi's adapter for that
 * parameterized type, and unknown keys are skipped.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * ```
 * JSON adapter for [Enml].
 * ```
 */
internal class EnmlJsonAdapter(moshi: Moshi) : JsonAdapter<Enml>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("success", "cryptInfo", "value")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "success")

    /**
     * Built from List<CryptInfo> as a parameterized type, so each element is read and written by
     * the Moshi instance's CryptInfo adapter.
     */
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(),
            "cryptInfo")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): Enml {
        var success: Boolean? = null
        var cryptInfo: List<CryptInfo>? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> success = booleanAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("success", "success", reader)

                // There is no null check here, so an explicit null in the JSON leaves cryptInfo
                // null, the same as an absent key.
                1 -> cryptInfo =
                        nullableListOfCryptInfoAdapter.fromJson(reader)

                2 -> value = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Enml(
                success = success ?: throw Util.missingProperty("success", "success",
                        reader),
                value = value,
                cryptInfo = cryptInfo
        )
    }

    override fun toJson(writer: JsonWriter, value: Enml?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("cryptInfo")
        // The names of both nullable fields are always written, and whether a null value then
        // appears in the output depends on the writer's serializeNulls setting.
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "Enml" + ")"
}
