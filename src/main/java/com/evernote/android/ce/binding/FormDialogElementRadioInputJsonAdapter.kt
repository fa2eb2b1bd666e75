/*
 * Converts FormDialogElementRadioInput to and from a JSON object with the keys type, id, label and
 * options. Strings go through one shared String adapter, and the option list goes through an array
 * adapter taken from the same Moshi instance. fromJson puts each field into a nullable local. It
 * then builds the object through the Kotlin default-argument constructor, found by reflection, so
 * a missing "type" takes its declared default while the other three keys are required. The
 * constructor is looked up on the first read and cached in constructorRef. toJson writes all four
 * keys in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class FormDialogElementRadioInputJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FormDialogElementRadioInput>() {
    /**
     * The order of the names fixes the indexes that selectName returns below: type is 0 and
     * options is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "label", "options")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val arrayOfOptionAdapter: JsonAdapter<Array<FormDialogElementRadioInput.Option>> =
        moshi.adapter(Types.arrayOf(FormDialogElementRadioInput.Option::class.java), emptySet(), "options")

    /**
     * Volatile so that a constructor cached by one thread is seen by the others; two threads
     * reading at the same time may both look it up, and either result is usable.
     */
    @Volatile
    private var constructorRef: Constructor<FormDialogElementRadioInput>? = null

    override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementRadioInput)"

    override fun fromJson(reader: JsonReader): FormDialogElementRadioInput {
        var type: String? = null
        var id: String? = null
        var label: String? = null
        var options: Array<FormDialogElementRadioInput.Option>? = null
        // All bits set means every defaulted parameter starts out taking its default; only bit 0,
        // for type, is ever cleared here.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // An unknown key gives -1 and is skipped together with its value; a repeated known key
            // overwrites the earlier value.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    type = this.stringAdapter.fromJson(reader)
                    // An explicit JSON null fails at once, while an absent key is only caught
                    // after the object closes.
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
                    options = this.arrayOfOptionAdapter.fromJson(reader)
                    if (options == null) {
                        throw Util.unexpectedNull("options_", "options", reader)
                    }
                }
            }
        }
        reader.endObject()
        // The four properties, then the Int bitmask and the marker, pick out the synthetic
        // default-argument constructor rather than the public one.
        val localConstructor: Constructor<FormDialogElementRadioInput> = this.constructorRef ?: FormDialogElementRadioInput::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            String::class.java,
            Array<FormDialogElementRadioInput.Option>::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // type may still be null here; with bit 0 set the constructor ignores it. Example:
        // {"id":"a","label":"b","options":[]} leaves mask0 at -1, so type gets its declared
        // default.
        return localConstructor.newInstance(
            type,
            id ?: throw Util.missingProperty("id", "id", reader),
            label ?: throw Util.missingProperty("label", "label", reader),
            options ?: throw Util.missingProperty("options_", "options", reader),
            mask0,
            null
        )
    }

    /**
     * A null value throws instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: FormDialogElementRadioInput?) {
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
        writer.name("options")
        this.arrayOfOptionAdapter.toJson(writer, value.options)
        writer.endObject()
    }
}
