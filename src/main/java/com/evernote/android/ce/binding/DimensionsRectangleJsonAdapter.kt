/*
 * Converts DimensionsRectangle to and from a JSON object with the keys top, left, bottom and
 * right. Reading matches each key by its index in the options table, keeps the last value seen for
 * each key, and builds the rectangle only after the object closes. Writing emits all four keys in
 * that same fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DimensionsRectangleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DimensionsRectangle>() {
  /**
   * Indices 0 to 3 here are the branch numbers used in fromJson, so this order must match the when
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("top", "left",
      "bottom", "right")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
      setOf(), "top")

  override fun fromJson(reader: JsonReader): DimensionsRectangle {
    var top: Float? = null
    var left: Float? = null
    var bottom: Float? = null
    var right: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for a known key fails at once instead of being treated as absent.
        0 -> top = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top", reader)
        1 -> left = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
        2 -> bottom = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottom", "bottom", reader)
        3 -> right = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("right", "right", reader)
        -1 -> {
          // Unknown keys are dropped along with their values, so extra fields never make the read
          // fail.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any of the four keys still absent after the loop raises a missing-property error naming that
    // key.
    return DimensionsRectangle(top = top ?: throw Util.missingProperty("top", "top",
        reader), left = left ?: throw Util.missingProperty("left", "left",
        reader), bottom = bottom ?: throw Util.missingProperty("bottom", "bottom",
        reader), right = right ?: throw Util.missingProperty("right", "right",
        reader))
  }

  override fun toJson(writer: JsonWriter, value: DimensionsRectangle?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("top")
    floatAdapter.toJson(writer, value.top)
    writer.name("left")
    floatAdapter.toJson(writer, value.left)
    writer.name("bottom")
    floatAdapter.toJson(writer, value.bottom)
    writer.name("right")
    floatAdapter.toJson(writer, value.right)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(DimensionsRectangle)"
}
