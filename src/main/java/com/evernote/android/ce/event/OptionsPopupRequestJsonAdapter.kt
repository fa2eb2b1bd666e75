/*
 * Converts OptionsPopupRequest to and from a JSON object through Moshi. fromJson maps each name
 * through the options table to an index and hands the value to the adapter for that field's type:
 * a string, an array of OptionsPopupOption, or a DimensionsRectangle. Unknown names are skipped.
 * Once the object closes, five fields must be present, while version may be absent. toJson writes
 * all six names in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused", "RedundantVisibilityModifier", "RedundantUnitReturnType")
internal class OptionsPopupRequestJsonAdapter(moshi: Moshi) :
        JsonAdapter<OptionsPopupRequest>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches in fromJson match on, so reordering or inserting a name means renumbering those
     * branches.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of(
                "correlationId", 
                "bodyText", 
                "options", 
                "cancelText", 
                "originationArea", 
                "version")
  
    /**
     * One adapter serves all four string fields: correlationId, bodyText, cancelText and version.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "correlationId")
  
    private val arrayOfOptionsPopupOptionAdapter: JsonAdapter<Array<OptionsPopupOption>> =
            moshi.adapter(Types.arrayOf(OptionsPopupOption::class.java), emptySet(), "options")
  
    private val dimensionsRectangleAdapter: JsonAdapter<DimensionsRectangle> =
            moshi.adapter(DimensionsRectangle::class.java, emptySet(), "originationArea")
  
    override fun fromJson(reader: JsonReader): OptionsPopupRequest {
        var correlationId: String? = null
        var bodyText: String? = null
        var options_: Array<OptionsPopupOption>? = null
        var cancelText: String? = null
        var originationArea: DimensionsRectangle? = null
        var version: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a name appears more than once in the input, the later value overwrites the
            // earlier one. An explicit JSON null for any known field throws at once through
            // unexpectedNull rather than counting as absent.
            when (reader.selectName(options)) {
                0 -> correlationId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyText", "bodyText", reader)
                2 -> options_ = arrayOfOptionsPopupOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_", "options", reader)
                3 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText", "cancelText", reader)
                4 -> originationArea = dimensionsRectangleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originationArea", "originationArea", reader)
                5 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version", "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Required fields are checked only after the whole object has been read, so a missing
        // field is found wherever the other names appeared in the input.
        reader.endObject()
        // A missing "version" falls back to the constructor's default value.
        return if (version != null) {
            // Both branches throw missingProperty for the first absent required field in argument
            // order. For example, an object holding only version fails on correlationId.
            OptionsPopupRequest(
                correlationId = correlationId ?: throw Util.missingProperty("correlationId",
                        "correlationId", reader),
                bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
                options = options_ ?: throw Util.missingProperty("options_", "options", reader),
                cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText",
                        reader),
                originationArea = originationArea ?: throw
                        Util.missingProperty("originationArea", "originationArea", reader),
                version = version
            )
        } else {
            OptionsPopupRequest(
                correlationId = correlationId ?: throw Util.missingProperty("correlationId",
                        "correlationId", reader),
                bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
                options = options_ ?: throw Util.missingProperty("options_", "options", reader),
                cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText",
                        reader),
                originationArea = originationArea ?: throw
                        Util.missingProperty("originationArea", "originationArea", reader)
            )
        }
    }

    /**
     * A null request is rejected instead of being written as JSON null; wrapping the adapter with
     * nullSafe() allows that. Version is always written, so a request read without it is written
     * back carrying the constructor's default.
     */
    override fun toJson(writer: JsonWriter, value: OptionsPopupRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value.correlationId)
        writer.name("bodyText")
        stringAdapter.toJson(writer, value.bodyText)
        writer.name("options")
        arrayOfOptionsPopupOptionAdapter.toJson(writer, value.options)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value.cancelText)
        writer.name("originationArea")
        dimensionsRectangleAdapter.toJson(writer, value.originationArea)
        writer.name("version")
        stringAdapter.toJson(writer, value.version)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(OptionsPopupRequest)"
}
