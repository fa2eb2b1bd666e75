/*
 * Converts an EnmlRequest to and from a JSON object with the keys type, resetChangesState and
 * cryptInfo. Every field has a default, so reading records in a bit mask which keys were present.
 * The object is then built through the Kotlin constructor that applies defaults for the set bits,
 * which is found once by reflection and cached. Writing always emits all three keys in a fixed
 * order.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * ```
 * JSON adapter for [EnmlRequest].
 * ```
 */
internal class EnmlRequestJsonAdapter(moshi: Moshi) :
    JsonAdapter<EnmlRequest>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "resetChangesState", "cryptInfo")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "resetChangesState")

    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(),
            "cryptInfo")

    /**
     * Volatile so that a constructor looked up on one thread is seen by others; threads making the
     * first call at the same time may each look it up and store it.
     */
    @Volatile
    private var constructorRef: Constructor<EnmlRequest>? = null

    override fun fromJson(reader: JsonReader): EnmlRequest {
        var type: String? = null
        var resetChangesState: Boolean? = false
        var cryptInfo: List<CryptInfo>? = null
        // Bit mask of the fields to default: all bits start set, and bits 0, 1 and 2 are cleared
        // when type, resetChangesState and cryptInfo are read. For {"cryptInfo":null} only bit 2
        // is cleared, so the mask is -5 and type and resetChangesState take their defaults.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util
                            .unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    resetChangesState =
                            booleanAdapter.fromJson(reader) ?: throw Util
                                    .unexpectedNull(
                                            "resetChangesState",
                                            "resetChangesState",
                                            reader
                                    )
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    cryptInfo =
                            nullableListOfCryptInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor takes the three fields, then the mask as an int, then a marker
        // parameter, which is passed null below.
        val localConstructor: Constructor<EnmlRequest> =
            constructorRef ?: EnmlRequest::class.java.getDeclaredConstructor(
                    String::class.java,
                Boolean::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
        // Values whose mask bit is still set are ignored in favour of the defaults, so the null
        // type passed when the key is absent becomes "enml".
        return localConstructor.newInstance(
                type,
                resetChangesState,
                cryptInfo,
                mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: EnmlRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("resetChangesState")
        booleanAdapter.toJson(writer, value.resetChangesState)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.endObject()
    }

    override fun toString(): String =
        "GeneratedJsonAdapter(" + "EnmlRequest" + ")"
}
