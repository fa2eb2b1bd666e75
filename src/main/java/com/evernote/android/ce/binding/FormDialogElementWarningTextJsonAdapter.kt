/*
 * Maps FormDialogElementWarningText to and from a JSON object with the keys type and content,
 * using one String adapter for both. fromJson accepts the keys in any order, skips unknown ones
 * and rejects explicit nulls. content is required; type may be absent, in which case the bitmask
 * keeps the default "warningText". The default-argument constructor is found by reflection on
 * first use and then cached.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class FormDialogElementWarningTextJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FormDialogElementWarningText>() {
    /**
     * The indexes are type 0 and content 1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "content")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<FormDialogElementWarningText>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementWarningText)"

    override fun fromJson(reader: JsonReader): FormDialogElementWarningText {
        var type: String? = null
        var content: String? = null
        // Only bit 0 matters here; when "type" is present the mask becomes -2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = this.stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                    }
                    // bit 0 cleared: "type" was given, so its default is not used
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    content = this.stringAdapter.fromJson(reader)
                    if (content == null) {
                        throw Util.unexpectedNull("content", "content", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The signature is type, content, the Int mask and then the marker, matching the synthetic
        // default constructor.
        val localConstructor: Constructor<FormDialogElementWarningText> = this.constructorRef ?: FormDialogElementWarningText::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Example: {"content":"Careful"} passes null for type with mask -1, giving type
        // "warningText"; {"type":"t"} alone throws missingProperty for content.
        return localConstructor.newInstance(
            type,
            content ?: throw Util.missingProperty("content", "content", reader),
            mask0,
            null
        )
    }

    /**
     * Both keys are always written, so output read back through fromJson never relies on the
     * default.
     */
    override fun toJson(writer: JsonWriter, value: FormDialogElementWarningText?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value.type)
        writer.name("content")
        this.stringAdapter.toJson(writer, value.content)
        writer.endObject()
    }
}
