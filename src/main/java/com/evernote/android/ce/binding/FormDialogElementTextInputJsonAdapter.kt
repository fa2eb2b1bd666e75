/*
 * Reads and writes FormDialogElementTextInput as a JSON object with the keys type, id, label,
 * isRequired and initialValue. fromJson walks the object once, matches each key by index against
 * the options list and stores the decoded value in a nullable local. After the object closes, any
 * required field that is still null raises a missing-property error. Otherwise the object is built
 * through the reflective default-argument constructor, and a bitmask records whether type was seen
 * so that its default "textInput" applies when it was not. One String adapter serves the four text
 * fields and a primitive Boolean adapter serves isRequired.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class FormDialogElementTextInputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FormDialogElementTextInput>() {
    /**
     * selectName returns the position of a name in this list: isRequired is 3 and initialValue is
     * 4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "id", "label", "isRequired", "initialValue")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "isRequired")

    /**
     * Filled on the first fromJson and reused afterwards, so in the usual case reflection runs
     * once per adapter.
     */
    @Volatile
    private var constructorRef: Constructor<FormDialogElementTextInput>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementTextInput)"

    override fun fromJson(reader: JsonReader): FormDialogElementTextInput {
        var type: String? = null
        var id: String? = null
        var label: String? = null
        var isRequired: Boolean? = null
        var initialValue: String? = null
        // -1 sets every bit; bit 0 stands for type, the only parameter with a default in
        // FormDialogElementTextInput.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // -1 marks a key that is not in the list; the name and its whole value, nested or not,
            // are skipped.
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
                    id = this.stringAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                2 -> {
                    label = this.stringAdapter.fromJson(reader)
                    if (label == null) {
                        throw Util.unexpectedNull("label", "label", reader)
                    }
                }
                3 -> {
                    // Example: "isRequired": null throws here naming isRequired, whereas leaving
                    // the key out throws missingProperty only after endObject.
                    isRequired = this.booleanAdapter.fromJson(reader)
                    if (isRequired == null) {
                        throw Util.unexpectedNull("isRequired", "isRequired", reader)
                    }
                }
                4 -> {
                    initialValue = this.stringAdapter.fromJson(reader)
                    if (initialValue == null) {
                        throw Util.unexpectedNull("initialValue", "initialValue", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The trailing Int and marker parameters select the constructor Kotlin generates for
        // default arguments.
        val localConstructor: Constructor<FormDialogElementTextInput> = this.constructorRef ?: FormDialogElementTextInput::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.javaPrimitiveType,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // Example: {"id":"n","label":"Name","isRequired":true,"initialValue":""} leaves mask0 at
        // -1, so the null passed for type is replaced by "textInput". Adding "type":"x" makes
        // mask0 -2, and type becomes "x".
        return localConstructor.newInstance(
            type,
            id ?: throw Util.missingProperty("id", "id", reader),
            label ?: throw Util.missingProperty("label", "label", reader),
            isRequired ?: throw Util.missingProperty("isRequired", "isRequired", reader),
            initialValue ?: throw Util.missingProperty("initialValue", "initialValue", reader),
            mask0,
            null
        )
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: FormDialogElementTextInput?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        this.stringAdapter.toJson(writer, value.type)
        writer.name("id")
        this.stringAdapter.toJson(writer, value.id)
        writer.name("label")
        this.stringAdapter.toJson(writer, value.label)
        writer.name("isRequired")
        // Written as a JSON boolean, which is what booleanAdapter reads back.
        this.booleanAdapter.toJson(writer, value.isRequired)
        writer.name("initialValue")
        this.stringAdapter.toJson(writer, value.initialValue)
        writer.endObject()
    }
}
