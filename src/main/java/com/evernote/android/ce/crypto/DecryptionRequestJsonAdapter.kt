/*
 * Converts a DecryptionRequest to and from a JSON object with the keys cipherText, cipher, hint
 * and id. Reading puts each known key into a local variable and skips unknown keys. The object is
 * built only after the closing brace, so the keys may come in any order. All four fields go
 * through one shared String adapter. An explicit null or a missing key stops the read with an
 * error.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * ```
 * JSON adapter for [DecryptionRequest].
 * ```
 */
internal class DecryptionRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<DecryptionRequest>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("cipherText", "cipher", "hint", "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
            String::class.java,
            emptySet(),
            "cipherText"
    )

    override fun fromJson(reader: JsonReader): DecryptionRequest {
        var cipherText: String? = null
        var cipher: String? = null
        var hint: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for a name not listed there, and
            // it leaves that name unread.
            when (reader.selectName(options)) {
                0 -> cipherText = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("cipherText", "cipherText", reader)

                1 -> cipher = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("cipher", "cipher", reader)

                2 -> hint = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("hint", "hint", reader)

                3 -> id = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("id", "id", reader)

                -1 -> {
                    // The unmatched name must be consumed before its value can be skipped, so a
                    // key such as {"extra":1} is dropped without failing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key is only found here, after the loop, and a duplicate key simply overwrites
        // the earlier value.
        return DecryptionRequest(
            cipherText = cipherText ?: throw Util.missingProperty("cipherText",
                        "cipherText", reader),
            cipher = cipher ?: throw Util.missingProperty("cipher", "cipher", reader),
            hint = hint ?: throw Util.missingProperty("hint", "hint", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DecryptionRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cipherText")
        stringAdapter.toJson(writer, value.cipherText)
        writer.name("cipher")
        stringAdapter.toJson(writer, value.cipher)
        writer.name("hint")
        stringAdapter.toJson(writer, value.hint)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "DecryptionRequest" + ")"
}
